package cn.sharesdk.framework;

import android.util.Log;

/**
 * Stand-in for one sharing platform of the sharing service: share() logs the content it was
 * handed under the tag "ShareSDK" and posts nothing.
 */
public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void share(ShareParams params) {
		Log.i("ShareSDK", name + " title=" + params.title + " titleUrl=" + params.titleUrl + " text="
				+ params.text + " url=" + params.url + " imagePath=" + params.imagePath + " imageUrl="
				+ params.imageUrl + " site=" + params.site + " siteUrl=" + params.siteUrl);
	}

	/**
	 * Public fields here; ShareSDK's ShareParams is filled through setters such as setTitle.
	 */
	public static class ShareParams {
		public String title, titleUrl, text, url, imagePath, imageUrl, site, siteUrl;
	}
}
