/*
 * Shows a splash layout for two seconds, then opens AppGuideActivity or MainActivity depending on
 * the is_first_in2 flag in the first_pref preferences, and finishes. The delayed launch runs on a
 * static Handler, and pressing back or destroying the activity removes it, so nothing starts after
 * the splash is gone.
 */
package com.zenvenor.sethmouth.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;

public class WelcomActivity extends BaseActivity {
	
	private static Handler handler = new Handler() {
	};
	Runnable mStart = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom);
		
		//判断是否为第一次及最后一次引导页
		mStart = new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
				// A missing key reads as true, so a fresh install goes to the guide; this class
				// only reads the flag and never writes it.
				boolean isFirstIn = preferences.getBoolean("is_first_in2", true);
				
				 if (isFirstIn) {
					 Intent mIntent = new Intent();
					 mIntent.setClass(WelcomActivity.this, AppGuideActivity.class);
					 startActivity(mIntent);
				 } else {
					Intent mIntent = new Intent();
					mIntent.setClass(WelcomActivity.this, MainActivity.class);
					startActivity(mIntent);
				 }
				 finish();
			}
		};
		
		handler.postDelayed(mStart, 2*1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cancels the pending launch, so leaving with back does not open the next screen two
			// seconds later.
			handler.removeCallbacks(mStart);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(mStart);
	}
}
