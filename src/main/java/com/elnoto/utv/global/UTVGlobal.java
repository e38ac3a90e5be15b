/*
 * A lazily created singleton through which screens share settings and two lookup tables: resolved
 * play info by source id, and the latest programme list per channel. The public fields are read
 * and written directly by other classes with no locking; only getInstance is synchronized.
 */
package com.elnoto.utv.global;

import com.elnoto.utv.http.bean.CMSEpgListBean;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state shared by the screens, reached through getInstance().
 */
public class UTVGlobal {

	private static UTVGlobal mInstance;

	/** The day the app last started on. Epoch until SplashActivity stores today. */
	public Date Today = new Date(0);
	public boolean needUpdate;
	/** 当前选中的频道 */
	public String ChannelId = "";
	/** 屏幕尺寸，SplashActivity中设置 */
	public int displayWidth;
	public int displayHeight;
	/** 渠道号，取自manifest的ZALSALIN_CHANNEL */
	public String VERSION_CHANNELCODE = "";
	/** RemindService只处理这个action的Intent */
	public String REMIND_SERVICE = "com.elnoto.utv.remind.service";

	/** sourceId -> 播放地址和图片 */
	private Map<String, VideoInfo> mEPGPool = new HashMap<String, VideoInfo>();
	/** 频道ID -> 最近一次取到的节目单 */
	private Map<String, CMSEpgListBean> mEpgCache = new HashMap<String, CMSEpgListBean>();

	private UTVGlobal() {
	}

	/**
	 * Synchronized so two threads cannot create two instances; the fields themselves are not
	 * guarded.
	 */
	public static synchronized UTVGlobal getInstance() {
		if (mInstance == null) {
			mInstance = new UTVGlobal();
		}
		return mInstance;
	}

	public void addEPGToPool(String sourceId, VideoInfo info) {
		// A later put for the same source id replaces the earlier info.
		mEPGPool.put(sourceId, info);
	}

	/**
	 * null when the source id was never pooled.
	 */
	public VideoInfo getEPGFromPool(String sourceId) {
		return mEPGPool.get(sourceId);
	}

	/**
	 * 缓存频道的节目单，同一频道新的替换旧的。
	 */
	public void addEpglistToCache(String channelId, CMSEpgListBean bean) {
		mEpgCache.put(channelId, bean);
	}
}
