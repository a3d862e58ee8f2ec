/*
 * The setters fill one ShareParams object. show lists the names of the platforms ShareSDK reports
 * in a dialog, and tapping one hands that same object to the chosen platform's share. The params
 * are read at tap time, so setters called after show still apply to an open dialog.
 */
package com.zenvenor.sethmouth.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.zenvenor.sethmouth.R;

/**
 * The share panel: holds what the caller sets, lets the user pick a platform and hands the content
 * to it.
 */
public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private boolean disableSSO;
	private boolean shareFromQQAuthSupport = true;

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setShareFromQQAuthSupport(boolean support) {
		shareFromQQAuthSupport = support;
	}

	public void setTitle(String title) {
		params.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		params.titleUrl = titleUrl;
	}

	public void setText(String text) {
		params.text = text;
	}

	public void setImagePath(String imagePath) {
		params.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		params.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		params.url = url;
	}

	public void setSite(String site) {
		params.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		params.siteUrl = siteUrl;
	}

	public void show(Context context) {
		final Platform[] platforms = ShareSDK.getPlatformList();
		String[] names = new String[platforms.length];
		// names follows the order of platforms, so the tapped index picks the matching platform.
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].getName();
		}
		// With no platforms, the dialog shows only the cancel button.
		new AlertDialog.Builder(context).setTitle(R.string.share)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						platforms[which].share(params);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
