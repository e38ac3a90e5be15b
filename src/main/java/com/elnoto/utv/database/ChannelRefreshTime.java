/*
 * ORMLite table holding one refresh timestamp per channel, keyed by channelId, so each channel has
 * at most one row.
 */
package com.elnoto.utv.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * <p>
 *         Description:记录频道上次刷新时间
 *         </p>
 */
@DatabaseTable
public class ChannelRefreshTime {
	@DatabaseField(id = true)
	private String channelId;
	@DatabaseField
	private long refreshTime = -1;

	/**
	 * No-argument constructor for ORMLite to build rows before filling fields; refreshTime then
	 * holds -1 until a column value or setter replaces it.
	 */
	public ChannelRefreshTime() {
	}
	
	public ChannelRefreshTime(String channelId, long refreshTime) {
		this.channelId = channelId;
		this.refreshTime = refreshTime;
	}
	
	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	public long getRefreshTime() {
		return refreshTime;
	}
	
	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}
}
