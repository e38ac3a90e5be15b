package com.elnoto.utv.eventbus.core;

/**
 * Each event handler method has a thread mode, which determines in which thread the method is to be called by EventBus.
 *
 */
public enum ThreadMode {
    /** 在订阅方法被调用的线程执行 */
    PostThread,

    /** 在主线程中执行订阅事件的方法，如果在主线程中调用，则直接执行 */
    MainThread,

    /** 在后台线程中执行订阅事件的方法 */
    BackgroundThread,

    /** 在单独的线程中执行订阅事件的方法，一般用于耗时操作 */
    Async
}
