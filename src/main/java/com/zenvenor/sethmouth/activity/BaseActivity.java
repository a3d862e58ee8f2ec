/*
 * Gives every screen shared measurements and helpers. onCreate records the screen width and the
 * status-bar height in pixels. onClick and the no-argument findViewById are empty hooks that
 * subclasses override, and createLoadingDialog builds a cancelable progress dialog showing a
 * message.
 */
package com.zenvenor.sethmouth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.zenvenor.sethmouth.R;

/**
 * Superclass of every screen: screen width, status-bar height, the click and view hooks, and the
 * loading dialog. It leaves setContentView to the screens.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	protected int mScreenWith;
	protected int mBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWith = dm.widthPixels;
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no status_bar_height dimension, so mBar
		// falls back to 0 pixels.
		mBar = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Subclasses call this after setContentView, since their overrides look up views in the
	 * inflated layout.
	 */
	protected void findViewById() {
	}

	@Override
	public void onClick(View v) {
	}

	public Dialog createLoadingDialog(Context context, String msg) {
		View v = View.inflate(context, R.layout.get_data_progressbar, null);
		((TextView) v.findViewById(R.id.tip_tv)).setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}
}
