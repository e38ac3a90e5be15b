package com.elnoto.utv.http.listener;

/**
 * 异步返回数据
 * 
 */
public interface AsyncResultCallback {

	/**
	 * 开始下载数据
	 */
	public void onStart();

	/**
	 * 执行成功
	 * 
	 * @param obj
	 */
	public void onSuccess(Object obj);

	/**
	 * 执行失败
	 * 
	 * @param message
	 *            错误信息
	 */
	public void onFailure(final String message);

}
