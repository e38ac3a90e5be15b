/*
 * Wraps a DefaultHttpClient behind the HttpClient interface. newInstance sets the user agent and
 * 20-second connect and read timeouts, and every execute overload and accessor forwards to that
 * delegate unchanged. A helper gzips a request body into an entity marked with gzip content
 * encoding. close shuts down the delegate's connection manager, after which the instance cannot
 * send further requests.
 */
package com.zalsalin.common.net;

import android.content.ContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * 统计SDK的http客户端：每次请求一个新的实例，用完后 close()
 */
public final class AndroidHttpClient implements HttpClient {

	/**
	 * 20,000 ms, used for both the connection timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 20 * 1000;

	private final HttpClient delegate;

	/**
	 * Private, so instances come only from newInstance, with its timeouts set.
	 */
	private AndroidHttpClient(HttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new AndroidHttpClient(client);
	}

	/**
	 * gzip压缩请求体，resolver未使用
	 */
	public static AbstractHttpEntity getCompressedEntity(byte[] data,
			ContentResolver resolver) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// close must come before toByteArray, because it writes the remaining compressed data and
		// the gzip trailer.
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		gzip.close();
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		// The header tells the receiver that the body is gzip data; the caller attaches the entity
		// to its own request.
		entity.setContentEncoding("gzip");
		return entity;
	}

	public void close() {
		// Shuts down the delegate's connections, so call it once per instance after the last
		// request.
		getConnectionManager().shutdown();
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException,
			ClientProtocolException {
		// Each execute overload passes its arguments straight to the delegate, so the delegate's
		// timeouts and user agent apply to all of them.
		return delegate.execute(request);
	}

	public HttpResponse execute(HttpUriRequest request, HttpContext context)
			throws IOException, ClientProtocolException {
		return delegate.execute(request, context);
	}

	public HttpResponse execute(HttpHost target, HttpRequest request)
			throws IOException, ClientProtocolException {
		return delegate.execute(target, request);
	}

	public HttpResponse execute(HttpHost target, HttpRequest request,
			HttpContext context) throws IOException, ClientProtocolException {
		return delegate.execute(target, request, context);
	}

	public <T> T execute(HttpUriRequest request,
			ResponseHandler<? extends T> handler) throws IOException,
			ClientProtocolException {
		return delegate.execute(request, handler);
	}

	public <T> T execute(HttpUriRequest request,
			ResponseHandler<? extends T> handler, HttpContext context)
			throws IOException, ClientProtocolException {
		return delegate.execute(request, handler, context);
	}

	public <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> handler) throws IOException,
			ClientProtocolException {
		return delegate.execute(target, request, handler);
	}

	public <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> handler, HttpContext context)
			throws IOException, ClientProtocolException {
		return delegate.execute(target, request, handler, context);
	}
}
