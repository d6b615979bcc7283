/*
 * Handles taps on the app's notifications on the IntentService worker thread. A msg extra of
 * downloadAPK sets UpdateHelper.cancelUpdate, removes the update notification and exits the app;
 * any other intent relaunches BattleAlert, but only when no foreground process carries the package
 * name.
 */
package com.dalrolio.ext.notify;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalrolio.ext.DeviceHelper;
import com.dalrolio.ext.UpdateHelper;
import com.dalrolio.ram.BattleAlert;

import java.util.List;

/**
 * 推送服务
 *
 */
public class MyIntentService extends IntentService {
    
    public MyIntentService() {
      super("com.dalrolio.ext.notify.MyIntentService");
    }
    
    // msg=downloadAPK: cancel the update notification and exit; otherwise bring the game to the front
    @Override
    protected void onHandleIntent(Intent intent) {
    	Log.d("debug", "MyIntentService.onHandleIntent start");
    	// The intent must carry extras, since getString is called on the bundle without a null
    	// check; a missing msg key falls to the relaunch branch.
    	Bundle mBundle= intent.getExtras();
    	String msg = mBundle.getString("msg");
    	
    	if ( msg != null && msg.equals("downloadAPK") )
    	{
    		UpdateHelper.cancelUpdate =true;
    		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
            // Same notification id that BattleAlert cancels on start.
            notificationManager.cancel(20140403); //清除消息
            UpdateHelper.cancelUpdate =true;
    		DeviceHelper.exitApp();
    	}
    	else
    	{
	    	Context context = getApplicationContext();
	    	boolean isInForeground = isAppInForeground(context);
	    	if (!isInForeground) {
	    		Log.d("debug", "start MainActivity");
	    		Intent newIntent = new Intent();
	    		newIntent.setClassName(context, BattleAlert.class.getName());
	    		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
	    		// application context, not from an activity.
	    		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(newIntent);
	    	}
    	}
    }
    
    /**
     * The app counts as foreground only when a running process named exactly like the package has
     * IMPORTANCE_FOREGROUND; a null process list gives false.
     */
    private boolean isAppInForeground(Context context) {
    	ActivityManager activityManager = (ActivityManager) context
    			.getSystemService(Context.ACTIVITY_SERVICE);
    	List<RunningAppProcessInfo> appProcesses = activityManager
    			.getRunningAppProcesses();
    	String packageName = context.getPackageName();
    	if (appProcesses != null) {
    		for (RunningAppProcessInfo appProcess : appProcesses) {
    			if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    					&& appProcess.processName.equals(packageName)) {
    				Log.d("debug", "is App In Foreground," + packageName);
    				return true;
    			}
    		}
    	}
    	Log.d("debug", "is App Not In Foreground," + packageName);
    	return false;
    }
}
