/*
 * Hosts the Cocos2d-x game as the Android activity and bridges native code to Android services.
 * Static methods such as addLocalMsg, download and showInput pack their arguments into a Bundle
 * and post a message to the handler of the most recently created activity. The real work (dialogs,
 * alarms, push tags, browser and input screens) runs later on that handler, while the caller gets
 * an immediate "OK" or true. Lifecycle callbacks start and stop native sessions and keep the
 * static isRunning and isForeground flags that AlarmReceiver reads. onCreate must run before any
 * static bridge method, since they all go through mActivity.
 */
package com.selsaria.GameEmpireUniverse.GameCore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.anysdk.framework.PluginWrapper;
import com.selsaria.hoholive.InputViewActivity;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameEmpireUniverse extends Cocos2dxActivity {
    /**
     * Set in onCreate and used by every static bridge method and by MyHandler; a later instance
     * replaces an earlier one.
     */
    private static GameEmpireUniverse mActivity = null;
    /**
     * True from onResume until the next onPause, onStop or onDestroy; AlarmReceiver posts a
     * notification while the game runs only if this is false.
     */
    public static boolean             isForeground = false;
    /**
     * Set in onCreate and cleared only by the close-SDK message; statics start false in a fresh
     * process, so alarms that fire after the process ended always notify.
     */
    public static boolean             isRunning = false;
    /**
     * Built with the activity, so under the default Handler constructor it runs messages on the
     * looper of the thread that created this instance.
     */
    private MyHandler                 mHandler = new MyHandler(this);
    
    /**
     * Holds the last text returned by InputViewActivity, written in onActivityResult.
     */
    private boolean                   isInputFinish = false;
    private String                    inputValue = "";

    static {
        // Loads the native game library before any native method of this class can be called.
        System.loadLibrary("cocos2dcpp");
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display from sleeping while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mActivity = this;

        // PluginWrapper is initialised before the native plugin loader is called with the class
        // name and its own function name.
        PluginWrapper.init(this);
        loadAnySDKPlugins("GameAnySDK", "loadAnySDKPlugins");
        
        GameNotifyCenter.initJPushSDK(this);
        
        /* 游戏开始运行 */
        isRunning = true;
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A native session starts on every resume and is matched by nativeStopSession in onStop.
        nativeStartSession("GameAnySDK", "nativeStartSession");
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(Constant._GameLogTag, "GamePause");
        isForeground = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        isForeground = false;
        /* 关闭游戏 */
        Log.d(Constant._GameLogTag, "Destory Game");
        // Native SDK shutdown runs after the activity's own teardown.
        closeGameSDK("GameAnySDK", "closeGameSDK");
    }

    @Override
    protected void onStop() {
        super.onStop();
        nativeStopSession("GameAnySDK", "nativeStopSession");
        
        isForeground = false;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// Forwarded first and for every result, so SDK plugins see results before the input check
    	// below.
    	PluginWrapper.onActivityResult(requestCode, resultCode, data);
    	
    	// Any returned intent carrying _GameInputValue counts as input, whatever requestCode or
    	// resultCode is; the text goes to native code under the key "990001".
    	if(data != null)
    	{
	    	String ipInput = data.getStringExtra("_GameInputValue");
	    	if(ipInput != null)
	    	{
	    		Log.d(Constant._GameLogTag, "InputViewBack : (" + resultCode + ") [" + ipInput + "]");
	    		isInputFinish = true;
	    		inputValue = ipInput;
	    		
	    		InputViewActivity.androidNotify(String.valueOf(Constant.appMsgHandle_InputView), inputValue);
	    	}
    	}
    }
    
    /**
     * Dispatches on msg.what and drops codes it does not know. It holds the activity weakly so
     * queued messages do not keep it alive, but each branch acts through the static mActivity.
     */
    private static class MyHandler extends Handler 
	{
		private final WeakReference<Activity> myActivity; 
	
		public MyHandler(Activity a) 
		{
			myActivity = new WeakReference<Activity>(a); 
		}
	
		@Override
		public void handleMessage(Message msg) 
		{
			// Once the activity passed to the constructor has been collected, each pending message
			// is ignored.
			if(myActivity.get() == null)
			{
				return;
			}
			
			if(msg.what == Constant.appMsgHandle_ExitGame)
			{
				mActivity.dialogExitShow();
			}
			else if(msg.what == Constant.appMsgHandle_CloseAnySDK)
			{
				// Finishes the activity, clears isRunning and then ends the process, so nothing
				// queued after this message runs.
				mActivity.finish();
				isRunning = false;
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			else if(msg.what == Constant.appMsgHandle_Download)
			{
				/* 启动系统浏览器，下载游戏 */
				Bundle bundle = msg.getData();
				
				String urlContent = bundle.getString("_DownloadURL");
				// A null _DownloadURL makes Uri.parse throw; any parsed URI goes to whichever app
				// handles ACTION_VIEW.
				Uri uri = Uri.parse(urlContent);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				
				mActivity.startActivity(intent);
			}
			else if(msg.what == GameNotifyCenter.appMsgHandle_AddNotifyLocalMessage)
			{
				Bundle bundle     = msg.getData();
				String UserInfo   = bundle.getString("_UserInfo");

				// Expects title|message|index|delay; for example "Fuel|Ready|3|60" schedules id 3
				// sixty seconds ahead. split drops trailing empty fields, so "Fuel|Ready|3|" gives
				// three parts and is skipped without a log.
				String[] infoList = UserInfo.split("\\|");
				
				if(infoList.length == 4)
				{
					String ntInfo     = infoList[0];
					String ntMessage  = infoList[1];
					String ntIdx      = infoList[2];
					String ntDelay    = infoList[3];
					
					/* 添加本地提醒 */
					Log.d(Constant._GameLogTag, "Add Notify Local [" + ntInfo + "]-[" + ntMessage + "]");
					// An index or delay that is not numeric makes Integer.valueOf throw
					// NumberFormatException inside the handler.
					GameNotifyCenter.addLocalNotify(mActivity, GameEmpireUniverse.class, Context.ALARM_SERVICE, ntInfo, ntMessage, Integer.valueOf(ntDelay), Integer.valueOf(ntIdx));
				}
			}
			else if(msg.what == GameNotifyCenter.appMsgHandle_DelNotifyLocalMessage)
			{
				Bundle bundle = msg.getData();
				
				String UserInfo = bundle.getString("_UserInfo");
				
				/* Cancel the local alarms listed as "idx|idx|..." */
				GameNotifyCenter.delLocalNotifyAlarm(mActivity, GameEmpireUniverse.class, Context.ALARM_SERVICE, UserInfo);
			}
			else if(msg.what == GameNotifyCenter.appMsgHandle_SetNotifyTagAndAlias)
			{
				Bundle bundle = msg.getData();
				
				String UserInfo = bundle.getString("_UserInfo");
				
				String[] arryToken = UserInfo.split("\\|");
				
				// Expects exactly tags|alias, such as "vip,lv5|p42"; "vip|p42|x" has three parts,
				// which are logged one by one before the message is dropped.
				if(arryToken.length != 2)
				{
					for(int i=0;i<arryToken.length;i++)
					{
						Log.d(Constant._GameLogTag, "ArrayValue[" + i + "]:" + arryToken[i]);
					}
					Log.d(Constant._GameLogTag, "设置Tag和Alias参数错误:[" + UserInfo + "], len:" + arryToken.length);
					return;
				}
				
				String tagContent = arryToken[0];
				String aliasContent = arryToken[1];
				
				// The returned "OK" or "E1" is discarded here; JPush reports the outcome to native
				// code through gotResult.
				GameNotifyCenter.setRemoteNotifyTagsAndAlias(mActivity, tagContent, aliasContent);
			}
			else if(msg.what == Constant.appMsgHandle_InputView)
    		{
    			Bundle bundle = msg.getData();
    			String editValue = bundle.getString("_InputEditValue");
    			String editType = bundle.getString("_InputType");
    			
    			// Both branches open InputViewActivity with the same type; an empty value is
    			// passed as "". The request code is 999, taken from appMsgHandle_ExitGame, and
    			// onActivityResult does not check it.
    			if(!editValue.equals(""))
    			{
    				Intent intent = new Intent(mActivity, InputViewActivity.class);
					intent.putExtra("_GameInputValue", editValue);
					intent.putExtra("_GameInputType", editType);
					
					mActivity.startActivityForResult(intent, Constant.appMsgHandle_ExitGame);
    			}
    			else
    			{
    				Intent intent = new Intent(mActivity, InputViewActivity.class);
    				intent.putExtra("_GameInputValue", "");
    				intent.putExtra("_GameInputType", editType);
					
					mActivity.startActivityForResult(intent, Constant.appMsgHandle_ExitGame);
    			}
    		}
		}
	}
    
    /**
     * Posts to mActivity's handler rather than this instance's, so every message lands on the
     * latest activity; a null bundle leaves the message data empty.
     */
    public void sendHandelMsg(int MsgType, Bundle bundle)
    {
    	Message msg=Message.obtain();
    	msg.what = MsgType;
    	
    	if(bundle != null)
    	{
    		msg.setData(bundle);
    	}
    	
    	mActivity.mHandler.sendMessage(msg);
    }
    
    /**
     * Confirming closes nothing here: it sends key "666" with value "CF" to native code, which
     * decides what happens next. Cancelling only dismisses the dialog.
     */
    private void dialogExitShow()
	{
    	AlertDialog.Builder dialogExit = new AlertDialog.Builder(this);
    	
	    dialogExit.setMessage("是否退出游戏？");
	    
	    dialogExit.setTitle(Constant.appChannel_GameName);
	    
	    dialogExit.setPositiveButton("确定",
	    	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					/* 点击确定的回调 */
					Log.d(Constant._GameLogTag, "Exit Call C++");
					GameNotifyCenter.androidNotify(String.valueOf(Constant.appMsgHandle_CloseGame), "CF");
				}
			});
	
	    dialogExit.setNegativeButton("取消",
	    	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					/* 点击取消的回调 */
					dialog.dismiss();
				}
			});
	    dialogExit.show();
	}

    /**
     * Native entry points; each caller here passes "GameAnySDK" and the method's own name.
     */
    public static native String loadAnySDKPlugins(String className, String functionName);
	public static native String closePushSDK(String className, String functionName);
	
    public static native String nativeStartSession(String className, String functionName);
    public static native String nativeStopSession(String className, String functionName);
    public static native String closeGameSDK(String className, String functionName);
    
    /**
     * Only queues the request; the dialog appears when the handler runs.
     */
    public static void gameExit() {
    	mActivity.sendHandelMsg(Constant.appMsgHandle_ExitGame, null);
    }
    
    /*******************************/
	
    public static String addLocalMsg(String content)
    {
		// Returns "OK" once the message is queued; parsing and scheduling happen later in
		// MyHandler, so a malformed string is never reported back.
		Log.d(Constant._GameLogTag, "Add Local Notify: " + content);
		
		Bundle bundle = new Bundle();
		bundle.putString("_UserInfo", content);
		mActivity.sendHandelMsg(GameNotifyCenter.appMsgHandle_AddNotifyLocalMessage, bundle);
		
    	return "OK";
    }
    
    public static String setTagAndAlias(String input)
    {
		// Same queue-and-return pattern; the "tags|alias" string is split only in the handler.
		Log.d(Constant._GameLogTag, "TagAndAlias: " + input);
		
		Bundle bundle = new Bundle();
		bundle.putString("_UserInfo", input);
		mActivity.sendHandelMsg(GameNotifyCenter.appMsgHandle_SetNotifyTagAndAlias, bundle);
		
		return "OK";
    }
    
    public static String delLocalMsg(String idx)
    {
		// idx is a "|"-separated list of alarm ids, such as "3|7", which are cancelled in the
		// handler.
		Log.d(Constant._GameLogTag, "Del Local Notify Idx: " + idx);
		
		Bundle bundle = new Bundle();
		bundle.putString("_UserInfo", idx);
		mActivity.sendHandelMsg(GameNotifyCenter.appMsgHandle_DelNotifyLocalMessage, bundle);
    	
    	return "OK";
    }
    
    public static boolean anySDKClose()
    {
    	Log.d(Constant._GameLogTag, "Close Any SDK");
    	
    	Bundle bundle = new Bundle();
		// Sends an empty bundle because the close branch reads no data.
		mActivity.sendHandelMsg(Constant.appMsgHandle_CloseAnySDK, bundle);
		
		return true;
    }
    
    public static boolean download(String url)
    {
    	// Returns true as soon as the URL is queued, not when the browser opens.
    	Log.d(Constant._GameLogTag, "download: " + url);
    	
    	Bundle bundle = new Bundle();
		bundle.putString("_DownloadURL", url);
		mActivity.sendHandelMsg(Constant.appMsgHandle_Download, bundle);
		
    	return true;
    }
    
    public static String showInput(String value, String type)
    {
    	Log.d(Constant._GameLogTag, "edit value:" + value + ", type:" + type);
    	
    	Bundle bundle = new Bundle();
    	bundle.putString("_InputEditValue", value);
    	bundle.putString("_InputType", type);
    	
    	// Builds the message directly instead of calling sendHandelMsg, with the same effect.
    	Message msg = Message.obtain();
    	msg.what = Constant.appMsgHandle_InputView;
    	msg.setData(bundle);
    	
    	mActivity.mHandler.sendMessage(msg);
    	
    	return "OK";
    }
    
    public static boolean getNetState() 
    {
		boolean isNetEnable = false;

		// Any exception, a missing service or no active network all give false.
		try
		{
			ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) 
			{
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) 
				{
					isNetEnable = ni.isAvailable();
				}
			}
		} 
		catch (Exception e) 
		{
			// Ignore
		}

		return isNetEnable;
    }
    
    public static String getAndroidMAC()
    {
    	// Returned unchanged when no activity exists yet.
    	String strMac = "FF";
    	
    	if(mActivity != null) 
    	{ 
    		WifiManager wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE); 
    		WifiInfo info = wifi.getConnectionInfo();
    		strMac = info.getMacAddress();
    	}
    	
    	return strMac;
    }
}
