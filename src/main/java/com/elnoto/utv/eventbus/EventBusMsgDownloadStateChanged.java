/*
 * Event payload pairing a cache record with a state string, sent on the event bus when a
 * download's state changes; both fields can still be replaced through setters after construction.
 */
package com.elnoto.utv.eventbus;

import com.elnoto.utv.database.CacheDao;

public class EventBusMsgDownloadStateChanged {
	private CacheDao data;
	private String changedState;

	public EventBusMsgDownloadStateChanged(CacheDao data, String changedState) {
		super();
		this.data = data;
		this.changedState = changedState;
	}

	public CacheDao getData() {
		return data;
	}

	public void setData(CacheDao data) {
		this.data = data;
	}

	public String getChangedState() {
		return changedState;
	}

	public void setChangedState(String changedState) {
		this.changedState = changedState;
	}
	
}
