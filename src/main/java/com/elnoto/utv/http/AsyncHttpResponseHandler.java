package com.elnoto.utv.http;

/**
 * The project's name for loopj android-async-http's {@link com.loopj.android.http.AsyncHttpResponseHandler}.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
