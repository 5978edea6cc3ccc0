/*
 * Receives the alarm broadcasts scheduled by GameNotifyCenter.addLocalNotify and turns them into
 * status-bar notifications. It acts only when IntentOpenType matches the alarm flag. It then posts
 * through sendLocalNotify unless the game is both running and in the foreground, reading the
 * static flags that GameEmpireUniverse keeps.
 */
package com.selsaria.GameEmpireUniverse.GameCore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(Constant._GameLogTag, "Recevie Alarm Msg");

		Bundle bd = intent.getExtras();
		if(bd != null)
		{
			
			String IntentOpenType = bd.getString("IntentOpenType");
			if(IntentOpenType != null)
			{
				if(IntentOpenType.equalsIgnoreCase(GameNotifyCenter.appMsgHandle_AlarmNotifyFlag))
				{
					String ntInfo = intent.getStringExtra("_LocalNotifyTitle");
					String ntText = intent.getStringExtra("_LocalNotifyInfo");
					String ntIdx  = intent.getStringExtra("_LocalNotifyIndex");
					
					Log.d(Constant._GameLogTag, "Notify Index " + ntIdx);
					if(GameEmpireUniverse.isRunning)
					{
						if(!GameEmpireUniverse.isForeground)
						{
							Log.d(Constant._GameLogTag, "Game isForeground false");
							// ntIdx is the id that addLocalNotify wrote as text, so the
							// notification reuses the alarm's id; text that is not numeric makes
							// Integer.valueOf throw.
							GameNotifyCenter.sendLocalNotify(context, GameEmpireUniverse.class, Context.NOTIFICATION_SERVICE, ntInfo, ntText, Integer.valueOf(ntIdx));
						}
						else
						{
							Log.d(Constant._GameLogTag, "Game isForeground true");
						}
					}
					else
					{
						Log.d(Constant._GameLogTag, "Game no running");
						GameNotifyCenter.sendLocalNotify(context, GameEmpireUniverse.class, Context.NOTIFICATION_SERVICE, ntInfo, ntText, Integer.valueOf(ntIdx));
					}
					
					Log.d(Constant._GameLogTag, "IntentOpenType:" + IntentOpenType);
				}
			}
		}
	}
}
