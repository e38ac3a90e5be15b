/*
 * Prepares and starts a native uninstall watcher. startWork builds a per-package file name, copies
 * an executable bundled as a classpath resource into the app's files directory, sets its mode to
 * 755, then passes the directory, file name, watched lib path, quoted feedback URL and SDK level
 * to the native startWork. The static FILENAME is shared state: startWork rewrites it before
 * copyAssertToData and chmod read it, so those helpers depend on that order. Exceptions during
 * setup are caught and logged in startWork rather than thrown.
 */
package com.zalsalin.uninstall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.MD5Util;
import com.zalsalin.statistics.session.SessionManage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UninstallObserver {
    private static final String	ASSET_FILENAME 				= "uninstall_watcher";  	//可执行文件（native层）名称
    private static 		 String 	FILENAME 				= "uninstall_watcher.md5"; 	//可执行文件（native层）保存在data目录下的文件名
    private static final String 	FILEPATH_UNINSTALL_WATCHER = "com/zalsalin/uninstall/"; 
    
    static {
		// A failed library load raises an Error, caught here so class initialisation still
		// completes; the later native call then fails with an Error that startWork catches.
		try {
			System.loadLibrary("observer");
		} catch (Error e) {
			e.printStackTrace();
		}
	}
    
    public static void startWork(Context ctx) {
        // An empty istUrl makes getFeedbackPageUrl use its default base address.
        startWork(ctx, "");
    }
    
    public static void startWork(Context ctx, String istUrl) {
        try {

            String filePostfix = ctx.getApplicationContext().getPackageName();
            // Because the suffix is the MD5 of the package name, two apps embedding this class get
            // different executable file names on the same device.
            FILENAME = ASSET_FILENAME + "." + MD5Util.getMD5String(filePostfix); //可执行文件（native层）保存在data目录下的文件名,添加包名MD5的后缀
            int version = Build.VERSION.SDK_INT;

            // The parent of the files directory is the app's data directory, so its lib
            // subdirectory is the path handed to the native watcher.
            String watch_path = ctx.getFilesDir().getParentFile().getPath()+"/lib"; 	//被监听的路径
            String command_path = ctx.getFilesDir().getPath();
            String url = getFeedbackPageUrl(ctx, istUrl);//反馈页面的url
            // 拷贝可执行文件到data目录下
            copyAssertToData(ctx);
            // The path is built the same way as the location openFileOutput writes to, the files
            // directory plus FILENAME.
            chmod(null, command_path+"/"+FILENAME);
            AppLogger.e("Uninstall watch_path:"+watch_path+", url:"+url+", version:"+version+", filename = "+FILENAME);
            try {
                startWork(command_path, FILENAME, watch_path, url, version);
            } catch (Error e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        }
    }
    
    /**
     * Starts from a default base ending in "?", replaced by istUrl when that is non-empty, then
     * appends device, version, channel, app key and session parameters.
     */
    private static String getFeedbackPageUrl(Context context, String istUrl) {
        String url = com.elnoto.utv.global.ServerSetting.feedback() + "/sdkria/logserver/getAppUnloadPage.do?";
        if (!TextUtils.isEmpty(istUrl)) {
            url = istUrl;
        }

    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	PackageInfo info = null;
    	ApplicationInfo app = null;
		try {
			 info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			 app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.e(e.getMessage());
		}
	    	String	channel 	= app.metaData == null ? null : app.metaData.getString("ZALSALIN_CHANNEL");
	    	if(channel == null){
	    		// A missing channel becomes empty, so the query never carries the text "null" for
	    		// it.
	    		channel = "";
	    	}
    	Object appkeyValue = app.metaData == null ? null : app.metaData.get("ZALSALIN_APPKEY");
    	// String.valueOf lets a non-string meta-data value, such as a number, still be used as the
    	// app key.
    	String appkey = appkeyValue == null ? "" : String.valueOf(appkeyValue);
    	try {
    		
	    	String param = new StringBuilder().append("imei=").append(tm.getDeviceId()==null?"":tm.getDeviceId())
    				.append("&").append("cv=").append(info.versionName)
					.append("&").append("channel=").append(channel)
					.append("&").append("pid=").append(appkey)
					.append("&").append("sid=").append(SessionManage.getInstance().onEventGetSessionValue(context))
						.toString();
	    	if(!url.contains("?") || url.endsWith("?")){
	    		if(url.endsWith("?")){
	    			url += param;
	    		}else{
	    			url += "?" + param;
	    		}
	    	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	return "'"+url+"'";
    }
    
    /**
     * 修改指定文件的权限为755
     * 
     * @param permission 未使用
     * @param path 绝对路径
     */
    public static void chmod(String permission, String path) {
        try {
            // Mode 755 gives the owner read, write and execute, and everyone else read and
            // execute.
            String command = "chmod 755" + " " + path;
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            // The file is started only after chmod has finished; its streams are released.
            process.waitFor();
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 将可执行文件从classpath资源拷贝到data目录下，已存在则跳过
     */
    private static void copyAssertToData(Context context)
    {
    	// Existence is tested by opening the file; any existing copy is reused, so the resource is
    	// only copied when the file is absent.
    	boolean exist = false;
    	try {
			FileInputStream input = context.openFileInput(FILENAME);
			exist = true;
			input.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	if(!exist) {
	        InputStream mInput = null;
	        FileOutputStream mOutput = null;
	        try{
	        	// When the resource is not found, mInput is null and no file is created.
	        	mInput = UninstallObserver.class.getClassLoader().getResourceAsStream(FILEPATH_UNINSTALL_WATCHER + ASSET_FILENAME);
	        	if (mInput != null) {
		        	mOutput = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
		            byte[] buffer = new byte[1024];
		            int byteCount;
		            // read returns -1 at end of stream, which ends the loop.
		            while ((byteCount = mInput.read(buffer)) > 0){
		                mOutput.write(buffer, 0, byteCount);
		            }
		        }
	        } catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed on the error paths too.
				try {
					if (mInput != null)
						mInput.close();
					if (mOutput != null)
						mOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    	}
    }
    /**
     * Implemented in the observer library loaded in the static block; startWork(Context, String)
     * ignores its String return value.
     */
    public native static String startWork(String basePath, String command, String path, String url, int version);
}
