/*
 * Companion service that keeps CheckConnectService running: each start request starts it, and on
 * destruction it starts it again when the shared value IFEXIT is "1". CheckConnectService in turn
 * starts this service when created and whenever a check finds it stopped.
 */
package com.zenvenor.sethmouth.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.zenvenor.sethmouth.util.Tool;

import org.jivesoftware.smack.XMPPConnection;

public class XmppService extends Service {
	private static final String TAG = "XmppService";
	/**
	 * 连接
	 */
	XMPPConnection connection;
	private MediaPlayer mPlayer;
	private Vibrator vibrator;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Intent serviceIntent = new Intent(getApplicationContext(), CheckConnectService.class);
		startService(serviceIntent);
		
	}

	@Override
	public void onCreate() {
		
	}

	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy------------->");
		
		if (Tool.getStringShared(getApplicationContext(), "IFEXIT").equals("1")) {
			Intent intent = new Intent(getApplicationContext(), CheckConnectService.class);
			startService(intent);
		}
		super.onDestroy();
	}
}
