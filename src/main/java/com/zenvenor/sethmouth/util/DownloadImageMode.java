/*
 * Plain holder that pairs an image URL with the callback to run for it; the getters return exactly
 * what the setters stored.
 */
package com.zenvenor.sethmouth.util;

/**
 * 图片下载的回调和地址, 带回调加载时作为view的tag
 */
public class DownloadImageMode {
	private DownloadImage.ImageCallback callback;
	private String imageUrl;

	public DownloadImage.ImageCallback getCallback() {
		return callback;
	}

	public void setCallback(DownloadImage.ImageCallback callback) {
		this.callback = callback;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
