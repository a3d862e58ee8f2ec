package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK's initializer: the map service can't be had here and nothing else of
 * the SDK is called, so initializing does nothing.
 */
public class SDKInitializer {
	/**
	 * The context is ignored; Baidu's initialize loads the map engine.
	 */
	public static void initialize(Context context) {
	}
}
