/*
 * Shows one guide article, whose id arrives as the "id" intent extra, by requesting its detail
 * over HttpClient and filling the layout when the reply arrives. Three JobCallbacks wrap job
 * results in Messages for NewsInfoHandler, which touches the views, so network replies reach the
 * UI only through mHandler. The activity-wide state is newsDetail, which stays null until the
 * first successful reply, and isFav, which chooses between fav() and cancelFav(). Clicks go
 * through onClick to video, photo, related-content and share screens. Favouriting needs a user
 * stored in SethmouthDBHelper; without one, LoginActivity opens instead.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.Atlas;
import com.zenvenor.sethmouth.data.GetCodeData;
import com.zenvenor.sethmouth.data.NewsDetail;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.share.OnekeyShare;
import com.zenvenor.sethmouth.util.Tool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class MedicalGuideDetailActivity extends BaseActivity {
	/**
	 * Message "what" codes shared by the callbacks and NewsInfoHandler; every callback maps a
	 * failed job to CONNECT_ERROR, so all three requests show the same connection-error toast.
	 */
	private static final int FAV_SUCCESS = 2;
	private static final int CANCEL_FAV_SUCCESS = 3;
	private static final int REQUEST_SUCCESS = 1;
	private static final int CONNECT_ERROR = -1;

	private ImageView mBack;
	private TextView mContentTitle;
	private Dialog mLoadingDialog;
	private ImageView mImageView;
	private ImageView mPlay;
	private TextView mTextView;
	private TextView mSourceText;
	private TextView mTime;
	private ImageView mShareTextView;
	private TextView mReadCount;
	private ImageView mRelationArtcleImg1;
	private ImageView mRelationArtcleImg2;
	private TextView mRelationArtcleText1;
	private TextView mRelationArtcleText2;
	private RelativeLayout mVedioLayout;
	private ImageView mVedioImage;
	private RelativeLayout mImgLayout;
	private LinearLayout mRelationArtclesLayout;
	private LinearLayout mRelationImgLayout;
	private LinearLayout mRelationArtclesItemLayout1;
	private LinearLayout mRelationArtclesItemLayout2;
	private ImageView mRelationImgImg1;
	private ImageView mRelationImgImg2;
	private TextView mRelationImgText1;
	private TextView mRelationImgText2;
	private ImageView mFavIcon;
	/**
	 * Mirrors the server's favourite flag: set from the loaded detail, flipped only by a
	 * successful fav or cancel reply, and read by onClick to pick the request.
	 */
	private boolean isFav;

	/**
	 * Created during field initialisation with the no-argument Handler constructor, so it binds to
	 * the looper of the thread building the activity and handles messages there.
	 */
	private NewsInfoHandler mHandler = new NewsInfoHandler();
	private NewsDetail newsDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsinfomation_detail);
		findViewById();
		int id = getIntent().getExtras().getInt("id");
		// Shown before the request starts; NewsInfoHandler dismisses it on every message it
		// handles.
		mLoadingDialog.show();
		HttpClient httpClient = new HttpClient();
		RegisterData registerData = SethmouthDBHelper.getInstance(this)
				.selectUserInfo();
		// With no stored user the request sends user id 0; with one, the server gets the user's id
		// alongside the article id.
		if (registerData == null)
			httpClient.newsDetail(jobCallback, 0, id,
					Constants.EXPO_DETAIL);
		else
			httpClient.newsDetail(jobCallback, registerData.getId(), id,
					Constants.EXPO_DETAIL);
	};

	/**
	 * Absolute image URLs built from the detail's atlas; only the first entry is ever shown on
	 * this screen.
	 */
	private String[] pic = null;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_right_img:
			showShare();

			break;

		case R.id.fav_icon:
			if (isFav)
				cancelFav();
			else
				fav();
			break;

		case R.id.back:
			finish();
			break;

		// The target class and "path" extra are set only when the detail carries a non-empty video
		// path.
		case R.id.play_vedio:
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(newsDetail.getVedioPath())) {
				intent.setClass(getApplicationContext(), VideoPlayActivity.class);
				intent.putExtra("path", newsDetail.getVedioPath());
			}
			startActivity(intent);
			break;

		// Opens the photo pager on the whole NewsDetail at index 0, with source "03" and the
		// current image-favourite flag.
		case R.id.imageView1:
			Intent intent2 = new Intent();
			intent2.setClass(getApplicationContext(),
					ViewPagePhotoActivity.class);
			intent2.putExtra("list", newsDetail);
			intent2.putExtra("tag", "1");
			intent2.putExtra("intro", "");
			intent2.putExtra("index", 0);
			intent2.putExtra("isFav", newsDetail.isImgFav());
			intent2.putExtra("bizId", newsDetail.getId());
			intent2.putExtra("source", "03");
			intent2.putExtra("title", newsDetail.getTitle());
			startActivity(intent2);
			break;

		// The related article's type picks the detail screen: 1 news, 2 natural teeth, 3 this
		// activity again, 4 online activities; any other type leaves the intent without a class.
		// Both items need newsDetail loaded with enough related entries.
		case R.id.relation_artcles_item1_layout:
			Intent intent3 = new Intent();
			intent3.putExtra("id", newsDetail.getRelationArtcles().get(0)
					.getId());
			switch (newsDetail.getRelationArtcles().get(0).getType()) {
			case 1:
				intent3.setClass(this, NewsInformationDetailActivity.class);
				break;

			case 2:
				intent3.setClass(this, NaturalTeethDetailActivity.class);
				break;

			case 3:
				intent3.setClass(this, MedicalGuideDetailActivity.class);
				break;

			case 4:
				intent3.setClass(this, OnlineActivitiesDetailActivity.class);
				break;

			default:
				break;
			}
			startActivity(intent3);
			break;

		case R.id.relation_artcles_item2_layout:
			Intent intent4 = new Intent();
			intent4.putExtra("id", newsDetail.getRelationArtcles().get(1)
					.getId());
			switch (newsDetail.getRelationArtcles().get(1).getType()) {
			case 1:
				intent4.setClass(this, NewsInformationDetailActivity.class);
				break;

			case 2:
				intent4.setClass(this, NaturalTeethDetailActivity.class);
				break;

			case 3:
				intent4.setClass(this, MedicalGuideDetailActivity.class);
				break;

			case 4:
				intent4.setClass(this, OnlineActivitiesDetailActivity.class);
				break;

			default:
				break;
			}
			startActivity(intent4);
			break;

		// Image type maps to a source code out of order: type 2 gives "01", type 1 gives "02",
		// type 3 gives "03". The raw type also goes out as "section", so type 2 sends source "01"
		// and section "2".
		case R.id.relation_img_img1:
			Intent intent5 = new Intent();
			intent5.putExtra("bizId", newsDetail.getRelationImgs().get(0)
					.getId());

			switch (newsDetail.getRelationImgs().get(0).getType()) {
			case 2:
				intent5.putExtra("source", "01");
				break;

			case 1:
				intent5.putExtra("source", "02");
				break;

			case 3:
				intent5.putExtra("source", "03");
				break;

			default:
				break;
			}
			intent5.putExtra("section", newsDetail.getRelationImgs().get(0).getType() + "");
			intent5.putExtra("title", newsDetail.getRelationImgs().get(0).getTitle());
			intent5.setClass(this, ViewPagePhotoActivity2.class);
			startActivity(intent5);
			break;

		// Same mapping as the first related image, read from index 1; this image is made visible
		// only when the list holds two or more entries.
		case R.id.relation_img_img2:
			Intent intent6 = new Intent();
			intent6.putExtra("bizId", newsDetail.getRelationImgs().get(1)
					.getId());
			switch (newsDetail.getRelationImgs().get(1).getType()) {
			case 1:
				intent6.putExtra("source", "02");
				break;

			case 2:
				intent6.putExtra("source", "01");
				break;

			case 3:
				intent6.putExtra("source", "03");
				break;

			default:
				break;
			}
			intent6.putExtra("section", newsDetail.getRelationImgs().get(1).getType() + "");
			intent6.putExtra("title", newsDetail.getRelationImgs().get(1).getTitle());
			intent6.setClass(this, ViewPagePhotoActivity2.class);
			startActivity(intent6);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a favourite request with action 1 and section "3". cancelFav differs only in action 2
	 * and its callback, and both use Constants.SAVE_FAV. If the detail has not loaded yet, nothing
	 * is sent.
	 */
	public void fav() {
		RegisterData registerData = SethmouthDBHelper.getInstance(this)
				.selectUserInfo();
		if (registerData == null) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			if (newsDetail != null) {
				HttpClient httpClient = new HttpClient();
				httpClient.fave(saveFavCallback, 1, registerData.getId(), 1,
						"3", newsDetail.getId(), newsDetail.getTitle(),
						newsDetail.getCover(),
						Constants.SAVE_FAV);
			}
		}
	}

	/**
	 * Removes the favourite; the reply arrives as CANCEL_FAV_SUCCESS or CONNECT_ERROR through
	 * cancleFavCallback.
	 */
	public void cancelFav() {
		RegisterData registerData = SethmouthDBHelper.getInstance(this)
				.selectUserInfo();
		if (registerData == null) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			if (newsDetail != null) {
				HttpClient httpClient = new HttpClient();
				httpClient.fave(cancleFavCallback, 2, registerData.getId(), 1,
						"3", newsDetail.getId(), newsDetail.getTitle(),
						newsDetail.getCover(),
						Constants.SAVE_FAV);
			}
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) this.findViewById(R.id.back);
		mContentTitle = (TextView) findViewById(R.id.title_textView);
		mLoadingDialog = createLoadingDialog(this, "数据加载中...");
		mPlay = (ImageView) findViewById(R.id.play_vedio);
		mVedioLayout = (RelativeLayout) findViewById(R.id.vido_layout);
		mVedioImage = (ImageView) findViewById(R.id.vedio_imageView1);
		mImgLayout = (RelativeLayout) findViewById(R.id.img_layout);
		mTextView = (TextView) findViewById(R.id.textView1);
		mImageView = (ImageView) findViewById(R.id.imageView1);
		mSourceText = (TextView) findViewById(R.id.textView2);
		mTime = (TextView) findViewById(R.id.time_textView);
		mShareTextView = (ImageView) findViewById(R.id.top_right_img);
		mReadCount = (TextView) findViewById(R.id.num_textView);
		mRelationArtcleImg1 = (ImageView) findViewById(R.id.relation_artcle_img1);
		mRelationArtcleImg2 = (ImageView) findViewById(R.id.relation_artcle_img2);
		mRelationArtcleText1 = (TextView) findViewById(R.id.relation_artcle_text1);
		mRelationArtcleText2 = (TextView) findViewById(R.id.relation_artcle_text2);
		mRelationArtclesLayout = (LinearLayout) findViewById(R.id.relation_artcles_layout);
		mRelationImgLayout = (LinearLayout) findViewById(R.id.relation_img_layout);
		mRelationArtclesItemLayout1 = (LinearLayout) findViewById(R.id.relation_artcles_item1_layout);
		mRelationArtclesItemLayout2 = (LinearLayout) findViewById(R.id.relation_artcles_item2_layout);
		mRelationImgImg1 = (ImageView) findViewById(R.id.relation_img_img1);
		mRelationImgImg2 = (ImageView) findViewById(R.id.relation_img_img2);
		mRelationImgText1 = (TextView) findViewById(R.id.relation_img_text1);
		mRelationImgText2 = (TextView) findViewById(R.id.relation_img_text2);
		mFavIcon = (ImageView) findViewById(R.id.fav_icon);

		mBack.setOnClickListener(this);
		mPlay.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		mShareTextView.setOnClickListener(this);

		mRelationArtclesItemLayout1.setOnClickListener(this);
		mRelationArtclesItemLayout2.setOnClickListener(this);

		mRelationImgImg1.setOnClickListener(this);
		mRelationImgImg2.setOnClickListener(this);
		mFavIcon.setOnClickListener(this);
	}

	/**
	 * Runs on the handler's looper thread and is the only place views change after a network
	 * reply.
	 */
	private class NewsInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for every message, including favourite replies that never showed it.
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(MedicalGuideDetailActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_SUCCESS:
				newsDetail = (NewsDetail) msg.obj;
				// A reply marked unsuccessful leaves every view untouched and shows no message.
				if (newsDetail.isSuccess()) {
					isFav = newsDetail.isFav();
					// Only the favourited drawable is set here; otherwise the icon keeps whatever
					// the layout gives it.
					if (newsDetail.isFav())
						mFavIcon.setImageResource(R.drawable.faved);
					mContentTitle.setText(newsDetail.getTitle());
					mSourceText.setText(newsDetail.getContent());
					mReadCount.setText("浏览次数:" + newsDetail.getReadCount());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
					// The update time is parsed as epoch milliseconds and formatted in the default
					// time zone; for example, 86400000 shows as 1970.01.02 in a UTC zone.
					mTime.setText(sdf.format(Long.valueOf(newsDetail.getUpdateTime())));

					if (!TextUtils.isEmpty(newsDetail.getVedioPath())) {
						mVedioLayout.setVisibility(View.VISIBLE);
						// The cover is passed without the Constants.URL prefix used for the other
						// images, and is sized to the screen width less 50.
						Tool.getImageForWith(mVedioImage,
								newsDetail.getCover(), mScreenWith - 50, null);
					}

					Vector<Atlas> vector = newsDetail.getVector();
					if (vector != null && vector.size() > 0) {
						mImgLayout.setVisibility(View.VISIBLE);
						mTextView.setVisibility(View.VISIBLE);
						// Each path gets the base URL prefixed; an atlas of "a.jpg" and "b.jpg"
						// gives two entries, and only the first is drawn below.
						pic = new String[vector.size()];
						for (int i = 0; i < vector.size(); i++) {
							Atlas atlas = vector.get(i);
							pic[i] = Constants.URL + atlas.getPath();
						}
						Tool.getImageForWith(mImageView, pic[0], mScreenWith -50, null);
					}

					if (newsDetail.getRelationArtcles() != null
							&& newsDetail.getRelationArtcles().size() > 0) {
						mRelationArtclesLayout.setVisibility(View.VISIBLE);
						Tool.getImage(
								mRelationArtcleImg1,
								Constants.URL
										+ newsDetail.getRelationArtcles()
												.get(0).getCover(), null);
						mRelationArtcleText1.setText(newsDetail
								.getRelationArtcles().get(0).getTitle());

						// The second item is shown only when at least two related articles exist;
						// entries past the second are ignored.
						if (newsDetail.getRelationArtcles().size() > 1) {
							mRelationArtclesItemLayout2.setVisibility(View.VISIBLE);
							mRelationArtcleImg2.setVisibility(View.VISIBLE);
							Tool.getImage(
									mRelationArtcleImg2,
									Constants.URL
											+ newsDetail.getRelationArtcles()
													.get(1).getCover(), null);
							mRelationArtcleText2.setText(newsDetail
									.getRelationArtcles().get(1).getTitle());
						}
					}

					if (newsDetail.getRelationImgs() != null
							&& newsDetail.getRelationImgs().size() > 0) {
						mRelationImgLayout.setVisibility(View.VISIBLE);
						// Related images are sized to half the screen width so that two can sit
						// side by side.
						Tool.getImageForWith(
								mRelationImgImg1,
								Constants.URL
										+ newsDetail.getRelationImgs().get(0)
												.getCover(), mScreenWith / 2, null);
						mRelationImgText1.setText(newsDetail.getRelationImgs()
								.get(0).getTitle());
						if (newsDetail.getRelationImgs().size() > 1) {
							mRelationImgImg2.setVisibility(View.VISIBLE);
							Tool.getImageForWith(
									mRelationImgImg2,
									Constants.URL
											+ newsDetail.getRelationImgs()
													.get(1).getCover(), mScreenWith / 2, null);
							mRelationImgText2.setText(newsDetail
									.getRelationImgs().get(1).getTitle());
						}
					}
				}
				break;

			case FAV_SUCCESS:
				// Any exception here, such as a failed cast or a null result object, is swallowed,
				// so neither toast appears and isFav is unchanged.
				try {
					GetCodeData getCodeData = (GetCodeData) msg.obj;
					if (getCodeData.isSuccess()) {
						isFav = true;
						mFavIcon.setImageResource(R.drawable.faved);
						Toast.makeText(MedicalGuideDetailActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(MedicalGuideDetailActivity.this,
								"收藏失败", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
				break;

			// On success, isFav is cleared and the icon goes back to the default collection
			// drawable, so the next tap sends a favourite request again.
			case CANCEL_FAV_SUCCESS:
				try {
					GetCodeData getCodeData = (GetCodeData) msg.obj;
					if (getCodeData.isSuccess()) {
						isFav = false;
						mFavIcon.setImageResource(R.drawable.dock_collection);
						Toast.makeText(MedicalGuideDetailActivity.this, "取消收藏成功",
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(MedicalGuideDetailActivity.this,
								"取消收藏失败", Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Turns the favourite job's outcome into a message; only a successful job passes its result
	 * object on.
	 */
	private JobCallback saveFavCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob aJob) {
			Message msg = new Message();
			if (aJob.isSuccess()) {
				msg.what = FAV_SUCCESS;
				msg.obj = aJob.obj;
			} else
				msg.what = CONNECT_ERROR;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Same shape as saveFavCallback but tags success as CANCEL_FAV_SUCCESS.
	 */
	private JobCallback cancleFavCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob aJob) {
			Message msg = new Message();
			if (aJob.isSuccess()) {
				msg.what = CANCEL_FAV_SUCCESS;
				msg.obj = aJob.obj;
			} else
				msg.what = CONNECT_ERROR;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Delivers the detail request result; REQUEST_SUCCESS carries the NewsDetail that the handler
	 * casts and stores.
	 */
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob aJob) {
			Message msg = new Message();
			if (aJob.isSuccess()) {
				msg.what = REQUEST_SUCCESS;
				msg.obj = aJob.obj;
			} else
				msg.what = CONNECT_ERROR;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Initialises ShareSDK on every call. The image path is the external storage directory rebuilt
	 * from its parent and name, plus the image cache folder. The article URL fills the title link,
	 * text, URL and site URL; before the detail loads, only the image and site name are set.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setShareFromQQAuthSupport(false);
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getParent() + "/" + sdcardDir.getName()
				+ "/sethmouth/imagecache";
		oks.setImagePath(path + "/ic_launcher");
		if (newsDetail != null) {
			oks.setTitle(newsDetail.getTitle());
			oks.setTitleUrl(newsDetail.getUrl());
			oks.setText(newsDetail.getUrl());
			oks.setUrl(newsDetail.getUrl());
			oks.setSiteUrl(newsDetail.getUrl());
		}
		oks.setSite(getString(R.string.app_name));
		oks.show(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush is told about each resume and pause so it can follow this activity's foreground
		// state.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
