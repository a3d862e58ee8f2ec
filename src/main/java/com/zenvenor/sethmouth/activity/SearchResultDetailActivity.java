/*
 * Loads one content item by the int "id" extra, shows its HTML in a WebView and lets the user
 * share a link to it. onCreate shows the loading dialog and requests the content. jobCallback
 * turns the job outcome into a Message. OnlineActivitiesDetailHandler then dismisses the dialog
 * and renders the content. activitiesInfoData stays null until a response arrives, so sharing
 * before then sends no title or link.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.ActivitiesInfoData;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.share.OnekeyShare;

import java.io.File;

public class SearchResultDetailActivity extends BaseActivity {
	private static final int CONNECT_ERROR = 1;
	private static final int GET_CONTENT_SUCCESS = 2;
	private WebView mWebView;
	private TextView mTitle;
	private TextView mShare;
	private Dialog mLoadingDialog;
	private ActivitiesInfoData activitiesInfoData;
	private OnlineActivitiesDetailHandler mHandler = new OnlineActivitiesDetailHandler();
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = GET_CONTENT_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};
	private ImageView mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_activities_detail);
		findViewById();
		// Bundle.getInt returns 0 when no "id" extra exists; SearchResultActivity puts the item id
		// here.
		int id = this.getIntent().getExtras().getInt("id");
		mLoadingDialog.show();
		HttpClient httpClient = new HttpClient();
		String url = Constants.TOOTH_INFO;
		httpClient.activitiesInfo(jobCallback, id, url);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right:
			showShare();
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
		mWebView = (WebView) findViewById(R.id.webView1);
		mShare = (TextView) findViewById(R.id.top_right);
		mShare.setText(R.string.share);
		mLoadingDialog = createLoadingDialog(this, "正在努力加载...");
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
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
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setShareFromQQAuthSupport(false);
		if(activitiesInfoData != null){
			oks.setTitle(activitiesInfoData.getTitle());
		}
		File sdcardDir =Environment.getExternalStorageDirectory();
		// Rebuilds the external storage path from its parent and name, then adds the app's image
		// cache folder; the share image is the ic_launcher file there.
		String path=sdcardDir.getParent()+"/"+sdcardDir.getName()+"/sethmouth/imagecache";
		oks.setImagePath(path+"/ic_launcher");
		if(activitiesInfoData != null){
			// The share link is built from Constants.URL and the same intent id, replacing any url
			// from the response. It then serves as title link, text, target url and site url.
			activitiesInfoData.setUrl(Constants.URL + "/iface/hospitalGuide/toothContent.shtml?id="+this.getIntent().getExtras().getInt("id"));
			oks.setTitleUrl(activitiesInfoData.getUrl());
			oks.setText(activitiesInfoData.getUrl());
			oks.setUrl(activitiesInfoData.getUrl());
		oks.setSiteUrl(activitiesInfoData.getUrl());
		}
		oks.setSite(getString(R.string.app_name));
		oks.show(this);
	}
	private class OnlineActivitiesDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(SearchResultDetailActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			case GET_CONTENT_SUCCESS:
				activitiesInfoData = (ActivitiesInfoData) msg.obj;
				// Only a response flagged successful is rendered; otherwise the page stays blank
				// and no message is shown.
				if(activitiesInfoData.isSuccess()){
					// A null base URL loads the HTML string directly as UTF-8 text; JavaScript and
					// the chrome client are then set on the same WebView.
					mWebView.loadDataWithBaseURL(null, activitiesInfoData.getContent(), "text/html", "utf-8", null);
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.setWebChromeClient(new WebChromeClient());
				}
				break;
			default:
				break;
			}
		}

	}
}
