/*
 * Online booking form: the user enters a name, phone, time, question and optional description, and
 * the form is sent to the server. onCreate requests the "toothQuestion" tips list, which fills the
 * question dialog, and prefills name and mobile from the locally stored user. The time comes from
 * a wheel picker in SelectTimePop and is accepted only when it is later than now. Two JobCallbacks
 * turn HTTP results into Messages that one Handler processes on the UI thread. The description
 * field is capped at MAX_COUNT by a TextWatcher that trims text as it is typed.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.GetCodeData;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.data.Tips;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.myview.JudgeDate;
import com.zenvenor.sethmouth.myview.ScreenInfo;
import com.zenvenor.sethmouth.myview.SelectTimePop;
import com.zenvenor.sethmouth.myview.WheelMain;
import com.zenvenor.sethmouth.util.Tool;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: OnlineBookingActivity
 * @Description: 网上预约
 */
public class OnlineBookingActivity extends BaseActivity {

	/**
	 * Message.what codes; a failed tips request sends the default 0 and hits no case.
	 */
	private static final int CONNECT_ERROR = 1;
	private static final int COMMIT_SUCCESS = 2;
	private static final int GET_TIPS_SUCCESS = 3;
	/**
	 * Limit measured with Tool.calculateLength, shown as "n/200" in mTishi.
	 */
	private static int MAX_COUNT = 200;

	private ImageView mBack;
	private TextView mTitle;
	private TextView mPrompt;
	private EditText mDecEditText;
	private TextView mTishi;

	private TextView mSelectTime;
	private SelectTimePop mSelectTimePop;
	private WheelMain wheelMain;

	private TextView mName;
	private TextView mMobile;
	private TextView mQuestion;

	private Button mCommit;

	private Dialog mLoadingDialog;
	private Dialog mQuestionDialog;
	private ListView mQuestionListView;

	private OnlineBookingHandler mHandler = new OnlineBookingHandler();

	/**
	 * 格式：yyyy-MM-dd
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_booking);
		findViewById();
		HttpClient httpClient = new HttpClient();
		Map<String, String> params = new HashMap<String, String>();
		// Asks for the question list; the handler builds the question dialog's adapter from the
		// reply.
		params.put("kind", "toothQuestion");
		httpClient.getTips(getTipsCallback, params,
				Constants.GET_TIPS);

		// Prefill only; the fields stay editable, and with no local user they start blank.
		RegisterData registerData = SethmouthDBHelper.getInstance(this)
				.selectUserInfo();
		if (registerData != null) {
			mName.setText(registerData.getUsername());
			mMobile.setText(registerData.getMobile());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right:
			Intent intent = new Intent();
			intent.setClass(this, PromptActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.commit:
			String name = mName.getText().toString().trim();
			String mobile = mMobile.getText().toString().trim();
			String time = mSelectTime.getText().toString().trim();
			String des = mDecEditText.getText().toString().trim();
			String question = mQuestion.getText().toString().trim();
			// Checked in order: name, phone, time, then question. An empty question matches no
			// branch, so tapping commit does nothing and shows no toast.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(time)) {
				Toast.makeText(this, "请选择预约时间", Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(question)) {
				mLoadingDialog.show();
				RegisterData registerData = SethmouthDBHelper.getInstance(this)
						.selectUserInfo();
				HttpClient httpClient = new HttpClient();
				httpClient.onlineBooking(jobCallback, name, mobile, time,
						question, des, (registerData == null ? 0 : registerData.getId()) + "",
						Constants.BOOKING);
			}
			break;
		case R.id.select_time:
			// Hides the soft keyboard first, so the time popup is not covered by it.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			mSelectTimePop.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			break;
		case R.id.question:
			mQuestionDialog.show();
			break;
		case R.id.select_time_sure:
			// Accepts the picked time only if it is later than now. It compares year, month and
			// day from getTime2() split on "-" as integers, then the hour alone when the day is
			// today.
			Date selectDate = Tool.StringToDate(wheelMain.getTime());
			String time2[] = wheelMain.getTime2().split("-");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time3[] = sdf.format(System.currentTimeMillis()).split("-");
			Date date = new Date(System.currentTimeMillis());
			if (Integer.parseInt(time2[0]) > Integer.parseInt(time3[0])) {
				mSelectTimePop.dismiss();
				mSelectTime.setText(wheelMain.getTime());
			} else if (Integer.parseInt(time2[0]) == Integer.parseInt(time3[0])) {
				if (Integer.parseInt(time2[1]) > Integer.parseInt(time3[1])) {
					mSelectTimePop.dismiss();
					mSelectTime.setText(wheelMain.getTime());
				} else if (Integer.parseInt(time2[1]) == Integer
						.parseInt(time3[1])) {
					if (Integer.parseInt(time2[2]) > Integer
							.parseInt(time3[2])) {
						mSelectTimePop.dismiss();
						mSelectTime.setText(wheelMain.getTime());
					} else if (Integer.parseInt(time2[2]) == Integer
							.parseInt(time3[2])) {
						// Same day needs a strictly later hour and ignores minutes: at 14:50,
						// picking 15:05 is accepted, and picking 14:59 is refused.
						if (selectDate.getHours() > date.getHours()) {
							mSelectTimePop.dismiss();
							mSelectTime.setText(wheelMain.getTime());
						} else {
							Toast.makeText(this, "预约时间大于当前时间",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(this, "预约时间大于当前时间",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "预约时间大于当前时间", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "预约时间大于当前时间", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mPrompt = (TextView) findViewById(R.id.top_right);
		mDecEditText = (EditText) findViewById(R.id.dec);
		mTishi = (TextView) findViewById(R.id.tishi);
		mSelectTime = (TextView) findViewById(R.id.select_time);
		// This activity is passed in for both parameters; onClick handles the select_time_sure id.
		mSelectTimePop = new SelectTimePop(this, this);
		mName = (TextView) findViewById(R.id.name);
		mMobile = (TextView) findViewById(R.id.mobile);
		mCommit = (Button) findViewById(R.id.commit);
		mQuestion = (TextView) findViewById(R.id.question);
		mLoadingDialog = createLoadingDialog(this, "预约中...");
		mQuestionDialog = createQuestionDialog(this);
		mQuestionListView = (ListView) mQuestionDialog
				.findViewById(R.id.listView1);

		// 获取当前时间
		ScreenInfo scrennInfo = new ScreenInfo(this);
		// The wheels live inside the popup's content view, so the popup must be built before this
		// line.
		wheelMain = new WheelMain(mSelectTimePop.getContentView().findViewById(
				R.id.view), true);
		wheelMain.screenheight = scrennInfo.getHeight();
		long time = System.currentTimeMillis();
		final Calendar c = Calendar.getInstance();
		// Whether or not the check passes, c holds the current time, because
		// Calendar.getInstance() already starts at now.
		if (JudgeDate.isDate(time, "yyyy-MM-dd HH:MM")) {
			try {
				c.setTime(new Date(time));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed on unchanged.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hour, minute);

		mDecEditText.addTextChangedListener(mTextWatcher);

		mTitle.setText(R.string.online_booking);
		mPrompt.setText(R.string.prompt);
		mBack.setOnClickListener(this);
		mPrompt.setOnClickListener(this);
		mSelectTime.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		mQuestion.setOnClickListener(this);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The cursor is saved before trimming, because deletions are made just before it.
			editStart = mDecEditText.getSelectionStart();
			editEnd = mDecEditText.getSelectionEnd();

			// Detached while editing, because s.delete would otherwise call afterTextChanged
			// again.
			mDecEditText.removeTextChangedListener(mTextWatcher);

			// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
			while (Tool.calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				// Removes the character before the cursor, one at a time, until the whole text
				// measures within MAX_COUNT. With a selection, the first pass also removes the
				// selected range.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mDecEditText.setSelection(editStart);

			// Reattached only after truncation, so later typing is still limited.
			mDecEditText.addTextChangedListener(mTextWatcher);

			setLeftCount();
		}

	};

	/**
	 * 刷新剩余输入字数
	 */
	private void setLeftCount() {
		mTishi.setText(Long.toString(getInputCount()) + "/" + MAX_COUNT);
	}

