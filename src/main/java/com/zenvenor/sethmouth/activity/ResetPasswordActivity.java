/*
 * Sets a new password for the locally stored user. Commit validates the two entries, reads the
 * saved user record for its id and calls modifyPassword. The reply comes back through
 * checkCallback as a Message for ModifyPasswordHandler, which on success broadcasts "finish" and
 * shows a confirmation dialog whose sure view closes the activity.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.zenvenor.sethmouth.util.Tool;

public class ResetPasswordActivity extends BaseActivity {
	
	/**
	 * Message.what codes shared by checkCallback and ModifyPasswordHandler.
	 */
	private static final int CHECK_SUCCESS = 0X02;

	private static final int CONNECT_ERROR = 0X01;

	/** 顶部（标题） */
	private TextView mTitle;

	private EditText mNewPassword;

	private EditText mNewPasswordAgin;

	private Button mCommit;

	/** 顶部（返回）按钮 */
	private ImageView mBack;

	private ImageView mBackHome;

	private ModifyPasswordHandler mHandler = new ModifyPasswordHandler();

	private Dialog mLoadingDialog;

	private Dialog mSuccessDialog;
	private TextView mSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		// Broadcasts the same "finish" action as a successful change, then closes this screen.
		case R.id.top_right_img:
			Intent intent = new Intent();
			intent.setAction("com.steelnet.change");
			intent.putExtra("receiverString", "finish");
			LocalBroadcastManager.getInstance(ResetPasswordActivity.this).sendBroadcast(intent);
			this.finish();
			break;

		case R.id.commit:
			String newpassword = mNewPassword.getText().toString().trim();
			String newpasswordAgin = mNewPasswordAgin.getText().toString()
					.trim();

			// Each check toasts and breaks on failure, so only the first problem is reported.
			if (TextUtils.isEmpty(newpassword)) {
				Toast.makeText(this, R.string.please_input_password,
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (!Tool.isPasword(newpassword)) {
				Toast.makeText(this, R.string.password_input_error,
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (TextUtils.isEmpty(newpasswordAgin)) {
				Toast.makeText(this, R.string.please_input_password_agin,
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (!newpassword.equals(newpasswordAgin)) {
				Toast.makeText(this, R.string.password_input_diffrent,
						Toast.LENGTH_SHORT).show();
				break;
			}

			RegisterData data = SethmouthDBHelper.getInstance(
					ResetPasswordActivity.this).selectUserInfo();

			// With no saved user nothing is sent, and no message or dialog is shown.
			if (data != null) {
				mLoadingDialog.show();
				HttpClient httpClient = new HttpClient();
				// newpasswordAgin equals newpassword here, because the check above has already
				// passed.
				httpClient.modifyPassword(checkCallback, data.getId(),
						newpasswordAgin, Constants.MODIFY_PASSWORD);
			}
			break;

		case R.id.sure:
			finish();
			break;

		default:
			break;
		}
	}

	/*
	 * 初始化界面控件位置
	 */
	@Override
	protected void findViewById() {
		super.findViewById();

		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mBackHome = (ImageView) findViewById(R.id.top_right_img);
		mBackHome.setImageResource(R.drawable.back_home);

		mTitle.setText(R.string.modify_password);

		// 信息修改
		mLoadingDialog = createLoadingDialog(this, "信息修改中...");

		mNewPassword = (EditText) findViewById(R.id.new_password);
		mNewPasswordAgin = (EditText) findViewById(R.id.new_password_agin);

		mCommit = (Button) findViewById(R.id.commit);

		mSuccessDialog = createSuccessDialog(this);
		// sure lives inside the dialog's content, so it can only be looked up after
		// createSuccessDialog has set that content.
		mSure = (TextView) mSuccessDialog.findViewById(R.id.sure);

		/* 添加按钮监听 */
		mBack.setOnClickListener(this);
		mBackHome.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		mSure.setOnClickListener(this);
	}

	private JobCallback checkCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = CHECK_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private class ModifyPasswordHandler extends Handler {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// On CONNECT_ERROR obj is null, so the cast yields null; data is read only in the
			// CHECK_SUCCESS branch.
			GetCodeData data = (GetCodeData) msg.obj;
			
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(ResetPasswordActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case CHECK_SUCCESS:
				if (data.isSuccess()) {
					
					Intent intent = new Intent();
					intent.setAction("com.steelnet.change");
					intent.putExtra("receiverString", "finish");
					// Notifies local receivers on this action, as a successful registration does,
					// before showing the confirmation.
					LocalBroadcastManager.getInstance(ResetPasswordActivity.this).sendBroadcast(intent);
					
					mSuccessDialog.show();
				} else {
					Toast.makeText(ResetPasswordActivity.this,
							data.getResult(), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		};
	}

	/**
	 * 自定义修改成功对话框
	 */
	public Dialog createSuccessDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent because the dialog's setContentView attaches it.
		View v = inflater.inflate(R.layout.modify_password_success, null);// 得到加载view
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);// 创建自定义样式dialog
		// Cancelable, so the back key dismisses the dialog without finishing the activity; only
		// sure finishes it.
		loadingDialog.setCancelable(true);

		loadingDialog.setContentView(v);// 设置布局
		return loadingDialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
