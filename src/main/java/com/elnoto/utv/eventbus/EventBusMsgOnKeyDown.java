/*
 * Event payload holding one public key code, passed through the event bus.
 */
package com.elnoto.utv.eventbus;

public class EventBusMsgOnKeyDown {
	
	public int keyCode;

	public EventBusMsgOnKeyDown(int keyCode) {
		super();
		this.keyCode = keyCode;
	}
}