	/**
	 * 获取用户输入的描述内容字数
	 * 
	 * @return
	 */
	private long getInputCount() {
		// Measures the trimmed text, while the watcher measures untrimmed text, so leading or
		// trailing spaces count toward the limit but not toward this display.
		return Tool.calculateLength(mDecEditText.getText().toString().trim());
	}

	/**
	 * 得到问题选择对话框
	 * 
	 * @param context
	 * @return
	 */
	public Dialog createQuestionDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.question, null);

		// Cancelable, so back or an outside tap closes it without changing mQuestion.
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	// 获取Tips问题列表
	private JobCallback getTipsCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// On failure no what is set, so the handler only dismisses the loading dialog.
			if (job.isSuccess()) {
				msg.what = GET_TIPS_SUCCESS;
				msg.obj = job.obj;
			}
			mHandler.sendMessage(msg);
		}
	};

	// 预约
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

	private class OnlineBookingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for tips results too; the loading dialog is shown only by commit.
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(OnlineBookingActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case COMMIT_SUCCESS:
				// Any exception from the cast or the result check is caught and ignored, leaving
				// the form open with no message.
				try {
					GetCodeData getCodeData = (GetCodeData) msg.obj;
					if (getCodeData.isSuccess()) {
						// On success the screen closes and the confirmation toast appears over the
						// previous screen.
						finish();
						Toast.makeText(OnlineBookingActivity.this,
								"预约信息已成功提交，稍后客服人员会与您联系确认", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(OnlineBookingActivity.this, "预约失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
				break;
			case GET_TIPS_SUCCESS:
				Tips tips = (Tips) msg.obj;
				// An empty or missing list leaves the question dialog with no adapter, so it opens
				// empty.
				if (tips != null && tips.getList().size() > 0) {
					ListAdapter listAdapter = new ListAdapter(
							OnlineBookingActivity.this, tips.getList());
					mQuestionListView.setAdapter(listAdapter);
				}
				break;
			default:
				break;
			}
		}
	}

	private class ListAdapter extends BaseAdapter {

		private LayoutInflater listContainer;
		private Context context;
		private ArrayList<Tips.TipsData> vector;

		public class ListItemView { // 自定义控件集合
			private TextView title;
		}

		public ListAdapter(Context context, ArrayList<Tips.TipsData> vector) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public Object getItem(int arg0) {
			return vector.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View holder pattern: a new row stores its holder as the tag, and a recycled row gets
			// the holder back from getTag.
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer
						.inflate(R.layout.city_list_item, null);
				listItemView.title = (TextView) convertView
						.findViewById(R.id.item);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			final Tips.TipsData tipsData = vector.get(position);
			listItemView.title.setText(tipsData.getDetail());
			// Set again on every bind, because a recycled row must report the item at its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The chosen tip's text becomes the question sent with the booking.
					mQuestion.setText(tipsData.getDetail());
					mQuestionDialog.dismiss();
				}
			});

			return convertView;
		}
	}

	/**
	 * Activity恢复方法
	 */
	@Override
	protected void onResume() {
		// Reports resume and pause to JPush, the same as the details screen.
		super.onResume();
		JPushInterface.onResume(this);
	}

	/**
	 * Activity暂停方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
