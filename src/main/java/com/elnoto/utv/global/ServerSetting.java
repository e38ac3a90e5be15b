/*
 * Gives each server's base address as a string looked up afresh on every call, so a system
 * property set at any time applies to later requests. Each public method is a thin wrapper over
 * server with its own name and default; nothing is cached.
 */
package com.elnoto.utv.global;

/**
 * Where each server the app talks to is. Every URL the app requests is built from here. The
 * defaults are the code's own addresses; a system property "utv.server.NAME" points that server
 * elsewhere (the tests and the start point them at the stand-ins of stubs/ on loopback).
 */
public final class ServerSetting {

	/**
	 * Never instantiated; every member is static.
	 */
	private ServerSetting() {
	}

	private static String server(String name, String address) {
		// The key is "utv.server." plus the name, e.g. utv.server.cms; when that property is unset
		// the default is returned.
		return System.getProperty("utv.server." + name, address);
	}

	/** The service/api catalogue, EPG and video API. */
	public static String api() {
		return server("api", "http://203.0.113.10:10000");
	}

	/** The utvcms-1.0 CMS: users, client start, channels, EPG, programs, comments, share page. */
	public static String cms() {
		return server("cms", "http://203.0.113.10:8080");
	}

	/** The live stream server. */
	public static String live() {
		// The only default with the rtmp scheme, so callers get a stream address rather than an
		// HTTP one.
		return server("live", "rtmp://203.0.113.10:1935");
	}

	/** The PMS pages of the read tab. */
	public static String pms() {
		return server("pms", "http://203.0.113.1:9002");
	}

	/** The version check. */
	public static String update() {
		return server("update", "http://update.example:8091");
	}

	/** The statistics log server. */
	public static String statistics() {
		return server("statistics", "http://sdkria.example:8080");
	}

	/** The uninstall feedback page. */
	public static String feedback() {
		return server("feedback", "http://feedback.example:8080");
	}

	/** The media server of the player test screen. */
	public static String media() {
		return server("media", "http://media.example:8081");
	}
}
