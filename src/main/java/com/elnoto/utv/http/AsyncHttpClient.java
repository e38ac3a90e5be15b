package com.elnoto.utv.http;

/**
 * The project's name for loopj android-async-http's {@link com.loopj.android.http.AsyncHttpClient}.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
