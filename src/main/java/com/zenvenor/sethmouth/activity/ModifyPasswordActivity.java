/*
 * Checks the current password with the server before opening ResetPasswordActivity. onClick sends
 * the trimmed old password through HttpClient.checkPassword with checkCallback. The callback wraps
 * the job outcome in a Message for ModifyPasswordHandler, which dismisses the loading dialog and
 * either opens the reset screen or shows an error. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, finishes this screen when another screen sends "finish".
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.GetCodeData;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;

/**
 * 修改密碼activity
 */
public class ModifyPasswordActivity extends BaseActivity {

	/**
	 * Message.what codes from checkCallback to the handler; only CHECK_SUCCESS carries a
	 * GetCodeData reply in obj.
	 */
	private static final int   CHECK_SUCCESS  = 2;
	
	private static final int   CONNECT_ERROR = 1;
	
	private Receiver            mReceiver;
	
	private ImageView           mBack;

	private TextView            mTitle;

	private Button              mNextButton;

	private EditText            mOldPasswordEditText;
	
	private Dialog              mLoadingDialog;
	
	private ModifyPasswordHandler mHandler = new ModifyPasswordHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		findViewById();
		mReceiver = new Receiver();
		// Listens only to local broadcasts with this action; this registration must stay paired
		// with the unregister in onDestroy, or the receiver would outlive the activity.
		IntentFilter intentFilter = new IntentFilter("com.steelnet.change");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next_step:
			String oldPassword = mOldPasswordEditText.getText().toString().trim();
			// Blank input, or no stored user record, sends nothing and shows nothing.
			if (!TextUtils.isEmpty(oldPassword)) {
				RegisterData registerData = SethmouthDBHelper.getInstance(this).selectUserInfo();
				if (registerData != null) {
					mLoadingDialog.show();
					HttpClient httpClient = new HttpClient();
					httpClient.checkPassword(checkCallback, registerData.getId(), oldPassword, Constants.CHECK_PASSWORD);
				}
			}
			break;
		}
	}
	

	@Override
	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.modify_password);
		mNextButton = (Button) findViewById(R.id.next_step);
		mOldPasswordEditText = (EditText) findViewById(R.id.old_password);
		mLoadingDialog = createLoadingDialog(this, "密码校验中...");
		mBack.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}
	
	private class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String receiveString = intent.getStringExtra("receiverString");
			// Any other value of the extra, or a missing one, is ignored.
			if ("finish".equals(receiveString)) {
				finish();
			}
		}
		
	}
	
	private class ModifyPasswordHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast runs before the switch; for CONNECT_ERROR obj is null, and casting null is
			// allowed, so only the success branch dereferences it.
			GetCodeData getCodeData = (GetCodeData)msg.obj;
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case CHECK_SUCCESS:
				if (getCodeData.isSuccess()) {
					Intent intent = new Intent();
					intent.setClass(ModifyPasswordActivity.this, ResetPasswordActivity.class);
					// This screen is not finished here; it stays underneath until the receiver
					// gets "finish" or the user goes back.
					ModifyPasswordActivity.this.startActivity(intent);
				} else {
					Toast.makeText(ModifyPasswordActivity.this, getCodeData.getResult(), Toast.LENGTH_SHORT).show();
				}
				break;
			case CONNECT_ERROR:
				Toast.makeText(ModifyPasswordActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	}
	
	private JobCallback checkCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			// Hands the outcome to mHandler so the dialog and the navigation run on the thread
			// that created the handler.
			Message message = new Message();
			if (job.isSuccess()) {
				message.what = CHECK_SUCCESS;
				message.obj = job.obj;
			} else {
				message.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(message);			
		}
	};

	/**
	 * 在这里进行极光的数据统计
	 */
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
