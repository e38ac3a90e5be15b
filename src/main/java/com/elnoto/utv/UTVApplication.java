/*
 * Application subclass that runs once per process before any activity starts; it sets up shared
 * singletons and keeps no state of its own.
 */
package com.elnoto.utv;

import android.app.Application;

import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.utils.SPFSaveUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 启动时打开数据库并初始化图片加载器，之后DatabaseUtil.getInstance()和ImageLoader才可用；
 * 每次启动重新打开播放和缓存的2G/3G网络提醒。
 */
public class UTVApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseUtil.initDatabase(this);
		// ImageLoader must be initialised before any display call, which is why this runs here and
		// not in a screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SPFSaveUtils.resetRemind(this);
	}
}
