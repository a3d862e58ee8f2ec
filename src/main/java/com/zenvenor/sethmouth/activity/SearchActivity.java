/*
 * Search screen. On creation it fetches hot-search tips and shows each one as a tappable label. A
 * typed keyword or a tapped tip starts a search, and the result is handed to the result screen.
 * Both network requests report through JobCallback objects that only pack the job outcome into a
 * Message. DentalClickHandler receives those messages, dismisses the loading dialog and does all
 * view work. The keywords field is shared: each search sets it, and the handler reads it back to
 * stamp the result with the searched term.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity {
	/**
	 * Message codes that the callbacks send and DentalClickHandler switches on. They stay distinct
	 * and nonzero because a Message whose code is never set has what 0 and must fall to the
	 * default case.
	 */
	private static final int CONNECT_ERROR = 1;
	private static final int SEARCH_SUCCESS = 2;
	private static final int GET_TIPS_SUCCESS = 3;
	private ImageView mSearch;
	private EditText mKeyWords;
	private ListView mListView;
	private LineBreakLayout mBreakLayout;
	private Dialog mLoadingDialog;
	private String keywords;
	/**
	 * Created with the activity, so it handles messages on the thread that builds the activity;
	 * the callbacks post here instead of touching views themselves.
	 */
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
	 * On failure the message keeps what 0, so the handler only dismisses the loading dialog and
	 * shows no error for the tips request.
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
		setContentView(R.layout.search);
		findViewById();
		HttpClient httpClient = new HttpClient();
		Map<String, String> params = new HashMap<String, String>();
		params.put("kind", "hotSearch");
		String url = Constants.GET_TIPS;
		// No loading dialog is shown for this request; the tips fill mBreakLayout whenever the
		// response arrives.
		httpClient.getTips(getTipsCallback, params, url);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.search:
			// Kept in the field rather than a local so the handler can attach this term to the
			// SearchResult it later receives.
			keywords = mKeyWords.getText().toString().trim();
			if (!TextUtils.isEmpty(keywords)) {
				mLoadingDialog.show();
				HttpClient httpClient = new HttpClient();
				String url = Constants.SEARCH;
				// Typed searches pass "2" as the third argument, while tip taps in the handler
				// pass "1".
				httpClient.toolthSearch(searchCallback, keywords, "2", url);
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
		mSearch = (ImageView) findViewById(R.id.search);
		mListView = (ListView) findViewById(R.id.listView1);
		mBreakLayout = (LineBreakLayout) findViewById(R.id.layout_group);
		mKeyWords = (EditText) findViewById(R.id.keywords_edit);
		// The dialog is built here, so findViewById must run before any request; onClick and the
		// handler both use mLoadingDialog.
		mLoadingDialog = createLoadingDialog(this, "搜索中...");
		mSearch.setOnClickListener(this);
	}
	/**
	 * Set by the first back press and cleared by a timer 3000 ms later; a second press while it is
	 * true finishes the activity. Example: presses at 0 ms and 2000 ms exit, but presses at 0 ms
	 * and 3500 ms only show the toast twice.
	 */
	private boolean isfinish = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isfinish) {
				finish();
			} else {
				isfinish = true;
				Toast.makeText(getApplicationContext(), "再次点击返回键将退出应用", Toast.LENGTH_SHORT).show();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						isfinish = false;
					}
				};
				Timer timer = new Timer();
				timer.schedule(tt, 3000);
			}
		}
		return false;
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
			// Dismissed for every message, including the tips response, which never showed it.
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(SearchActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			case SEARCH_SUCCESS:
				SearchResult searchResult = (SearchResult) msg.obj;
				if(searchResult != null){
					mKeyWords.setText("");
					searchResult.setKeyword(keywords);
					Intent intent = new Intent();
					intent.putExtra("obj", searchResult);
					intent.setClass(SearchActivity.this,
							SearchResultActivity.class);
					SearchActivity.this.startActivity(intent);
				}
				break;
			case GET_TIPS_SUCCESS:
				Tips tips = (Tips) msg.obj;
				// Each tip becomes a new TextView appended to mBreakLayout in list order, styled
				// in code rather than from a layout.
				if (tips != null && tips.getList().size()>0) {
					for (int i = 0; i < tips.getList().size(); i++) {
						final TextView textView = new TextView(SearchActivity.this);
						final Tips.TipsData tipsData = tips.getList().get(i);
						textView.setText(tipsData.getDetail());
						textView.setPadding(15, 15, 15, 15);
						textView.setTextSize(14);
						textView.setTextColor(getResources().getColor(R.color.disable_text_color));
						mBreakLayout.addView(textView);
						textView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								keywords = textView.getText().toString();
								// Tips with rid 4 or 5 open MedicalGuideActivity with that rid
								// instead of searching. Any other rid runs a search using the tip
								// text as the keyword, so the result is stamped with that text.
								if(tipsData.getRid()==4 || tipsData.getRid()==5){
									Intent intent = new Intent();
									intent.putExtra("rid", tipsData.getRid());
									intent.setClass(SearchActivity.this,
											MedicalGuideActivity.class);
									SearchActivity.this.startActivity(intent);
								}else{
									mLoadingDialog.show();
									HttpClient httpClient = new HttpClient();
									String url = Constants.SEARCH;
									httpClient.toolthSearch(searchCallback, keywords, "1", url);
								}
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
