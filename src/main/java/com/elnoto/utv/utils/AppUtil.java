package com.elnoto.utv.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtil {
	
	/**
	 * True when the top activity of the foremost task has a class name containing
	 * "com.elnoto.utv". getRunningTasks(1) asks for that one task only.
	 */
	public static boolean inApp(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        String cName = "";
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            cName += runningTaskInfos.get(0).topActivity.getClassName();
        }
        if(cName.contains("com.elnoto.utv")){
        	return true;
        }else{
        	return false;
        }
	}

}
