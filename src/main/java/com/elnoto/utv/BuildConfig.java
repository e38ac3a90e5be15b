package com.elnoto.utv;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
