/*
 * Fetches a URL over HttpURLConnection and decodes the body into a Bitmap, returning null on any
 * failure.
 */
package com.zenvenor.sethmouth.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 从网络获取图片
 */
public class ImageGetForHttp {

	// 下载图片, 失败时返回null
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Limits are 10 s to connect and 20 s per read; any status but 200 gives null without
			// reading the body.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream is = conn.getInputStream();
			try {
				// decodeStream gives null for data it cannot decode; an out-of-memory error is
				// caught below and also gives null.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception | OutOfMemoryError e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
