/*
 * Shows the detail page for one item fetched by its id. onCreate reads the int extra "id", shows
 * the loading dialog and asks HttpClient for the item with Constants.FRONT_INFO. jobCallback wraps
 * the result in a Message for mHandler, which dismisses the dialog and either renders the returned
 * HTML in the WebView or toasts a connection error. The returned ActivitiesInfoData is kept in a
 * field so showShare can fill in the share title and links. The two nested clients log page
 * events, reveal the WebView when a page finishes and host full-screen video views.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

public class FrontDetailActivity extends BaseActivity {
	private ImageView mBack;
	private TextView mTitle;
	private WebView mWebView;
	private Dialog mLoadingDialog;
	/**
	 * Created with the no-argument Handler constructor during field initialisation, so it binds to
	 * the Looper of the thread building the activity, and handleMessage runs there.
	 */
	private OnlineActivitiesDetailHandler mHandler = new OnlineActivitiesDetailHandler();
	/**
	 * Message codes written by jobCallback and read by OnlineActivitiesDetailHandler; the two must
	 * agree.
	 */
	private static final int CONNECT_ERROR = 1;
	private static final int GET_CONTENT_SUCCESS = 2;
	/**
	 * Stays null until a response arrives; showShare checks for null and omits the title and links
	 * in that case.
	 */
	private ActivitiesInfoData activitiesInfoData;
	private TextView mShareTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_activities_detail);
		findViewById();
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the launching intent has no "id" key, and that 0 is then sent as
		// the id.
		int id = bundle.getInt("id");
		// Dismissed in handleMessage on both success and error, so every request must end with
		// exactly one message.
		mLoadingDialog.show();
		HttpClient httpClient = new HttpClient();
		httpClient.activitiesInfo(jobCallback,id,Constants.FRONT_INFO);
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
		mBack = (ImageView)findViewById(R.id.back);
		mTitle = (TextView)findViewById(R.id.title);
		mWebView = (WebView)findViewById(R.id.webView1);
		mTitle.setText(R.string.dental_frontier);
		mShareTextView = (TextView)findViewById(R.id.top_right);
		mShareTextView.setText(R.string.share);
		mLoadingDialog = createLoadingDialog(this, "正在努力加载...");
		mBack.setOnClickListener(this);
		mShareTextView.setOnClickListener(this);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setPluginsEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // This client is replaced by a plain WebChromeClient when content loads, so its video
        // callbacks apply only until then.
        xwebchromeclient = new xWebChromeClient();
        mWebView.setWebChromeClient(xwebchromeclient);
        mWebView.setWebViewClient(new xWebViewClientent());
	}
	
	private class OnlineActivitiesDetailHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case GET_CONTENT_SUCCESS:
				// For this code, job.obj must be an ActivitiesInfoData, because jobCallback passes
				// it through unchanged.
				activitiesInfoData = (ActivitiesInfoData) msg.obj;
				System.out.println("url:"+activitiesInfoData.getUrl());
				// When the server reports failure nothing is rendered and no toast is shown; the
				// dialog is already gone.
				if (activitiesInfoData.isSuccess()) {
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.setWebChromeClient(new WebChromeClient());
					// The page is built from the HTML string in getContent; getUrl is used only
					// for logging and sharing.
					mWebView.loadDataWithBaseURL(null, activitiesInfoData.getContent(),"text/html", "utf-8", null);
				}
				break;
			case CONNECT_ERROR:
				Toast.makeText(FrontDetailActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			// The result is handed to mHandler rather than touching views here, so all UI work
			// happens on the handler's thread.
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = GET_CONTENT_SUCCESS;
				msg.obj = job.obj;
			}else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	
	private xWebChromeClient xwebchromeclient;
	/**
	 * Non-null while a custom video view is attached to mWebView.
	 */
	private View xCustomView;
	private CustomViewCallback xCustomViewCallback;
	
	// webview client
	public class xWebViewClientent extends WebViewClient {

		

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("webviewtest", "shouldOverrideUrlLoading: " + url);
			// Returning false lets the WebView load every URL itself instead of handing it to
			// another app.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.i("onPageStarted", "错误");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i("onPageStarted", "onPage               Started" + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("onPageFinished", "onPageFinished>>>>>>" + url);
			mWebView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

	}

	// chromeclient
	public class xWebChromeClient extends WebChromeClient {
		private Bitmap xdefaltvideo;
		private View xprogressvideo;

		@Override
		public void onShowCustomView(View view,
				CustomViewCallback customViewCallback) {
			FrontDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Only one custom view is kept; a second request is refused at once through its own
			// callback.
			if (xCustomView != null) {
				customViewCallback.onCustomViewHidden();
			} else {
				mWebView.addView(view);
				xCustomView = view;
				xCustomViewCallback = customViewCallback;
				
			}
		}

		@Override
		public void onHideCustomView() {
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded on first request and then reused from the cached field.
			if (xdefaltvideo == null) {
				xdefaltvideo = BitmapFactory.decodeResource(
						getResources(), R.drawable.ic_launcher);
			}
			return xdefaltvideo;
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once and then returned again on later calls.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater
						.from(FrontDetailActivity.this);
				xprogressvideo = inflater.inflate(
						R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
		}
	}

	private void showShare() {
		// The SDK is initialised before OnekeyShare is built on each share.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		
		oks.setShareFromQQAuthSupport(false);
		
		// title标题
		if (activitiesInfoData != null) {
			oks.setTitle(activitiesInfoData.getTitle());
		}
		
		//分享图片路径
		File sdcardDir = Environment.getExternalStorageDirectory();     
		// For example, if the storage directory is /storage/emulated/0, its parent
		// /storage/emulated plus "/0" plus the suffix gives
		// /storage/emulated/0/sethmouth/imagecache.
		String path = sdcardDir.getParent()+"/"+sdcardDir.getName()+"/sethmouth/imagecache";
		
		oks.setImagePath(path+"/ic_launcher");
		
		// The same URL fills the title link, the text, the share link and the site address.
		if (activitiesInfoData != null) {
			// titleUrl是标题的网络链接
			oks.setTitleUrl(activitiesInfoData.getUrl());
			// text是分享文本
			oks.setText(activitiesInfoData.getUrl());
			// url是分享链接
			oks.setUrl(activitiesInfoData.getUrl());
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(activitiesInfoData.getUrl());
		}
		
		oks.setSite(getString(R.string.app_name));
		
		// 启动分享GUI
		oks.show(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the JPushInterface.onPause call, so the push library sees each resume and
		// pause.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
