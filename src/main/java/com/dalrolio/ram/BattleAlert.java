/*
 * Main Cocos2d-x game activity and the Java side of the battlealert native library. A static
 * reference to the live instance lets static methods reach it; sendMessage, getAppIcon and
 * getAppName throw NullPointerException when there is none. onCreate cancels the update
 * notification, finishes any older instance, creates the RamPluginHandler that receives numbered
 * commands, and passes a JSON string of device and app details to the native initData. Thirty
 * seconds later command 1 is sent to the same handler.
 */
package com.dalrolio.ram;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.dalrolio.ext.DeviceHelper;
import com.dalrolio.ext.RamPluginHandler;
import com.dalrolio.ext.ShakeHelper;
import com.dalrolio.ext.UpdateHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class BattleAlert extends Cocos2dxActivity {
	
	public static final String    TAG    = "debug";
	public static final SecureRandom RANDOM    = new SecureRandom();
	public static String DialogType = null;
	static {
		// Runs at class load, so the library is loaded before any native method of this class can
		// be called.
		System.loadLibrary("battlealert");
	}
	
	private static BattleAlert m_instance = null;
	private RamPluginHandler theMsgHandler= null;
	private ShakeHelper shakeHelper = new ShakeHelper();
	
	public RamPluginHandler getPluginHandler() {
		return theMsgHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateHelper.cancelUpdate =true;
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
			notificationManager.cancel(20140403); //清除消息
		    // Keeps a single live activity: an older unfinished instance is finished before this
		    // one replaces it in m_instance.
		    if ( m_instance != null && !m_instance.isFinishing() ){
		    	m_instance.finish();
		    }
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		m_instance = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		theMsgHandler= new RamPluginHandler();
		
		shakeHelper.setShaker(getApplicationContext());
		
		DeviceHelper.killOtherApp();
		initGameData();
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// BattleAlert should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	
	public static BattleAlert getInstance()
	{
		return m_instance;
	}
	public static void sendMessage(int nCmdID, Object objParam) {
		// Command 444444 skips the handler and calls initData with TESTDATA directly on the
		// caller's thread.
		if (nCmdID == 444444) {
			m_instance.initData("TESTDATA");
		}
		else {
			// Other commands are queued to theMsgHandler with objParam as the message object, so
			// they are handled later, not before this returns.
			Message message= Message.obtain(m_instance.theMsgHandler, nCmdID,objParam);
			m_instance.theMsgHandler.sendMessage(message);
		}
	}
	
	public static void sendMessage(int nCmdID ) {
		if (nCmdID == 444444) {
			m_instance.initData("TESTDATA");
		}
		else {
			m_instance.theMsgHandler.sendEmptyMessage(nCmdID);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the first after onCreate, sends command 999999 to the plugin
		// handler.
		sendMessage(999999);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "----------------onDestroy-----------------");
		// Cleared only if no newer instance has taken its place, so an older activity's destroy
		// does not wipe the current reference.
		if (m_instance == this) {
			m_instance = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "----------------onNewIntent-----------------");
		UpdateHelper.cancelUpdate =true;
		m_instance = this;

	}

	public static void log(String strMsg)
	{
		if ( strMsg != null )
		{
			Log.d(TAG,strMsg);
		}
	}
	
	public static String getChannel() {
		return DeviceHelper.getMetaData("RAM_CHANNEL");
	}
	
	public static int getAppIcon() {
		return m_instance.getApplicationInfo().icon;
	}
	
	public static String getAppName() {
		return m_instance.getResources().getString( m_instance.getApplicationInfo().labelRes );
	}
	

	private native void initData(String szDeviceInfo);
	
	private void initGameData()
	{
		try {
			
			String strAppVersion = DeviceHelper.getVersionName();
			String strRegID = DeviceHelper.registerPush();
			String strChannel = getChannel();
			String strUserBind = DeviceHelper.getMetaData("USER_BIND");
			StringBuilder sb= new StringBuilder();
			sb.append("{");
			// push is added only for a non-empty registration id and usrbind only when USER_BIND
			// is exactly YES; every other key is always written.
			if (strRegID != null && strRegID.length() > 0) {
				sb.append(String.format("\"%s\":\"%s\",", "push", strRegID));
			}
			if( strUserBind != null && strUserBind.equals("YES") ) {
				sb.append(String.format("\"%s\":\"%s\",", "usrbind", "1"));
			}
			
			checkSys();
			// When checkSys found a line, that whole build.prop line, key included, is sent in
			// place of the Build value.
			sb.append(String.format("\"%s\":\"%s\",", "osm" , sysMODEL == null ?Build.MODEL : sysMODEL));
			sb.append(String.format("\"%s\":\"%s\",", "osp" , sysPRODUCT == null ?Build.PRODUCT : sysPRODUCT));
			sb.append(String.format("\"%s\":\"%s\",", "osf" , sysFINGERPRINT == null ?Build.FINGERPRINT : sysFINGERPRINT));
			
			sb.append(String.format("\"%s\":\"%s\",", "dn" , DeviceHelper.getDeviceName()));
			sb.append(String.format("\"%s\":\"%s\",", "dv" , DeviceHelper.getDeviceVersion()));
			sb.append(String.format("\"%s\":\"%s\",", "c" , DeviceHelper.getCountry()));
			sb.append(String.format("\"%s\":\"%s\",", "l" , DeviceHelper.getLanguage()));
			sb.append(String.format("\"%s\":\"%s\",", "id" , DeviceHelper.getDeviceId()));
			sb.append(String.format("\"%s\":\"%s\",", "vn" , strAppVersion));
			sb.append(String.format("\"%s\":\"%d\",", "vc" , DeviceHelper.getVersionCode()));
			sb.append(String.format("\"%s\":\"%s\",", "ch" , strChannel));
			sb.append(String.format("\"%s\":\"%s\",", "url" , DeviceHelper.getMetaData("SERVER_URL")));
			// The last pair has no trailing comma and closes the object; every earlier pair ends
			// with one.
			sb.append(String.format("\"%s\":\"%s\"", "name" , getAppName()));
			sb.append("}");
			String szJSON = sb.toString();
			initData(szJSON);
			
			// Skipped when anything above throws, including initData itself.
			theMsgHandler.postDelayed(runnable, 30000); // 打开定时器  
		} 
		catch( Exception e ) {
			Log.e(TAG, "initGameData failed", e);
		}
	}
	
	private Runnable runnable = new Runnable() {   
	    @Override  
	    public void run() {   
	        // Drops any other queued copy of itself before sending command 1.
	        theMsgHandler.removeCallbacks(this);   
	        theMsgHandler.sendEmptyMessage(1);
	    }   
	};  
	
	private String sysMODEL = null;
	private String sysPRODUCT = null;
	private String sysFINGERPRINT = null;
	/**
	 * Scans /system/build.prop line by line; a key must follow a prefix since indexOf must exceed
	 * 0, a line matching model is not checked further, and later matches overwrite earlier ones.
	 * If the file is absent the fields keep their values, and any exception resets all three to
	 * null so the Build values are used.
	 */
	private void checkSys()
    {
	    try
		{
			String encoding = "ASCII";
			File file = new File("/system/build.prop");
			if (file.isFile() && file.exists()) { // 判断文件是否存在
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(file), encoding);// 考虑到编码格式
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					if (lineTxt.indexOf(".product.model=") > 0) {
						sysMODEL= lineTxt;
	                    continue;
					}
					if (lineTxt.indexOf(".build.fingerprint=") > 0) {
						sysFINGERPRINT= lineTxt;
	                    continue;
					}
					
					if (lineTxt.indexOf(".product.name=") > 0) {
						sysPRODUCT= lineTxt;
					}
				}
				bufferedReader.close();
				return;
			}
		}catch (Exception e) {
			sysMODEL = null;
			sysPRODUCT = null;
			sysFINGERPRINT = null;
		}
    }
    
}
