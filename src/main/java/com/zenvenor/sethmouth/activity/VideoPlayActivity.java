/*
 * Streams a video from Constants.URL joined with the intent's "path" extra in a full-screen
 * VideoView. A loading dialog stays up until the player is prepared, and then playback starts. A
 * runnable on the main-thread Handler checks the playback position every 500 ms and shows the
 * progress bar while that position stalls during play. Playback completion, the back key and the
 * top back image all finish the activity, and onDestroy stops both the check and the player. JPush
 * is told when the activity resumes and pauses.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;

public class VideoPlayActivity extends BaseActivity {

	private VideoView videoView;
	private ProgressDialog dialog;
	private String mPath;
	private ImageView mBackImageView;
	private Handler handler = new Handler();
	private Runnable runnable;
	private int old_duration;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏，去掉状态栏
		setContentView(R.layout.videoplay);

		findViewById();

		// 获取视频路径
		mPath = getIntent().getExtras().getString("path");

		mBackImageView.setOnClickListener(this);

		// The dialog can be cancelled by the user before onPrepared runs; onPrepared's cancel()
		// and onDestroy's dismiss() still act on the same object afterwards.
		dialog = ProgressDialog.show(VideoPlayActivity.this, "正在加载…", "请耐心等待");
		dialog.setCancelable(true);

		Button PlayButton = (Button) findViewById(R.id.PlayButton);// 播放控制

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);

		// 设置视频播放器播放的视频的路径
		Uri uri = Uri.parse(Constants.URL + mPath);
		// The path is appended directly to the Constants.URL prefix with no separator added, so
		// any needed slash must already be in one of the two strings.
		videoView.setVideoURI(uri);
		// 设置Media控制条
		videoView.setMediaController(new MediaController(this));

		videoView.requestFocus();// 获取焦点

		// 为VideoView绑定一个OnPreparedListener监听器，该监听器的onPrepared方法将会在视频文件解码完成之后被回调。
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				dialog.cancel();// 关闭动画
				videoView.start();
			}
		});

		// 播放完成监听
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();// 关闭当前的Activity
			}
		});

		// Button Listener
		PlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the bar at once; the polling runnable hides it again on its next tick if
				// the position has moved or playback is not running.
				mProgressBar.setVisibility(View.VISIBLE);
				videoView.start();
			}
		});

		// 每500毫秒检查一次播放位置，播放中位置未变化时显示缓冲进度条
		runnable = new Runnable() {
			@Override
			public void run() {
				int duration = videoView.getCurrentPosition();
				// Example: two ticks read 12000 and 12000 while isPlaying() is true, so the bar
				// shows as buffering; a next read of 12500 hides it. A paused player also hides
				// it, because isPlaying() is false.
				if (old_duration == duration && videoView.isPlaying()) {
					mProgressBar.setVisibility(View.VISIBLE);
				} else {
					mProgressBar.setVisibility(View.GONE);
				}
				old_duration = duration;
				handler.postDelayed(runnable, 500);
			}
		};

		handler.postDelayed(runnable, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		videoView = (VideoView) findViewById(R.id.VideoView01);
		mBackImageView = (ImageView) findViewById(R.id.top_back);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
		if (videoView != null) {
			// Removing the callback first keeps the poll from touching videoView after it is set
			// to null below.
			handler.removeCallbacks(runnable);
			videoView.stopPlayback();
			videoView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
