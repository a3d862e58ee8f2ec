/*
 * Shows the sign-up form for one event, whose id arrives in the intent extra id, and prefills it
 * from the stored user row. On commit the fields are checked in order, and then HttpClient.signUp
 * runs with jobCallback, which forwards the result as a Message to SignUpHandler. The handler
 * always dismisses the loading dialog, then shows the success dialog or the server's message.
 * Gender is picked in a SelectGenderPop whose radio ids reach onCheckedChanged. A TextWatcher
 * keeps the description within MAX_COUNT as measured by Tool.calculateLength and updates the
 * counter text.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.zenvenor.sethmouth.myview.SelectGenderPop;
import com.zenvenor.sethmouth.util.Tool;

public class SignUpActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private ImageView mBack;
	private TextView mTitle, mGenderTextView, mDialogTv, mTishi;
	private LinearLayout mGender;
	private EditText mName, mAge, mMobile, mEmail, mDecEditText;
	private Button mCommit;

	private SelectGenderPop mPopupWindow = null;

	private Dialog mDialog, mLoadingDialog;

	/**
	 * Message codes from jobCallback to SignUpHandler: 1 when the job failed, 2 when it carries
	 * GetCodeData.
	 */
	private static final int CONNECT_ERROR = 1;
	private static final int COMMIT_SUCCESS = 2;

	private RadioButton radioButton1, radioButton2;

	/**
	 * The limit is counted in the units Tool.calculateLength returns, not in raw characters.
	 */
	private static int MAX_COUNT = 200;

	private int activitiesId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		findViewById();
		// getInt returns 0 when the id key is absent; the value is sent unchanged with the
		// sign-up.
		Bundle bundle = getIntent().getExtras();
		activitiesId = bundle.getInt("id");

		RegisterData registerData = SethmouthDBHelper.getInstance(this)
				.selectUserInfo();
		if (registerData != null) {
			mName.setText(registerData.getUsername());
			// A sex of 1 shows the female label, and any other value shows the male one; commit
			// maps the label back the same way.
			if (registerData.getSex() == 1) {
				mGenderTextView.setText("女");
			} else {
				mGenderTextView.setText("男");
			}
			mMobile.setText(registerData.getMobile());
			mEmail.setText(registerData.getEmail());
			mAge.setText(registerData.getAge() + "");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commit:
			// The checks run in order: name, gender and age must be non-empty, and the phone must
			// pass either the mobile or the landline check. Email is optional but must be valid if
			// given. The first failure shows a toast and returns before any network call.
			String name = mName.getText().toString().trim();
			String gender = mGenderTextView.getText().toString().trim();
			String age = mAge.getText().toString().trim();
			String mobile = mMobile.getText().toString().trim();
			String email = mEmail.getText().toString().trim();
			String des = mDecEditText.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(gender)) {
				Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(age)) {
				Toast.makeText(this, "请填年龄", Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(this, "请填写您的联系电话", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (!Tool.isMobileNO(mobile) && !Tool.isPhone(mobile)) {
					Toast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			if (!TextUtils.isEmpty(email) && !Tool.isEmail(email)) {
				Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			// The loading dialog appears only after all checks pass, and SignUpHandler dismisses
			// it for either outcome.
			mLoadingDialog.show();
			RegisterData registerData = SethmouthDBHelper.getInstance(this)
					.selectUserInfo();
			// The user id is 0 when no user row is stored.
			int userId = 0;
			if (registerData != null) {
				userId = registerData.getId();
			}
			HttpClient httpClient = new HttpClient();
			// The female label maps to 1; anything else, including the male label, maps to 0.
			int sex = 0;
			if (gender.equals("女")) {
				sex = 1;
			}
			httpClient.signUp(jobCallback, activitiesId, userId, name, sex,
					age, mobile, email, des,
					Constants.SIGNUP);
			break;
		// This TextView is in the success dialog, which cannot be cancelled, so tapping it is the
		// way to close the screen.
		case R.id.ok_textView:
			finish();
			break;
		// The soft keyboard is hidden first so it does not cover the popup, which is placed at
		// offset 0,0.
		case R.id.select_gender:
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			break;
		}
	}

	private class SignUpHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(SignUpActivity.this, R.string.connect_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case COMMIT_SUCCESS:
				GetCodeData getCodeData = (GetCodeData) msg.obj;
				// When the server rejects the request, its result text is shown as a toast.
				if (getCodeData.isSuccess()) {
					mDialog.show();
				} else {
					Toast.makeText(SignUpActivity.this, getCodeData.getResult(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	private SignUpHandler mHandler = new SignUpHandler();

	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = COMMIT_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};

	@Override
	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		// The success dialog is built once here and reused, with its message set on textView2.
		mDialog = createShopingCarDialog(this);

		mDialogTv = (TextView) mDialog.findViewById(R.id.textView2);
		mDialogTv.setText("您已成功加入该活动,\n请您及时参加活动哦！");

		mCommit = (Button) findViewById(R.id.commit);

		mGender = (LinearLayout) findViewById(R.id.select_gender);
		mGenderTextView = (TextView) findViewById(R.id.gender);
		mPopupWindow = new SelectGenderPop(this, this);

		// The radio buttons come from the popup's own content view, not from the activity layout.
		radioButton1 = (RadioButton) mPopupWindow.getContentView()
				.findViewById(R.id.radio0);

		radioButton2 = (RadioButton) mPopupWindow.getContentView()
				.findViewById(R.id.radio1);

		mName = (EditText) findViewById(R.id.name);
		mAge = (EditText) findViewById(R.id.age);
		mMobile = (EditText) findViewById(R.id.mobile);
		mEmail = (EditText) findViewById(R.id.email);

		mLoadingDialog = createLoadingDialog(this, "正在提交数据...");

		mDecEditText = (EditText) findViewById(R.id.dec);

		mTishi = (TextView) findViewById(R.id.tishi);

		mTitle.setText(R.string.signup);
		mBack.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		mGender.setOnClickListener(this);
		mDecEditText.addTextChangedListener(mTextWatcher);
	}

	/**
	 * Builds a dialog that the back key cannot cancel; the ok_textView click goes to onClick,
	 * which finishes the activity.
	 */
	public Dialog createShopingCarDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.signup_success, null);// 得到加载view
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle); // 创建自定义样式dialog
		TextView textView = (TextView) v.findViewById(R.id.ok_textView);
		loadingDialog.setCancelable(false); // 不可用“返回键”取消
		loadingDialog.setContentView(v);// 设置布局
		textView.setOnClickListener(this);
		return loadingDialog;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		switch (id) {
		case R.id.radio0:
			mGenderTextView.setText("男");
			mPopupWindow.dismiss();
			break;
		case R.id.radio1:
			mGenderTextView.setText("女");
			mPopupWindow.dismiss();
			break;
		}
	}

	private void setLeftCount() {
		// The counter shows used against the limit; for example, a description that measures 150
		// reads 150/200.
		mTishi.setText((getInputCount()) + "/" + MAX_COUNT);
	}

	private long getInputCount() {
		return Tool.calculateLength(mDecEditText.getText().toString().trim());
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void afterTextChanged(Editable s) {
			// 先去掉监听器，否则会出现栈溢出
			editStart = mDecEditText.getSelectionStart();
			editEnd = mDecEditText.getSelectionEnd();

			mDecEditText.removeTextChangedListener(mTextWatcher);

			// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
			while (Tool.calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// The cursor is put back where the last kept character ends.
			mDecEditText.setSelection(editStart);

			// 恢复监听器
			mDecEditText.addTextChangedListener(mTextWatcher);

			setLeftCount();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	/**
	 * The JPush onResume and onPause calls are kept paired with the activity lifecycle.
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
