/*
 * Schedules, cancels and shows local notifications through AlarmManager and NotificationManager,
 * and sets JPush push tags and alias. addLocalNotify arms an alarm whose broadcast AlarmReceiver
 * turns into a status-bar notification via sendLocalNotify. delLocalNotifyAlarm cancels alarms by
 * the same numeric id, which serves as the PendingIntent request code throughout. Tag and alias
 * results arrive later at gotResult on the instance from getInstance, which forwards them to
 * native code through androidNotify.
 */
package com.selsaria.GameEmpireUniverse.GameCore;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selsaria.GameEmpireUniverse.AnySDK.downjoy.R;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameNotifyCenter extends InstrumentedActivity implements TagAliasCallback 
{
	/**
	 * Message codes read by GameEmpireUniverse's handler; they must differ from each other and
	 * from the handler codes in Constant.
	 */
	public static final int appMsgHandle_AddNotifyLocalMessage = 99902;
	public static final int appMsgHandle_DelNotifyLocalMessage = 99903;
	public static final int appMsgHandle_SetNotifyTagAndAlias = 99904;
	public static final int appMsgHandle_InitJPushSDK = 99901;
	
	/**
	 * Extra value that AlarmReceiver checks to recognise its own alarms.
	 */
	public static final String appMsgHandle_AlarmNotifyFlag = "appMsgHandle_AlarmNotifyFlag";
    
    private static GameNotifyCenter ntActivity = null;

	/**
	 * Lazily creates the single instance used as the JPush callback; it is constructed directly,
	 * not started as an activity.
	 */
	public static synchronized GameNotifyCenter getInstance() 
	{
		if (ntActivity == null) 
		{
			ntActivity = new GameNotifyCenter();
		}

		return ntActivity;
	}
    
	/**
	 * serviceName is the alarm service's name. delayed counts seconds from now.
	 */
	public static String addLocalNotify(final Context context, Class<?> pClass, final String serviceName, final String title, final String info, final int delayed, final int notifyID) 
	{
		Intent intent   = new Intent(context, AlarmReceiver.class); // 创建Intent对象
		intent.putExtra("IntentOpenType", appMsgHandle_AlarmNotifyFlag);
		intent.putExtra("_LocalNotifyTitle", title);
		intent.putExtra("_LocalNotifyInfo", info);
		intent.putExtra("_LocalNotifyIndex", String.valueOf(notifyID));

		// Request code notifyID keys the alarm: FLAG_UPDATE_CURRENT refreshes the extras, and
		// AlarmManager.set with the same PendingIntent replaces the earlier alarm, so reusing an
		// id reschedules it.
		PendingIntent pi = PendingIntent.getBroadcast(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// For example, delayed 60 fires one minute from now; RTC_WAKEUP wakes the device at that
		// wall-clock time.
		calendar.add(Calendar.SECOND, delayed);

		AlarmManager am = (AlarmManager)context.getSystemService(serviceName);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		
		return "OK";
	}
	
	public static String removeAllLocalNotify(final Context context, final String serviceName)
	{
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(serviceName); 
		// Clears every notification this app shows; serviceName must name the notification service
		// or the cast fails.
		mNotificationManager.cancelAll();
		
		return "OK";
	}
	
	public static String delLocalNotifyAlarm(Context context, Class<?> pClass, final String serviceName, final String indexList)
	{
		AlarmManager am = (AlarmManager)context.getSystemService(serviceName);
		
		// For example, "3|7" cancels alarms 3 and 7; an item that is not numeric throws
		// NumberFormatException and stops the loop.
		String[] finishList = indexList.split("\\|");
		
		for(String indexItem : finishList)
		{
			Log.d(Constant._GameLogTag, "del idx:" + indexItem);
			
			// No extras are needed because PendingIntent matching ignores extras, so the component
			// plus the request code finds the alarm set by addLocalNotify.
			Intent intent = new Intent(context, AlarmReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(context, Integer.valueOf(indexItem), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			am.cancel(pi);
		}
		
		return "OK";
	}
	
	/**
	 * serviceName is the notification service's name. notifyID replaces any shown notification
	 * with the same id.
	 */
	public static String sendLocalNotify(final Context context, Class<?> pClass, final String serviceName, final String tickerText, final String info, final int notifyID) 
	{
		/* 默认状态栏通知 */
		/* 添加推送提醒 */
		NotificationManager nm   = (NotificationManager)context.getSystemService(serviceName);
		
		Notification n = new Notification();  
        n.icon = R.drawable.icon;
        n.tickerText = tickerText;
        n.when = System.currentTimeMillis();  
        n.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent(context, pClass);
		intent.putExtra("IntentOpenType", "Notify");
		
		// Tapping opens pClass with IntentOpenType "Notify"; request codes per id keep each
		// notification's intent separate, and FLAG_AUTO_CANCEL removes it on tap.
		PendingIntent pi = PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		n.setLatestEventInfo(context, Constant.appChannel_GameName, info, pi);
		nm.notify(notifyID, n);
		
		return "OK";
	}

	/* 初始化JPush推送服务 */
	public static void initJPushSDK(final Context context) 
	{
		Log.d(Constant._GameLogTag, "JPush Init OK");
		
		//Set debug mode, true to output debug log.
		if(Constant._GameDebugMode == true)
		{
			JPushInterface.setDebugMode(true);
		}
		else
		{
			JPushInterface.setDebugMode(false);
		}
		JPushInterface.init(context);
	}
	
	/* 添加推送的Tag和alias内容 */
	public static String setRemoteNotifyTagsAndAlias(final Context context, final String tagContent, final String aliasContent)
	{
		// Each comma-separated tag must pass isValidTagAndAlias, and one bad tag returns "E1"
		// before JPush is called. LinkedHashSet keeps order and drops duplicates, so "a,b,a" gives
		// [a, b].
		String[] arryToken = tagContent.split(",");
		Set<String> tagList = new LinkedHashSet<String>();
		
		for(String item : arryToken)
		{
			if(isValidTagAndAlias(item))
			{
				tagList.add(item);
			}
			else
			{
				return "E1";
			}
		}
		
		JPushInterface.setAliasAndTags(context.getApplicationContext(), aliasContent, tagList, getInstance());
		
		return "OK";
	}
	
	public static boolean isValidTagAndAlias(String s) 
	{
        // Allows CJK ideographs U+4E00 to U+9FA5, digits, ASCII letters, underscore and hyphen.
        // {0,} also accepts the empty string, so "a,,b" passes, while "vip 1" fails on the space.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }
	
	/* 删除所有推送 */
	public static void removeAllRemoteNotify(final Context context)
	{
		JPushInterface.clearAllNotifications(context);
	}
	
	public static native String androidNotify(final String androidKey, final String result);

	/**
	 * Status 0 sends "NS0" under key "99904"; any other status sends "NS1|" plus the code, so 5
	 * gives "NS1|5".
	 */
	public void gotResult(int status, String alias, Set<String> tags) 
	{
		switch (status) 
		{
			case 0:
				Log.d(Constant._GameLogTag, "Set tag and alias success, alias = "+ alias + "; tags = " + tags);
				androidNotify(String.valueOf(appMsgHandle_SetNotifyTagAndAlias), "NS0");
				break;
				
			default:
				Log.d(Constant._GameLogTag, "Failed with errorCode = " + status + " alias = "+ alias + "; tags = " + tags);
				androidNotify(String.valueOf(appMsgHandle_SetNotifyTagAndAlias), "NS1|" + status);
				break;
		}
	}
}
