/*
 * Lets a user request a password reset for a phone number. The commit button checks the number is
 * non-empty and passes Tool.isMobileNO before calling HttpClient.getPassword. jobCallback turns
 * the result into a Message for ForgetPasswordHandler, which shows a success dialog or the
 * server's message. Confirming the dialog closes the screen. onResume and onPause report page
 * visits to JPush.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.util.Tool;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {
	private ImageView mBack;
	private TextView mTitle;
	private Button mCommit;
	private TextView mOk;

	/**
	 * Built once in findViewById, so its OK button can be wired before it is shown.
	 */
	private Dialog mSuccessDialog;
	private EditText mEditText;

	private ForgetPasswordHandler mHandler = new ForgetPasswordHandler();
	/**
	 * 连接失败
	 */
	private static final int CONNECT_ERROR = 1;
	/**
	 * 成功
	 */
	private static final int SUCCESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.commit:// 提交
			String phone = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else {
				// An empty number and a badly formed one get different toasts, and neither sends a
				// request.
				if (!Tool.isMobileNO(phone)) {
					Toast.makeText(this, "手机号码不存在", Toast.LENGTH_SHORT).show();
				} else {
					HttpClient httpClient = new HttpClient();
					// No loading dialog is shown, so the screen stays usable while the request
					// runs.
					httpClient.getPassword(jobCallback, phone,Constants.FORGET_PASSWORD);
				}
			}
			break;
		case R.id.ok://提交成功后确认按钮
			mSuccessDialog.dismiss();
			finish();
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();

		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.forget_password);

		// The OK button is looked up inside the dialog's own view, and its clicks reach this
		// activity's onClick.
		mSuccessDialog = createSuccessDialog(this);
		mOk = (TextView) mSuccessDialog.findViewById(R.id.ok);
		mCommit = (Button) findViewById(R.id.commit);
		mEditText = (EditText) findViewById(R.id.editText1);
		mBack.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mCommit.setOnClickListener(this);
	}
	/**
	 * 提交成功提示框
	 * @param context
	 * @return
	 */
	public Dialog createSuccessDialog(Context context) {

		View v = LayoutInflater.from(context).inflate(
				R.layout.forget_password_success, null);

		// Cancelable, so back dismisses the dialog without finishing the activity; only OK does
		// both.
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(v);

		return loadingDialog;
	}

	private class ForgetPasswordHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(ForgetPasswordActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				GetCodeData getCodeData = (GetCodeData) msg.obj;
				// Both outcomes arrive as SUCCESS. The GetCodeData flag decides between the dialog
				// and a toast showing getResult().
				if (getCodeData.isSuccess()) {
					mSuccessDialog.show();
				} else {
					Toast.makeText(ForgetPasswordActivity.this,
							getCodeData.getResult(), Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	}

	// 请求回调方法
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob baseJob) {
			Message msg = new Message();
			if (baseJob.isSuccess()) {
				msg.what = SUCCESS;
				msg.obj = baseJob.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);

		}

	};
	/**
	 * 极光推送 统计页面停留时长
	 */
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so JPush can measure how long the page stays open.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
