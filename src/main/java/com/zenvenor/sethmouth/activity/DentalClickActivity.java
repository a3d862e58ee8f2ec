/*
 * Offers dental-knowledge search two ways: a typed keyword, or a tap on one of the popular tags
 * fetched when the screen opens. Both network callbacks turn the job outcome into a Message for
 * DentalClickHandler. The handler dismisses the loading dialog, then opens SearchResultActivity,
 * builds the tag views or shows a connection error. The keywords field carries the term from
 * request to reply, where it is stamped onto the result.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.SearchResult;
import com.zenvenor.sethmouth.data.Tips;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.myview.LineBreakLayout;

import java.util.HashMap;

/**
 * @ClassName: DentalClickActivity
 * @Description: 牙科点击，热门标签和牙科知识搜索
 */
public class DentalClickActivity extends BaseActivity {
	/**
	 * Message codes; a failed tips request sends none of them, so its message has what 0.
	 */
	private static final int CONNECT_ERROR = 1;
	private static final int SEARCH_SUCCESS = 2;
	private static final int GET_TIPS_SUCCESS = 3;
	private ImageView mBack;
	private TextView mTitle;
	private ImageView mSearch;
	private EditText mKeyWords;
	private ListView mListView;
	private LineBreakLayout mBreakLayout;
	private Dialog mLoadingDialog;
	/**
	 * Last searched term, set just before each search request and read when its result arrives.
	 */
	private String keywords;
	private DentalClickHandler mHandler = new DentalClickHandler();
	private JobCallback searchCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = SEARCH_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Unlike searchCallback, a failure leaves msg.what at 0, so the handler only dismisses the
	 * dialog and shows no error.
	 */
	private JobCallback getTipsCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = GET_TIPS_SUCCESS;
				msg.obj = job.obj;
			}
			mHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dental_click);
		findViewById();
		HttpClient httpClient = new HttpClient();
		// The tips request is sent with an empty parameter map; the tags appear only when its
		// reply arrives.
		httpClient.getTips(getTipsCallback, new HashMap<String, String>(),
				Constants.GET_TIPS2);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			// Trimmed, so input of only spaces counts as empty and shows the prompt instead of
			// sending a request.
			keywords = mKeyWords.getText().toString().trim();
			if (!TextUtils.isEmpty(keywords)) {
				mLoadingDialog.show();
				HttpClient httpClient = new HttpClient();
				// Typed searches send "2" as the second argument; tag taps send "1".
				httpClient.toolthSearch(searchCallback, keywords, "2", Constants.TOOTH_SEARCH);
			} else {
				Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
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
		mSearch = (ImageView) findViewById(R.id.search);
		mListView = (ListView) findViewById(R.id.listView1);
		mBreakLayout = (LineBreakLayout) findViewById(R.id.layout_group);
		mKeyWords = (EditText) findViewById(R.id.keywords_edit);
		mLoadingDialog = createLoadingDialog(this, "搜索中...");
		mTitle.setText(R.string.dental_click);
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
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
	private class DentalClickHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for every message, so both a result and an error end the loading state.
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(DentalClickActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			case SEARCH_SUCCESS:
				SearchResult searchResult = (SearchResult) msg.obj;
				// On a non-null result the input is cleared and the keyword stored on the result
				// before it goes to SearchResultActivity under "obj".
				if(searchResult != null){
					mKeyWords.setText("");
					searchResult.setKeyword(keywords);
					Intent intent = new Intent();
					intent.putExtra("obj", searchResult);
					intent.setClass(DentalClickActivity.this,
							SearchResultActivity.class);
					DentalClickActivity.this.startActivity(intent);
				}
				break;
			case GET_TIPS_SUCCESS:
				Tips tips = (Tips) msg.obj;
				// Each tip becomes a clickable TextView added to the wrapping layout; an empty
				// tips list adds nothing.
				if (tips != null && tips.getList().size()>0) {
					for (int i = 0; i < tips.getList().size(); i++) {
						final TextView textView = new TextView(DentalClickActivity.this);
						textView.setText(tips.getList().get(i).getDetail());
						// Padding is in pixels and text size in sp, as these setters take them.
						textView.setPadding(15, 15, 15, 15);
						textView.setTextSize(14);
						textView.setTextColor(getResources().getColor(R.color.disable_text_color));
						mBreakLayout.addView(textView);
						// The final textView lets each listener search for its own tag's text; it
						// shows the loading dialog itself, since no typed input is checked.
						textView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								keywords = textView.getText().toString();
								mLoadingDialog.show();
								HttpClient httpClient = new HttpClient();
								httpClient.toolthSearch(searchCallback, keywords, "1", Constants.TOOTH_SEARCH);
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}

	}

}
