/*
 * Runs a three-page sign-up flow inside one layout. The phone page asks the server for an SMS
 * code. The code page compares the typed code with the one the server returned. The profile page
 * validates the form and submits the registration. Each HttpClient call reports through a
 * JobCallback that wraps the result in a Message for RegisterHandler, so all UI changes run on the
 * main thread. The check boxes act as a step marker (checkBox2 means the code page, checkBox3 the
 * profile page), and a Handler-driven countdown limits how often the code can be re-requested.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.City;
import com.zenvenor.sethmouth.data.GetCodeData;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.data.Tips;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.myview.SelectGenderPop;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

/**
 * Also handles the gender radio buttons: onCheckedChanged maps radio0 and radio1 to mSex.
 */
public class RegisterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/*
	 * 连接不可达标记
	 */
	private static final int CONNECT_ERROR = 0X01;

	/**
	 * Message.what codes for RegisterHandler must stay distinct and nonzero, because
	 * getTipsCallback sends a what of 0 on failure, and that must fall to the default branch.
	 */
	private static final int GET_CODE_SUCCESS = 0X02;

	private static final int GET_CODE_FAIL = 0X03;

	/**
	 * Request code for SelectCityActivity, matched again in onActivityResult.
	 */
	private static final int SELECT_CITY = 0X04;

	private static final int REGISTER_SUCCESS = 0X05;

	private static final int REGISTER_FAIL = 0X06;
	
	private static final int GET_TIPS_SUCCESS = 0X07;
	//验证码获取
	private static final int NUMBER = 60;

	/** 顶部（返回）按钮 */
	private ImageView mBack;

	/** 标题 */
	private TextView mTitle;

	private LinearLayout mGetCodeLayout;
	
	private LinearLayout mEditCodeLayout;
	
	private LinearLayout mEditUserInfoLayout;

	private Button mGetCodeButton;
	
	private Button mNextStepButton;
	
	private CheckBox mCheckBox1;
	
	private CheckBox mCheckBox2;
	
	private CheckBox mCheckBox3;
	
	private EditText mPhone;
	
	private TextView mCodeSendYourPhone;
	
	private TextView refresh_tv;
	
	private EditText mEditCode;
	
	private LinearLayout mSelectCity;
	
	private Button mRegisterButton;
	
	private EditText mName;
	
	private EditText mAge;
	
	private EditText mMobile;
	
	private EditText mNum;
	
	private EditText mPassword;
	
	private EditText mPasswordAgin;
	
	private TextView mTipsTextView;

	private TextView mCity;
	
	private LinearLayout mGenderLayout;
	
	private TextView mGender;
	
	/**
	 * 0 for 男 and 1 for 女, set in onCheckedChanged; it stays 0 if the user never picks a gender.
	 */
	private int mSex;

	private Dialog mLoadingDialog;

	private RegisterHandler mHandler = new RegisterHandler();
	
	/**
	 * Last code response; on success its getResult holds the code the next_step check compares
	 * against, on failure it holds the message shown to the user.
	 */
	private GetCodeData mGetCodeData;
	
	/**
	 * Number captured when get_code_button is pressed; resend reuses it, and register sends it
	 * apart from the typed mobile field.
	 */
	private String phone;
	
	/**
	 * Seconds left before a resend is allowed; a value equal to NUMBER means no countdown is
	 * running.
	 */
	private int countDownTime = NUMBER;
	
	Handler countDownHandler = new Handler();
	
	private SelectGenderPop mPopupWindow = null;
	

	@SuppressLint("HandlerLeak")
	private class RegisterHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// Dismissed for every message, including tips and resend results that never showed it;
			// dismissing a dialog that is not showing has no effect.
			mLoadingDialog.dismiss();

			switch (msg.what) {
			case GET_CODE_SUCCESS:
				mGetCodeData = (GetCodeData)msg.obj;
				if (mGetCodeData.isSuccess()) {
					// A countdown already running (from 重新获取 or an earlier code) goes on alone.
					if (countDownTime == NUMBER) {
						// Skipping the post when a countdown is live keeps two chains of
						// postDelayed from running and counting down twice per second.
						countDownHandler.post(countDownRunnable);
					}
					// Marks step two so the back handling knows to return to the phone page.
					mCheckBox2.setChecked(true);
					mGetCodeLayout.setVisibility(View.GONE);
					mEditCodeLayout.setVisibility(View.VISIBLE);
					mCodeSendYourPhone.setText(getString(R.string.code_send_your_phone, phone));
					Toast.makeText(RegisterActivity.this,
							"验证码短信已发送到您的手机，请注意查收", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegisterActivity.this,
							mGetCodeData.getResult(), Toast.LENGTH_SHORT).show();
				}
				break;
			case REGISTER_SUCCESS:
				RegisterData data = (RegisterData)msg.obj;
				if (data.isSuccess()) {
					Intent intent = new Intent();
					// Tells local receivers listening on this action to finish, then stores the
					// returned user record locally before closing.
					intent.setAction("com.steelnet.change");
					intent.putExtra("receiverString", "finish");
					LocalBroadcastManager.getInstance(RegisterActivity.this).sendBroadcast(intent);
					SethmouthDBHelper.getInstance(RegisterActivity.this).insertUserInfo(data);
					Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT)
					.show();
					RegisterActivity.this.finish();
				} else {
					Toast.makeText(RegisterActivity.this,
							data.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case GET_TIPS_SUCCESS:
				Tips tips = (Tips)msg.obj;
				// Only the first tip's detail is shown; a null or empty list leaves the text
				// unchanged.
				if (null != tips && tips.getList().size() > 0) {
					mTipsTextView.setText(tips.getList().get(0).getDetail());
				}
				
				break;
			// Both network failures share one toast; GET_CODE_FAIL is never sent by the callbacks
			// shown here.
			case CONNECT_ERROR:
			case GET_CODE_FAIL:
				Toast.makeText(RegisterActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	}
	

	/*
	 * 生命周期
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViewById();	
		HttpClient httpClient = new HttpClient();
		Map<String, String> params = new HashMap<String, String>();
		params.put("kind", "registerTip");
		// The tip request runs once per creation, and its reply arrives through getTipsCallback.
		httpClient.getTips(getTipsCallback, params, Constants.GET_TIPS);
	}

	/*
	 * 控件点击响应
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.back:
			// Steps back one page by clearing the highest set check box, and finishes only from
			// the first page; onKeyDown repeats this for the hardware key.
			if( mCheckBox3.isChecked()){
				mCheckBox3.setChecked(false);
				mEditCodeLayout.setVisibility(View.VISIBLE);
				mEditUserInfoLayout.setVisibility(View.GONE);
			}else if(mCheckBox2.isChecked()){
				mCheckBox2.setChecked(false);
				mGetCodeLayout.setVisibility(View.VISIBLE);
				mEditCodeLayout.setVisibility(View.GONE);
			}else{
				finish();
			}
			break;
			
		case R.id.register_button:
			String username = mName.getText().toString().trim();
			String age = mAge.getText().toString().trim();
			String phonenum = mMobile.getText().toString().trim();
			String site = mCity.getText().toString().trim();
			String identity = mNum.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			String passwordAgin = mPasswordAgin.getText().toString().trim();
			// Checks run in order and each failure toasts and breaks, so the user sees one problem
			// at a time and nothing is sent.
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, R.string.please_input_your_name, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			if (TextUtils.isEmpty(phonenum)) {
				Toast.makeText(this, R.string.please_input_mobile, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			if (TextUtils.isEmpty(identity)) {
				Toast.makeText(this, R.string.please_input_your_num, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			if (!Tool.isIDnum(identity)) {
				Toast.makeText(this, "身份证后四位无效", Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.please_input_password, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			if (!Tool.isPasword(password)) {
				Toast.makeText(this, R.string.password_input_error, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			if (TextUtils.isEmpty(passwordAgin)) {
				Toast.makeText(this, R.string.please_input_password_agin, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			if (!password.equals(passwordAgin)) {
				Toast.makeText(this, R.string.password_input_diffrent, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			mLoadingDialog.show();
			HttpClient httpClient = new HttpClient();
			// Sends phone, which is the number the code went to, next to phonenum, which is the
			// typed mobile field; passwordAgin equals password at this point.
			httpClient.register(registerCallback, phone, username, mSex, phonenum, 
					site, identity, passwordAgin, Constants.REGISTER);
			break;
			
		case R.id.get_code_button:
			// Stored before validation, so a rejected number still replaces the previous value of
			// phone.
			phone = mPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, R.string.please_input_your_phonenum, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			if (!Tool.isMobileNO(phone)) {
				Toast.makeText(this, R.string.no_phone_num, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			mLoadingDialog.show();
			HttpClient getCodeHttpClient = new HttpClient();
			getCodeHttpClient.getCode(getCodeCallback, phone, Constants.GET_CODE);
			break;
			
		// Resend is clickable only after a countdown ends. Posting the runnable here drops
		// countDownTime from 60 to 59 at once, so the GET_CODE_SUCCESS that follows sees a value
		// other than NUMBER and does not start a second countdown.
		case R.id.refresh_tv:
			HttpClient getCodeHttpClient1 = new HttpClient();
			getCodeHttpClient1.getCode(getCodeCallback, phone, Constants.GET_CODE);
			countDownHandler.post(countDownRunnable);
			break;
			
		case R.id.next_step_button:
			String code = mEditCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, R.string.please_input_code, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			// The typed code must equal the value the server returned in mGetCodeData, which is
			// set whenever the code page is reached.
			if (!code.equals(mGetCodeData.getResult())) {
				Toast.makeText(this, R.string.code_input_error, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			mCheckBox3.setChecked(true);
			mEditCodeLayout.setVisibility(View.GONE);
			mEditUserInfoLayout.setVisibility(View.VISIBLE);
			break;
			
		case R.id.select_city:
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, SelectCityActivity.class);
			startActivityForResult(intent, SELECT_CITY);
			break;
			
		case R.id.gender_layout:
			// Hides the soft keyboard first so the popup is not covered by it.
			InputMethodManager imm = (InputMethodManager) this.getSystemService( RegisterActivity.this.INPUT_METHOD_SERVICE );
		    imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
			mPopupWindow.showAtLocation(v, // 要依附的控件
					Gravity.NO_GRAVITY, // 要显示的位置
					0, // 相对x轴的偏移量
					0); // 相对y轴的偏移量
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
		
		mGetCodeLayout = (LinearLayout) findViewById(R.id.get_code_layout);
		mEditCodeLayout = (LinearLayout) findViewById(R.id.edit_code_layout);
		mEditUserInfoLayout = (LinearLayout) findViewById(R.id.userinfo_layout);
		
		mGetCodeButton = (Button) findViewById(R.id.get_code_button);
		mNextStepButton = (Button) findViewById(R.id.next_step_button);
		mRegisterButton = (Button) findViewById(R.id.register_button);
		
		mCheckBox1 = (CheckBox) findViewById(R.id.checkBox1);
		mCheckBox2 = (CheckBox) findViewById(R.id.checkBox2);
		mCheckBox3 = (CheckBox) findViewById(R.id.checkBox3);
		
		mPhone = (EditText) findViewById(R.id.phone);
		mCodeSendYourPhone = (TextView) findViewById(R.id.code_send_your_phone);
		refresh_tv = (TextView) findViewById(R.id.refresh_tv);
		mEditCode = (EditText) findViewById(R.id.edit_code);
		mSelectCity = (LinearLayout) findViewById(R.id.select_city);
		mCity = (TextView) findViewById(R.id.city);
		
		mGenderLayout = (LinearLayout) findViewById(R.id.gender_layout);
		mGender = (TextView) findViewById(R.id.gender);
		
		mName = (EditText) findViewById(R.id.name);
		mMobile = (EditText) findViewById(R.id.mobile);
		mNum = (EditText) findViewById(R.id.num);
		mAge = (EditText) findViewById(R.id.age);
		mPassword = (EditText) findViewById(R.id.password);
		mPasswordAgin = (EditText) findViewById(R.id.passwordagin);
		mTipsTextView = (TextView) findViewById(R.id.tips_tv);
		
		mLoadingDialog = createLoadingDialog(this,
				"正在获取验证码...");
		
		mPopupWindow = new SelectGenderPop(this, RegisterActivity.this);

		/* 设置标题 */
		mTitle.setText(R.string.register);

		/* 添加按钮监听 */
		mBack.setOnClickListener(this);
		mGetCodeButton.setOnClickListener(this);
		mNextStepButton.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
		
		refresh_tv.setOnClickListener(this);
		mSelectCity.setOnClickListener(this);
		mGenderLayout.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returns true on every back press so the default handling never closes the activity
			// from a later page.
			if( mCheckBox3.isChecked()){
				mCheckBox3.setChecked(false);
				mEditCodeLayout.setVisibility(View.VISIBLE);
				mEditUserInfoLayout.setVisibility(View.GONE);
			}else if(mCheckBox2.isChecked()){
				mCheckBox2.setChecked(false);
				mGetCodeLayout.setVisibility(View.VISIBLE);
				mEditCodeLayout.setVisibility(View.GONE);
			}else{
				finish();
			}
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // Only resultCode 1 with a City under "city" updates the field; cancellations and other
          // codes leave the chosen city unchanged.
          if(requestCode == SELECT_CITY && resultCode == 1){
              Bundle bundle = data.getExtras();
              City city = (City)bundle.get("city");
              mCity.setText(city.getCity());
          }
    }
	
	private JobCallback getCodeCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// Turns the job result into a Message so that RegisterHandler, created with the
			// activity on the main thread, applies it there.
			if (job.isSuccess()) {
				msg.obj = job.obj;
				msg.what = GET_CODE_SUCCESS;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	private JobCallback registerCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = REGISTER_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	private JobCallback getTipsCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// On failure what stays 0, which RegisterHandler ignores after dismissing the dialog.
			if (job.isSuccess()) {
				msg.what = GET_TIPS_SUCCESS;
				msg.obj = job.obj;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio0:
			mSex = 0;
			mGender.setText("男");
			mPopupWindow.dismiss();
			break;
			
		case R.id.radio1:
			mSex = 1;
			mGender.setText("女");
			mPopupWindow.dismiss();
			break;

		default:
			break;
		}
	}
	
	Runnable countDownRunnable = new Runnable() {

		@Override
		public void run() {
			// Decrements before checking, so starting from 60 the label shows 59 at once and then
			// 58, 57 and so on each second. At the 60th run the value reaches 0, the label
			// switches to reget_code, the view becomes clickable and the value resets to NUMBER.
			countDownTime--;
			if (countDownTime > 0) {
				refresh_tv.setText(getString(R.string.refresh_code1, countDownTime));
				refresh_tv.setClickable(false);
				countDownHandler.postDelayed(this, 1000);
			} else {
				refresh_tv.setText(R.string.reget_code);
				refresh_tv.setClickable(true);
				countDownTime = NUMBER;
			}
		}
	};
	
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
