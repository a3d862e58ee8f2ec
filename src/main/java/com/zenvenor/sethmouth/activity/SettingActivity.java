/*
 * Runs the settings screen: sharing, changing the password, favourites, dialling the support line,
 * the about page, checking for updates and logging out. The logged-in state comes from the user
 * row in SethmouthDBHelper, and it decides which rows are shown and where the favourites row
 * leads. An update check starts in onClick, finishes in jobCallback, and is turned into a Message
 * for SettingHandler, which compares versions and may build the update dialog. That dialog's
 * buttons lead back into onClick. A local broadcast receiver is registered in onCreate and
 * unregistered in onDestroy, and it closes the screen when asked.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.data.Update;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.share.OnekeyShare;

import java.io.File;

public class SettingActivity extends BaseActivity {
	private ImageView mBack, mLine;
	private TextView mTitle, mShare, mModifyPassword, mAbout, mFav,
			mVersionName;
	private Button mLogout;
	private RelativeLayout mTeLayout, mUpdateLayout;
	private Receiver mReceiver;

	/**
	 * Message codes from jobCallback to SettingHandler: 1 when the job failed, 2 when it carries
	 * an Update in obj.
	 */
	private static final int CONNECT_ERROR = 1;
	private static final int GET_VERSTION_SUCCESS = 2;

	/**
	 * Built again for each result that reports a different version; its two TextViews route clicks
	 * to onClick.
	 */
	private Dialog mUpdateDialog;
	private TextView mUpdate, mUnUpdate;

	/**
	 * The last Update received by SettingHandler; the update case in onClick reads its URL, so
	 * that case depends on the handler having run first.
	 */
	private Update update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		findViewById();

		// Registered here and unregistered in onDestroy; the pair must stay balanced or the
		// receiver leaks past the activity.
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter("com.steelnet.change");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

		RegisterData registerData = SethmouthDBHelper.getInstance(this)
				.selectUserInfo();
		// A stored user row with a positive id counts as logged in; otherwise the divider line and
		// the password row are hidden.
		if (registerData != null && registerData.getId() > 0) {
			mLogout.setVisibility(View.VISIBLE);
		} else {
			mLine.setVisibility(View.GONE);
			mModifyPassword.setVisibility(View.GONE);
		}

		// getVersionName declares Exception; on failure the version label keeps its layout text.
		try {
			mVersionName.setText(getVersionName() + "版本");
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			showShare();
			break;
		case R.id.modify_password:
			Intent intent = new Intent();
			intent.setClass(SettingActivity.this,
					ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		// With no stored user row this opens the login screen; with any row it opens the
		// favourites list.
		case R.id.fav:
			RegisterData registerData = SethmouthDBHelper.getInstance(this)
					.selectUserInfo();
			if (registerData == null) {
				Intent intent5 = new Intent();
				intent5.setClass(SettingActivity.this,
						LoginActivity.class);
				startActivity(intent5);
			} else {
				Intent intent5 = new Intent();
				intent5.setClass(SettingActivity.this,
						FavListActivity.class);
				startActivity(intent5);
			}

			break;
		case R.id.tel_layout:
			Intent intent3 = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:400-0000-000"));
			intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent3);
			break;
		case R.id.about:
			Intent intent2 = new Intent();
			intent2.setClass(SettingActivity.this, AboutActivity.class);
			startActivity(intent2);
			break;
		// Starts the asynchronous version check; the result returns through jobCallback and then
		// mHandler.
		case R.id.update_layout:
			HttpClient httpClient = new HttpClient();
			httpClient
					.updateVerstion(jobCallback,
							Constants.UPDATE_VERSIONT);
			break;
		// Deletes the userInfo table, so the next selectUserInfo call in any screen sees no user,
		// and then closes this screen.
		case R.id.logout_button:
			SethmouthDBHelper.getInstance(this).delectTable("userInfo");
			this.finish();
			break;
		// The update and unupdate ids belong only to the dialog built in SettingHandler, so
		// mUpdateDialog and update are already set when these cases run.
		case R.id.update:
			mUpdateDialog.dismiss();
			Intent intent4 = new Intent();
			intent4.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(update.getUrl());
			intent4.setData(content_url);
			startActivity(intent4);
			break;
		case R.id.unupdate:
			mUpdateDialog.dismiss();
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mShare = (TextView) findViewById(R.id.share);
		mModifyPassword = (TextView) findViewById(R.id.modify_password);
		mAbout = (TextView) findViewById(R.id.about);
		mLogout = (Button) findViewById(R.id.logout_button);
		mTeLayout = (RelativeLayout) findViewById(R.id.tel_layout);
		mUpdateLayout = (RelativeLayout) findViewById(R.id.update_layout);

		mLine = (ImageView) findViewById(R.id.line);

		mFav = (TextView) findViewById(R.id.fav);

		mVersionName = (TextView) findViewById(R.id.version_name);

		mTitle.setText(R.string.setting);

		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mModifyPassword.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mTeLayout.setOnClickListener(this);
		mUpdateLayout.setOnClickListener(this);
		mFav.setOnClickListener(this);
	}

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setShareFromQQAuthSupport(false);

		oks.setTitle("示例口腔-您的私人专属牙医 ");

		oks.setTitleUrl("http://app.dental.example");
		// text是分享文本
		oks.setText("示例口腔-您的私人专属牙医 http://app.dental.example");
		// getParent plus getName rebuilds the storage path; for example, a directory of
		// /storage/emulated/0 gives /storage/emulated/0/sethmouth/imagecache/ic_launcher as the
		// image path.
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getParent() + "/" + sdcardDir.getName()
				+ "/sethmouth/imagecache";
		oks.setImagePath(path + "/ic_launcher");
		oks.setUrl("http://app.dental.example");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://app.dental.example");

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and can touch views even when the callback comes from another thread.
	 */
	public class SettingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(SettingActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			case GET_VERSTION_SUCCESS:
				update = (Update) msg.obj;
				// When the server reports no success, nothing is shown.
				if (update.isSuccess()) {
					try {
						// This is a plain string comparison, so any difference shows the dialog; a
						// server reply of 1.2 against an installed 1.3 still prompts.
						if (!update.getVersion().equals(getVersionName())) {
							mUpdateDialog = createUpdateDialog(
									SettingActivity.this,
									update.getVersion() + "版本");
							mUpdate = (TextView) mUpdateDialog
									.findViewById(R.id.update);
							mUnUpdate = (TextView) mUpdateDialog
									.findViewById(R.id.unupdate);
							mUnUpdate.setOnClickListener(SettingActivity.this);
							mUpdate.setOnClickListener(SettingActivity.this);
							mUpdateDialog.show();
						} else {
							Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT)
									.show();
						}

					} catch (Exception e) {

					}
				}
				break;
			}
		}

	}

	private SettingHandler mHandler = new SettingHandler();

	/**
	 * Turns the job result into a message: success passes job.obj through, and SettingHandler
	 * casts it to Update.
	 */
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = GET_VERSTION_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	/**
	 * It expects extras holding receiverString; only the value finish closes the screen, and other
	 * values are ignored.
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			String string = b.getString("receiverString");
			if ("finish".equals(string)) {
				finish();
			}
		}

	}

	/**
	 * Reads versionName from the PackageManager entry for this app's own package; a lookup failure
	 * is thrown to the caller.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Inflates the update layout and puts msg in its content text; the dialog can be cancelled
	 * with the back key, and the caller wires the buttons.
	 */
	public Dialog createUpdateDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.update_version, null);
		TextView tipTextView = (TextView) v.findViewById(R.id.content);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle); // 创建自定义样式dialog
		loadingDialog.setCancelable(true); // 可以用“返回键”取消
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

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
