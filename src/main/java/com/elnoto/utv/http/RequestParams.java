package com.elnoto.utv.http;

/**
 * The project's name for loopj android-async-http's {@link com.loopj.android.http.RequestParams}.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
