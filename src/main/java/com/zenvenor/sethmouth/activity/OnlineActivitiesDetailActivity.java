/*
 * Shows the details of one community activity whose id arrives in the launching intent, and offers
 * sign-up and sharing from a pop-up menu. onCreate builds the views, shows a loading dialog and
 * starts an HTTP request; jobCallback wraps the result in a Message, and
 * OnlineActivitiesDetailHandler unpacks it on the UI thread. The handler stores the
 * ActivitiesInfoData, sets the sign-up label and loads the HTML into the WebView. That stored data
 * is then read by onClick and showShare, so sign-up and share only carry activity details once the
 * request has succeeded.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

/**
 * @ClassName: OnlineActivitiesDetailActivity
 * @Description: 社区活动信息详情
 */
public class OnlineActivitiesDetailActivity extends BaseActivity {

	/**
	 * Values for Message.what, set in jobCallback and switched on in the handler.
	 */
	private static final int CONNECT_ERROR = 1;
	private static final int GET_CONTENT_SUCCESS = 2;

	/**
	 * Created during activity construction, so it is bound to the main thread's Looper and
	 * handleMessage runs where views may be touched.
	 */
	private OnlineActivitiesDetailHandler mHandler = new OnlineActivitiesDetailHandler();

	private int id;

	private ImageView mBack;
	private TextView mTitle;
	private TextView mSignUp;
	/**
	 * Copied from the server's isSign() flag; onClick opens SignUpActivity only while it is true.
	 */
	private boolean isSigup;
	private ImageView mMore;
	private WebView mWebView;

	private ActivitiesInfoData activitiesInfoData;

	private Dialog mLoadingDialog;

	private PopupWindow mPopupWindow = null;
	private int mDialgoWidth;
	private RelativeLayout mTitleLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_activities_detail);
		// getExtras() returns null when the intent carries no extras, so callers must always put
		// an int "id".
		id = getIntent().getExtras().getInt("id");
		findViewById();
		// Shown before the request starts and dismissed by the handler on success or error, so
		// exactly one message per request closes it.
		mLoadingDialog.show();
		HttpClient httpClient = new HttpClient();
		httpClient.activitiesInfo(jobCallback, id,
				Constants.ACTIVITIES_INFO);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right_img:
			// Drops the menu below the title bar: x is screen width minus mDialgoWidth minus 20, y
			// is the title layout height plus mBar.
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
					(mScreenWith - mDialgoWidth) - 20, mTitleLayout.getHeight()
							+ mBar);
			break;
		case R.id.pop_signup:
			mPopupWindow.dismiss();
			// Before the details arrive, or when sign-up is closed, this tap only closes the menu.
			if (activitiesInfoData != null && isSigup == true) {
				Intent intent = new Intent();
				intent.putExtra("id", activitiesInfoData.getId());
				intent.setClass(this, SignUpActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.share:
			mPopupWindow.dismiss();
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
		mLoadingDialog = createLoadingDialog(this, "正在努力加载...");

		mTitle.setText(R.string.activities_detail);
		mMore = (ImageView) findViewById(R.id.top_right_img);
		mMore.setImageResource(R.drawable.gengduo);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);

		// The menu view is inflated once here and reused each time the popup is shown.
		View view = getLayoutInflater().inflate(R.layout.more_menu, null,
				false);
		mSignUp = (TextView) view.findViewById(R.id.pop_signup);
		TextView share = (TextView) view.findViewById(R.id.share);
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so the focusable popup can be dismissed by touching outside
		// it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mDialgoWidth = mPopupWindow.getWidth();

		mBack.setOnClickListener(this);
		mSignUp.setOnClickListener(this);
		mMore.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	private void showShare() {
		// The SDK is initialised on every share before OnekeyShare is used.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setShareFromQQAuthSupport(false);

		// Without loaded data the share carries only the image path and site name.
		if (activitiesInfoData != null) {
			oks.setTitle(activitiesInfoData.getTitle());
		}
		File sdcardDir = Environment.getExternalStorageDirectory();
		// getParent() + "/" + getName() rebuilds the external storage path, so the image is read
		// from <storage>/sethmouth/imagecache/ic_launcher.
		String path = sdcardDir.getParent() + "/" + sdcardDir.getName()
				+ "/sethmouth" + "/imagecache";
		oks.setImagePath(path + "/ic_launcher");// 确保SDcard下面存在此张图片

		if (activitiesInfoData != null) {
			oks.setTitleUrl(activitiesInfoData.getUrl());
			// The title and URL are joined with no separator.
			oks.setText(activitiesInfoData.getTitle()
					+ activitiesInfoData.getUrl());
			oks.setUrl(activitiesInfoData.getUrl());

			oks.setSiteUrl(activitiesInfoData.getUrl());
		}

		oks.setSite(getString(R.string.app_name));

		// 启动分享GUI
		oks.show(this);
	}

	// 网络请求返回
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			// Only passes the result to mHandler, so no view work is done inside the job callback.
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

	private class OnlineActivitiesDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first, whatever the message, so the dialog never stays up after a result.
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(OnlineActivitiesDetailActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case GET_CONTENT_SUCCESS:
				activitiesInfoData = (ActivitiesInfoData) msg.obj;
				// When the response reports failure, nothing is shown: the WebView stays empty and
				// isSigup stays false.
				if (activitiesInfoData.isSuccess() == true) {
					isSigup = activitiesInfoData.isSign();
					if (isSigup) {
						mSignUp.setText(R.string.signup);
					} else {
						mSignUp.setText(R.string.signup_over);
					}
					// The content is an HTML string, loaded with a null base URL, so relative
					// links in it have no base to resolve against.
					mWebView.loadDataWithBaseURL(null,
							activitiesInfoData.getContent(), "text/html",
							"utf-8", null);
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
	 * Activity恢复方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// JPush is told about every resume and pause of this screen, matching onPause below.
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
