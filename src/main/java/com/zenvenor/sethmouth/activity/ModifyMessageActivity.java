/*
 * Lets the user edit one profile field chosen by the integer "type" extra (1 to 7), sends it to
 * the server and, on success, writes it to the local user record. findViewById reads the type and
 * sets the title and input limits. onClick checks the trimmed text and starts
 * HttpClient.modifyMessage with modifyCallback. The callback turns the job result into a Message
 * for ModifyHandler. The handler dismisses the loading dialog and, for a successful reply, updates
 * SethmouthDBHelper using the shared mType and message fields before finishing.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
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
import com.zenvenor.sethmouth.util.Tool;

public class ModifyMessageActivity extends BaseActivity {

	/**
	 * Message.what codes passed from modifyCallback to ModifyHandler; only a successful job
	 * carries its GetCodeData reply in obj.
	 */
	private static final int   MODIFY_SUCCESS = 2;
	
	private static final int CONNECT_ERROR  = 1;
	
	
	/**
	 * Field selector read from the launching intent; it drives the title, the input limits, the
	 * extra checks in onClick and which local column the handler updates.
	 */
	private int              mType;
	
	private ImageView        mBack;
	
	private TextView         mTitle;

	private TextView         mSure;

	private EditText         mEditText;
	
	private Dialog           mLoadingDialog;
	
	/**
	 * Last submitted trimmed text; the handler writes this value to the database, so it must still
	 * hold the submitted text when the reply arrives.
	 */
	private String 			 message;

	private ModifyHandler    mHandler = new ModifyHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_message);
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right:
			// Empty or whitespace-only input is ignored with no feedback.
			message = mEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(message)) {
				// Only types 5 and 7 get a format check through Tool; every other type is sent as
				// typed.
				if (mType == 5 && !Tool.isEmail(message)) {
					Toast.makeText(this, "邮箱不存在", Toast.LENGTH_SHORT).show();
				} else if (mType == 7 && !Tool.isIDnum(message)) {
					Toast.makeText(this, "请输入正确的身份证后四位", Toast.LENGTH_SHORT).show();
				} else {
					RegisterData registerData = SethmouthDBHelper.getInstance(
							this).selectUserInfo();
					// Without a stored user record no request is sent and no message is shown.
					if (registerData != null) {
						mLoadingDialog.show();
						HttpClient httpClient = new HttpClient();
						httpClient.modifyMessage(modifyCallback, mType,
								registerData.getId(), message,
								Constants.MODIFY_USER_INFO);
					}
				}
			}
			break;
		}
	}
	
	
	@Override
	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView)findViewById(R.id.back);
		mTitle = (TextView)findViewById(R.id.title);
		mSure = (TextView)findViewById(R.id.top_right);
		mSure.setText(R.string.sure);
		// getExtras() must be non-null, so the activity has to be started with extras; a missing
		// "type" key gives 0, which matches no case and leaves the default title and unrestricted
		// input.
		mType = getIntent().getExtras().getInt("type");
		mEditText = (EditText)findViewById(R.id.editText1);
		mLoadingDialog = createLoadingDialog(this, "信息修改中...");
		switch (mType) {
		case 1:
			mTitle.setText("昵称");
			// Caps the nickname at 10 characters; the age case below allows 3 digits, so values up
			// to 999.
			InputFilter[] name1Filters = {new InputFilter.LengthFilter(10)};
			mEditText.setFilters(name1Filters);
			break;
		case 2:
			mTitle.setText("姓名");
			break;
		case 3:
			mTitle.setText("年龄");
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] ageFilters = {new InputFilter.LengthFilter(3)};
			mEditText.setFilters(ageFilters);
			break;
		case 4:
			mTitle.setText("联系电话");
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 5:
			mTitle.setText("邮箱");
			break;
		case 6:
			mTitle.setText("地区");
			break;
		case 7:
			mTitle.setText("身份证后四位");
			break;
		}
		mBack.setOnClickListener(this);
		mSure.setOnClickListener(this);
	}
	
	private class ModifyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every outcome, before the result is examined.
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(ModifyMessageActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case MODIFY_SUCCESS:
				GetCodeData getCodeData = (GetCodeData) msg.obj;
				// When isSuccess is false, the server's getResult text is shown and the screen
				// stays open for another try.
				if (getCodeData.isSuccess()) {
					switch (mType) {
					case 1:
						SethmouthDBHelper.getInstance(ModifyMessageActivity.this).updateNickName(message);
						break;
					case 2:
						SethmouthDBHelper.getInstance(ModifyMessageActivity.this).updateUserName(message);
						break;
					case 3:
						SethmouthDBHelper.getInstance(ModifyMessageActivity.this).updateUserAge(message);
						break;
					case 4:
						SethmouthDBHelper.getInstance(ModifyMessageActivity.this).updateMobile(message);
						break;
					case 5:
						SethmouthDBHelper.getInstance(ModifyMessageActivity.this).updateEmail(message);
						break;
					// Type 6 stores nothing locally but still shows the success toast and
					// finishes.
					case 6:
						break;
					case 7:
						SethmouthDBHelper.getInstance(ModifyMessageActivity.this).updateCardId(message);
						break;
					}
					Toast.makeText(ModifyMessageActivity.this, R.string.modify_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ModifyMessageActivity.this, getCodeData.getResult(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	}
	
	private JobCallback modifyCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			// Routes the job result through mHandler so the dialog and UI work run on the thread
			// that created the handler, the one that built the activity.
			Message message = new Message();
			if (job.isSuccess()) {
				message.what = MODIFY_SUCCESS;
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
