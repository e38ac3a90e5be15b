package com.elnoto.utv.eventbus.core;

/**
 * The project's name for greenrobot's {@link de.greenrobot.event.EventBus}; getDefault, register and
 * post come from it, and subscribers keep the onEventMainThread convention.
 */
public class EventBus extends de.greenrobot.event.EventBus {
}
