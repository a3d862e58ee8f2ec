/*
 * Handles the login screen. A tap on login trims the account and password, rejects empty values,
 * shows a dialog and calls HttpClient.login. loginCallback turns the result into a Message for
 * LoginHandler. On a successful login it stores the user in SethmouthDBHelper and the username in
 * shared preferences, then hands an XMPP login to XmppRunnable with loginHandler as the receiver.
 * When loginHandler gets code 200 it sends an "available" presence for the account and closes the
 * screen.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.util.Tool;
import com.zenvenor.sethmouth.util.XmppRunnable;
import com.zenvenor.sethmouth.util.XmppUtils;

import org.jivesoftware.smack.packet.Presence;

public class LoginActivity extends BaseActivity {
	private ImageView mBack;
	private TextView mTitle;
	private TextView mForgetPassword;
	private Button mRegister;
	private Button mLogin;
	private EditText mAccount;
	private EditText mPassword;
	private Dialog mLoadingDialog;
	private LoginHandler mHandler = new LoginHandler();
	private static final int CONNECT_ERROR = 1;
	private static final int LOGIN_SUCCESS = 2;
	/**
	 * Held in a field because loginHandler needs it later to set the sender of the presence
	 * packet.
	 */
	private String account;
	private String password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById();
		// Sets the underline flag on the paint, which replaces any other flags on it.
		mForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);        
		mForgetPassword.setTextColor(getResources().getColor(R.color.text_checked_color));
		JPushInterface.getRegistrationID(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.register:
			Intent intent2 = new Intent();
			intent2.setClass(this, RegisterActivity.class);
			startActivity(intent2);
			break;
		case R.id.login:
			// Trimming means a value of only spaces counts as empty; the account is checked first,
			// so at most one toast appears.
			account = mAccount.getText().toString().trim();
			password = mPassword.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				Toast.makeText(this, R.string.please_input_account, Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.please_input_login_password, Toast.LENGTH_SHORT).show();
			}else{
				// The request starts only after both fields pass, and LoginHandler dismisses this
				// dialog on every outcome.
				mLoadingDialog.show();
				HttpClient httpClient = new HttpClient();
				httpClient.login(loginCallback, account, password, Constants.LOGIN);
			}
			
			break;
		case R.id.forget_password:
			Intent intent = new Intent();
			intent.setClass(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mForgetPassword = (TextView)this.findViewById(R.id.forget_password);
		mBack = (ImageView)this.findViewById(R.id.back);
		mTitle = (TextView)this.findViewById(R.id.title);
		mTitle.setText(R.string.login);
		mRegister = (Button)this.findViewById(R.id.register);
		mLogin = (Button)this.findViewById(R.id.login);
		mAccount = (EditText)this.findViewById(R.id.account);
		mPassword = (EditText)this.findViewById(R.id.password);
		mLoadingDialog = createLoadingDialog(this, "登录中...");
		mBack.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mLogin.setOnClickListener(this);
	}
	
	private JobCallback loginCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// Only transport success is decided here; whether the server accepted the credentials
			// is read later from RegisterData.isSuccess.
			if (job.isSuccess()) {
				msg.what = LOGIN_SUCCESS;
				msg.obj = job.obj;
			}else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	
	private class LoginHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case LOGIN_SUCCESS:
				RegisterData registerData = (RegisterData)msg.obj;
				// On rejection, the server's own message is shown and the screen stays open so the
				// user can retry.
				if (registerData.isSuccess()) {
					SethmouthDBHelper.getInstance(LoginActivity.this).insertUserInfo(registerData);
					Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
					Tool.setStringShared(getApplicationContext(), "username", account);
					// The chat login below uses the account and this fixed value, not the password
					// typed on screen.
					Tool.setStringShared(getApplicationContext(), "password", "123456");
					String[] up = {account,"123456"};
					new XmppRunnable(loginHandler, XmppRunnable.LOGIN, up,
							LoginActivity.this.getApplicationContext());
					// Runs right after XmppRunnable is built, so the screen can close before
					// loginHandler gets a reply.
					finish();
				}else {
					Toast.makeText(LoginActivity.this, registerData.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case CONNECT_ERROR:
				Toast.makeText(LoginActivity.this, R.string.connect_error, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
	
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Only code 200 is handled; any other code from XmppRunnable is silently ignored.
			case 200:// 登陆成功
				Toast.makeText(getApplicationContext(),
						R.string.login_success, Toast.LENGTH_SHORT).show();
				Presence presence = new Presence(Presence.Type.available);
				try {
					// Any exception while building or sending the presence is printed and
					// swallowed, so finish still runs.
					presence.setFrom(account);
					XmppUtils.getInstance().getConnection()
							.sendPacket(presence);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// JPushInterface.onResume and onPause are called in pairs, matching the activity's own
		// lifecycle.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
