/*
 * Shows one news item whose id arrives as the int extra "id". onCreate shows a loading dialog and
 * requests the detail through HttpClient, passing the stored user's id, or 0 when no user is
 * stored. The job callback wraps the result in a Message for NewsInfoHandler, which dismisses the
 * dialog and fills the title, content, date, video cover, first atlas image, and up to two related
 * articles and two related image sets. Favouriting follows the same route: fav and cancelFav send
 * requests whose callbacks post FAV_SUCCESS or CANCEL_FAV_SUCCESS, and the handler then updates
 * isFav and the icon. newsDetail stays null until the detail response arrives.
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

public class NewsInformationDetailActivity extends BaseActivity {
	/**
	 * Message.what codes that the three job callbacks hand to NewsInfoHandler; any failed job,
	 * whether loading or favouriting, is reported as CONNECT_ERROR.
	 */
	private static final int REQUEST_SUCCESS = 1;
	private static final int CONNECT_ERROR = -1;
	private static final int FAV_SUCCESS = 2;
	private static final int CANCEL_FAV_SUCCESS = 3;
	private ImageView mBack;
	private ImageView mShareTextView;
	private TextView mContentTitle, mSourceText, mTime, mTextView, mReadCount,
			mRelationImgText1, mRelationImgText2, mRelationArtcleText1,
			mRelationArtcleText2;
	private ImageView mVedioImage, mImageView, mRelationImgImg1,
			mRelationImgImg2, mRelationArtcleImg1, mRelationArtcleImg2, fav;
	private Dialog mLoadingDialog;
	private RelativeLayout mImgLayout;
	private RelativeLayout mVedioLayout;
	private LinearLayout mRelationArtclesLayout;
	private LinearLayout mRelationImgLayout;
	private NewsDetail newsDetail;
	private ImageView mPlay;
	private LinearLayout mRelationArtclesItemLayout2;
	private LinearLayout mRelationArtclesItemLayout1;
	/**
	 * Full URLs of the atlas images, built by putting Constants.URL in front of each Atlas path;
	 * only pic[0] is shown on this screen.
	 */
	private String pic[] = null;
	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to the main
	 * thread's Looper and handleMessage may touch views.
	 */
	private NewsInfoHandler mHandler = new NewsInfoHandler();
	/**
	 * Mirrors the server's favourite state: taken from the detail response, then flipped only when
	 * a save or cancel response reports success.
	 */
	private boolean isFav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsinfomation_detail);
		findViewById();
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when the caller put no "id" extra, so the request would then ask
		// for id 0.
		int id = bundle.getInt("id");
		// Shown before the request starts; NewsInfoHandler dismisses it on every message, so it
		// also closes on a failed load.
		mLoadingDialog.show();
		RegisterData registerData = SethmouthDBHelper.getInstance(this)
				.selectUserInfo();
		HttpClient httpClient = new HttpClient();
		if (registerData == null)
			httpClient.newsDetail(jobCallback, 0, id,
					Constants.NEWS_INFO);
		else
			httpClient.newsDetail(jobCallback, registerData.getId(), id,
					Constants.NEWS_INFO);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right_img:
			showShare();
			break;
		case R.id.play_vedio:
			Intent intent = new Intent();
			// The video path is forwarded as "path" to VideoPlayActivity.
			if (!TextUtils.isEmpty(newsDetail.getVedioPath())) {
				intent.setClass(getApplicationContext(),
						VideoPlayActivity.class);
				intent.putExtra("path", newsDetail.getVedioPath());
			}
			startActivity(intent);
			break;
		case R.id.fav_icon:
			// Chooses the request from the last confirmed state, so a second tap before a response
			// arrives sends the same request again.
			if (isFav)
				cancelFav();
			else
				fav();
			break;
		// Opens the photo pager at index 0 with the whole NewsDetail as the "list" extra, so
		// NewsDetail must be Serializable or Parcelable for putExtra to accept it; "source" is
		// "02", the same code the related-image branches send for type 1.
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
			intent2.putExtra("source", "02");
			intent2.putExtra("title", newsDetail.getTitle());
			startActivity(intent2);
			break;

		// The first related article's type picks the screen: 1 opens another instance of this
		// activity, 2 natural teeth, 3 medical guide, 4 online activities; for any other type no
		// class is set.
		case R.id.relation_artcles_item1_layout:
			Intent intent3 = new Intent();
			intent3.putExtra("id", newsDetail.getRelationArtcles().get(0).getId());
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
			}
			startActivity(intent3);
			break;
		// Same mapping as the first item, applied to the second related article.
		case R.id.relation_artcles_item2_layout:
			Intent intent4 = new Intent();
			intent4.putExtra("id", newsDetail.getRelationArtcles().get(1).getId());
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
			}
			startActivity(intent4);
			break;
		// Maps the related image set's type to a source code: 1 gives "02", 2 gives "01", 3 gives
		// "03", and other types send no source. "section" carries the raw type as text, so type 2
		// sends source "01" and section "2".
		case R.id.relation_img_img1:
			Intent intent5 = new Intent();
			intent5.putExtra("bizId", newsDetail.getRelationImgs().get(0)
					.getId());
			switch (newsDetail.getRelationImgs().get(0).getType()) {
			case 1:
				intent5.putExtra("source", "02");
				break;
			case 2:
				intent5.putExtra("source", "01");
				break;
			case 3:
				intent5.putExtra("source", "03");
				break;
			}
			intent5.putExtra("section", newsDetail.getRelationImgs().get(0).getType() + "");
			intent5.putExtra("title", newsDetail.getRelationImgs().get(0).getTitle());
			intent5.setClass(this, ViewPagePhotoActivity2.class);
			startActivity(intent5);
			break;
		// Same mapping as the first related image, applied to the second entry.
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
			}
			intent6.putExtra("section", newsDetail.getRelationImgs().get(1).getType() + "");
			intent6.putExtra("title", newsDetail.getRelationImgs().get(1).getTitle());
			intent6.setClass(this, ViewPagePhotoActivity2.class);
			startActivity(intent6);
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) findViewById(R.id.back);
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
		fav = (ImageView) findViewById(R.id.fav_icon);
		fav.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mPlay.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		mShareTextView.setOnClickListener(this);
		mRelationArtclesItemLayout1.setOnClickListener(this);
		mRelationArtclesItemLayout2.setOnClickListener(this);
		mRelationImgImg1.setOnClickListener(this);
		mRelationImgImg2.setOnClickListener(this);
	}

	/**
	 * Only packages the detail job's result into a Message for mHandler, so every view update
	 * happens in handleMessage rather than in the job's callback.
	 */
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = REQUEST_SUCCESS;
				msg.obj = job.obj;
			} else
				msg.what = CONNECT_ERROR;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Reports the save-favourite job; msg.obj is expected to be a GetCodeData.
	 */
	private JobCallback saveFavCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = FAV_SUCCESS;
				msg.obj = job.obj;
			} else
				msg.what = CONNECT_ERROR;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Reports the cancel-favourite job the same way, with CANCEL_FAV_SUCCESS on success.
	 */
	private JobCallback cancelFavCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = CANCEL_FAV_SUCCESS;
				msg.obj = job.obj;
			} else
				msg.what = CONNECT_ERROR;
			mHandler.sendMessage(msg);
		}
	};

	private class NewsInfoHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case REQUEST_SUCCESS:
				newsDetail = (NewsDetail) msg.obj;
				// newsDetail is stored even when isSuccess is false; in that case no view is
				// filled and the screen keeps its initial layout.
				if (newsDetail.isSuccess()) {
					isFav = newsDetail.isFav();
					if (newsDetail.isFav())
						fav.setImageResource(R.drawable.faved);
					else
						fav.setImageResource(R.drawable.dock_collection);
					mContentTitle.setText(newsDetail.getTitle());
					mSourceText.setText(newsDetail.getContent());
					// Prefixes the read count with a Chinese "view count:" label.
					mReadCount.setText("浏览次数:" + newsDetail.getReadCount());
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy.MM.dd");
					// The "yyyy.MM.dd" pattern pads month and day to two digits, so the ninth day
					// of the third month shows as year.03.09.
					mTime.setText(dateFormat.format(newsDetail.getUpdateTime()));
					if (!TextUtils.isEmpty(newsDetail.getVedioPath())) {
						mVedioLayout.setVisibility(View.VISIBLE);
						// Uses a width of the screen width minus 50. The cover is passed exactly
						// as returned, without the Constants.URL prefix that the atlas and related
						// images get.
						Tool.getImageForWith(mVedioImage,
								newsDetail.getCover(), mScreenWith - 50, null);
					}
					Vector<Atlas> vector = newsDetail.getVector();
					// A null or empty atlas leaves the image layout and its caption hidden and pic
					// null.
					if (vector != null && vector.size() > 0) {
						mImgLayout.setVisibility(View.VISIBLE);
						mTextView.setVisibility(View.VISIBLE);
						pic = new String[vector.size()];
						for (int i = 0; i < vector.size(); i++) {
							Atlas atlas = vector.get(i);
							pic[i] = Constants.URL + atlas.getPath();
						}
						Tool.getImageForWith(mImageView, pic[0],
								mScreenWith - 50, null);
					}
					// At most two related articles are shown; the second item's layout and image
					// are made visible only when the list holds more than one entry, and entries
					// after the second are ignored.
					if (newsDetail.getRelationArtcles() != null
							&& newsDetail.getRelationArtcles().size() > 0) {
						mRelationArtclesLayout.setVisibility(View.VISIBLE);
						Tool.getImage(
								mRelationArtcleImg1,
								Constants.URL
										+ newsDetail.getRelationArtcles().get(0)
												.getCover(), null);
						mRelationArtcleText1.setText(newsDetail
								.getRelationArtcles().get(0).getTitle());
						if (newsDetail.getRelationArtcles().size() > 1) {
							mRelationArtclesItemLayout2
									.setVisibility(View.VISIBLE);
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
						// Each related image is loaded at half the screen width, so the two fit
						// side by side.
						Tool.getImageForWith(mRelationImgImg1,
								Constants.URL
										+ newsDetail.getRelationImgs().get(0)
												.getCover(), mScreenWith / 2,
								null);
						mRelationImgText1.setText(newsDetail.getRelationImgs()
								.get(0).getTitle());
						if (newsDetail.getRelationImgs().size() > 1) {
							mRelationImgImg2.setVisibility(View.VISIBLE);
							Tool.getImageForWith(mRelationImgImg2,
									Constants.URL
											+ newsDetail.getRelationImgs()
													.get(1).getCover(),
									mScreenWith / 2, null);
							mRelationImgText2.setText(newsDetail
									.getRelationImgs().get(1).getTitle());
						}
					}
				}

				break;
			case FAV_SUCCESS:
				// Any exception, such as a failed cast when the job returned another type, is
				// swallowed, and the icon and isFav stay unchanged.
				try {
					GetCodeData getCodeData = (GetCodeData) msg.obj;
					if (getCodeData.isSuccess()) {
						isFav = true;
						fav.setImageResource(R.drawable.faved);
						Toast.makeText(NewsInformationDetailActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(NewsInformationDetailActivity.this, "收藏失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
				break;
			// Mirrors FAV_SUCCESS: on success it clears isFav and restores the default icon.
			case CANCEL_FAV_SUCCESS:
				try {
					GetCodeData getCodeData = (GetCodeData) msg.obj;
					if (getCodeData.isSuccess()) {
						isFav = false;
						fav.setImageResource(R.drawable.dock_collection);
						Toast.makeText(NewsInformationDetailActivity.this,
								"取消收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(NewsInformationDetailActivity.this,
								"取消收藏失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
				break;
			// A failed detail load ends here too, leaving the screen unfilled after the dialog
			// closes.
			case CONNECT_ERROR:
				Toast.makeText(NewsInformationDetailActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	private void showShare() {
		// Initialises ShareSDK on every share before building the OnekeyShare panel.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setShareFromQQAuthSupport(false);
		File sdcardDir = Environment.getExternalStorageDirectory();
		// Joins the external storage directory's parent and name, so parent "/a" with name "b"
		// gives "/a/b/sethmouth/imagecache".
		String sdcardPath = sdcardDir.getParent() + "/" + sdcardDir.getName()
				+ "/sethmouth/imagecache";
        oks.setImagePath(sdcardPath+"/ic_launcher");//分享sdcard目录下的图片
		// Title and every URL field are set only after the detail has loaded, and all URL fields
		// use the same news URL; before that the panel carries only the image path and site name.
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
		// JPushInterface.onResume and onPause are paired with the activity's own resume and pause
		// callbacks.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Sends the user to LoginActivity when no user is stored. Otherwise it sends a save request
	 * only once the detail has loaded; before that a tap does nothing and shows no message.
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
				// The leading 1 here and 2 in cancelFav are the only arguments that differ between
				// the two requests, apart from the callback; both go to Constants.SAVE_FAV.
				httpClient
						.fave(saveFavCallback, 1, registerData.getId(), 1, "1",
								newsDetail.getId(), newsDetail.getTitle(),
								newsDetail.getCover(),
								Constants.SAVE_FAV);
			}
		}
	}

	/**
	 * Same login and loaded-detail checks as fav, but it reports through cancelFavCallback.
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
				httpClient
						.fave(cancelFavCallback, 2, registerData.getId(), 1,
								"1", newsDetail.getId(), newsDetail.getTitle(),
								newsDetail.getCover(),
								Constants.SAVE_FAV);
			}
		}
	}
}
