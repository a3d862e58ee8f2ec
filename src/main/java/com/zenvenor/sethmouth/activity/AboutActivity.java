/*
 * Shows the about page. On create it shows a loading dialog and requests the page from the server.
 * The job callback turns the result into a Message and hands it to a handler. That handler was
 * built on the main thread, so the dialog and WebView are only touched there. A successful result
 * loads the returned HTML into the WebView with JavaScript enabled. The home button broadcasts a
 * finish request locally before closing. Push messaging is told when the screen resumes and
 * pauses.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.AboutUs;
import com.zenvenor.sethmouth.http.HttpClient;

/**
 * 链接网络获取数据，关于我们界面
 *
 */
public class AboutActivity extends BaseActivity {
	private ImageView mBack, mBackHome;
	private WebView mWebView;
	private TextView mTitle;
	/**
	 * Built in onCreate before the request starts, so it exists when the callback fires.
	 */
	private AboutHandler mHandler;
	private Dialog mLoadingDialog;
	/**
	 * Message codes passed from jobCallback to the handler.
	 */
	private static final int CONNECT_ERROR = 1;
	private static final int GET_SUCCESS = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		mHandler = new AboutHandler();
		findViewById();
		// Shown before the request and dismissed by the handler on every reply, whether success or
		// error.
		mLoadingDialog.show();
		HttpClient client = new HttpClient();
		String url = Constants.ABOUT;
		// The reply arrives later through jobCallback rather than as a return value.
		client.aboutUs(jobCallback, url);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right_img:
			Intent intent= new Intent();
			// Sent with the extra value finish to any local receiver registered for this action;
			// this screen then closes as well.
			intent.setAction("com.steelnet.change");
			intent.putExtra("receiverString", "finish");
			LocalBroadcastManager.getInstance(AboutActivity.this).sendBroadcast(intent);
			finish();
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
		mTitle.setText(R.string.about);
		mWebView = (WebView) findViewById(R.id.webView1);
		mLoadingDialog = createLoadingDialog(this, "数据加载中...");
		mBackHome = (ImageView) findViewById(R.id.top_right_img);
		mBackHome.setImageResource(R.drawable.back_home);
		mBack.setOnClickListener(this);
		mBackHome.setOnClickListener(this);
	}
	
	private class AboutHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the switch, so any message code closes it.
			mLoadingDialog.dismiss();
			switch (msg.what) {
				case CONNECT_ERROR:
					Toast.makeText(AboutActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
					break;
				case GET_SUCCESS:
					AboutUs aboutus = (AboutUs) msg.obj;
					// When the server reports failure, nothing is shown beyond the dismissed
					// dialog.
					if(aboutus.isSuccess()){
						String html = aboutus.getResult();
						// A null base URL means relative links in the HTML have no base to resolve
						// against.
						mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
						//启用HTML中的JS代码
						mWebView.getSettings().setJavaScriptEnabled(true);
						mWebView.setWebChromeClient(new WebChromeClient());
					}
					break;
				default:
					break;
			}
		}
		
	}
	
	/**
	 * Runs on whichever thread the job reports on. It only builds a Message and posts it, leaving
	 * all UI work to the handler. job.obj is forwarded only on success.
	 */
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = GET_SUCCESS;
				msg.obj = job.obj;// 获取http返回数据
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		//监测当前应用运行状态
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//监测当前应用运行状态
		JPushInterface.onPause(this);
	}
	
}
