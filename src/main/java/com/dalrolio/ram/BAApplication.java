/*
 * Sets up process-wide behaviour when the app process starts: an uncaught exception on any thread
 * is logged, with its message and one file:line entry per stack frame, and then the app exits
 * through DeviceHelper.exitApp. It also schedules DeviceHelper.initParse to run on the main thread
 * ten seconds after start.
 */
package com.dalrolio.ram;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrolio.ext.DeviceHelper;

public class BAApplication extends Application {
    public final static Thread.UncaughtExceptionHandler RAMExceptionHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            if (ex == null) {
                BattleAlert.log("Handler Uncaught Exception");
            }
            else {
                BattleAlert.log("Handler Uncaught Exception:" + ex.getMessage());
                StackTraceElement[] stacks = ex.getStackTrace();
                
                StringBuilder sb = new StringBuilder();
                sb.append("Exception:");
                
                if( stacks != null && stacks.length>0 )
                {
                    for (StackTraceElement stack : stacks) {
                        if (stack != null) {
                            // Each frame adds a line such as "    Game.java:42"; a frame with no
                            // source file shows null.
                            sb.append(String.format("\n    %s:%d", stack.getFileName(), stack.getLineNumber()));
                        }
                    }
                }
                
                Log.e("debug",sb.toString());
            }
            DeviceHelper.exitApp();
        }
    };
    
    private final static int    MSG_INITPARSE  = 0x100001;
    
    /**
     * Built while the Application is constructed, so on the main thread; messages other than
     * MSG_INITPARSE are ignored.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INITPARSE: DeviceHelper.initParse(BAApplication.this);break;
            }
            super.handleMessage(msg);
        };
    };

    
    @Override
    public void onCreate() {
        super.onCreate();
        try {

            Log.d("debug", "Start RA Application");
            Thread.setDefaultUncaughtExceptionHandler(RAMExceptionHandler);
        } catch (Exception e) {
        }

        // 10*1000 ms, so initParse runs ten seconds after onCreate.
        handler.sendEmptyMessageDelayed(MSG_INITPARSE, 10*1000);

    }
}
