/*
 * Reads the default display's metrics once, when built from an activity, and reports the screen
 * height in pixels from that snapshot.
 */
package com.zenvenor.sethmouth.myview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {
	private DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/** 屏幕高度(像素) */
	public int getHeight() {
		return dm.heightPixels;
	}
}
