/*
 * Immutable holder tying a source id to its play URL and picture; only url and pic can be read
 * back.
 */
package com.elnoto.utv.global;

/**
 * The resolved play URL and picture of one source id, kept in UTVGlobal's pool.
 */
public class VideoInfo {

	/**
	 * Stored but exposed by no getter; the pool's key carries the same value.
	 */
	private String sourceId;
	private String url;
	private String pic;

	public VideoInfo(String sourceId, String url, String pic) {
		this.sourceId = sourceId;
		this.url = url;
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public String getPic() {
		return pic;
	}
}
