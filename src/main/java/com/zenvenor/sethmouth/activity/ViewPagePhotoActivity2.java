/*
 * Shows a photo album in a swipeable pager whose pages can be zoomed and panned, and lets the user
 * share the current photo and add the album to favourites or remove it. onCreate starts an async
 * request for the album, and its callback stores the ImageList and posts GET_IMG_SUCCESS to
 * ViewPageHandler. The handler then builds the adapter, attaches the page listener and installs
 * the touch router. Favourite requests also report back through callbacks that post messages, and
 * the handler updates isFav and the icon. One touch listener on the pager splits events between
 * the tap/scroll detector, the pinch detector and the pager's own swipe, using the mOnScale and
 * mOnPagerScoll flags. Each page first shows the shared placeholder bm and swaps in its downloaded
 * photo when it arrives.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.GetCodeData;
import com.zenvenor.sethmouth.data.ImageList;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.myview.DragScaleView;
import com.zenvenor.sethmouth.share.OnekeyShare;
import com.zenvenor.sethmouth.util.DownloadImage;
import com.zenvenor.sethmouth.util.DownloadImageMode;
import com.zenvenor.sethmouth.util.GestureDetector;
import com.zenvenor.sethmouth.util.ImageViewTouch;
import com.zenvenor.sethmouth.util.PagerAdapter;
import com.zenvenor.sethmouth.util.ScaleGestureDetector;
import com.zenvenor.sethmouth.util.ViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * viewPager显示图片，手势左右滑动，上下滑动，放大缩小
 */
public class ViewPagePhotoActivity2 extends BaseActivity {

	private static final String TAG = ViewPagePhoto.class.getSimpleName();
	private ImageView fav;
	/**
	 * Decides in onClick whether a tap on the icon sends a favourite or an unfavourite request; it
	 * is seeded from the album on load and changed only when the server reply reports success.
	 */
	private boolean isFav;  // 是否收藏
	private ViewPager mViewPager;
	private ImagePagerAdapter mPagerAdapter;
	private TextView mPageShwo;

	// 控制手势的操作
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	/**
	 * Set from pinch start until 300 ms after pinch end; while set, the router neither feeds the
	 * tap/scroll detector nor forwards events to the pager.
	 */
	private boolean mOnScale = false;
	/**
	 * Set while the pager is being dragged; while set, the router feeds neither gesture detector.
	 */
	private boolean mOnPagerScoll = false;

	private boolean mControlsShow = false;

	/**
	 * Placeholder scaled to screen width and shared by every page until its own photo downloads;
	 * recycled in onDestroy.
	 */
	private Bitmap bm;
	/**
	 * Message codes posted by the job callbacks so that all UI work happens in
	 * ViewPageHandler.handleMessage.
	 */
	private static final int GET_IMG_SUCCESS = 1;
	private static final int GET_IMG_FAIL = 2;
	private static final int FAV_SUCCESS = 3;
	private static final int CONNECT_ERROR = 4;
	private static final int CANCEL_FAV_SUCCESS = 5;

	private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;
	private ImageList mImageList2;

	/**
	 * Index of the page on screen; share, the counters and getCurrentImageUri read it.
	 */
	private int mPosition; // 当前viewpage中的显示的position
	private TextView mContent;
	/**
	 * Page opened first; nothing in this class reassigns it, so it stays 0.
	 */
	private int index = 0;
	private ProgressDialog dialog = null;
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	private ViewPageHandler mHandler = new ViewPageHandler();
	/**
	 * Gap between pages in dp; onCreate converts it to pixels.
	 */
	private final static int PAGER_MARGIN_DP = 40;
	private TextView whichTv;
	private String title;
	private String source;
	private String section;
	/**
	 * True between onStop and onStart; dispatchTouchEvent swallows every touch while it is set.
	 */
	private boolean mPaused;


	// 操作图集收藏的回调
	private JobCallback saveFavCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = FAV_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Runs on the handler's thread, applies job results to views and state, and builds the pager
	 * only after the album has arrived.
	 */
	private class ViewPageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_IMG_SUCCESS:
				// The icon is changed only for a favourited album; otherwise the layout's default
				// image stays.
				if(mImageList2.isImgFav()){
					fav.setImageResource(R.drawable.faved);
				}
				isFav = mImageList2.isImgFav();
				
				// A null or empty photo list shows a toast and closes the activity instead of
				// building an empty pager.
				if (mImageList2.getImgs() != null
						&& mImageList2.getImgs().size() > 0) {
					mPagerAdapter = new ImagePagerAdapter();
					mViewPager.setAdapter(mPagerAdapter);
					mViewPager.setOnPageChangeListener(mPageChangeListener);
					// The router is installed only now because getCurrentImageView needs
					// mPagerAdapter.
					setupOnTouchListeners(mViewPager);
					
					mContent.setText(mImageList2.getImgs().get(0).getComment());
					mPosition = 0;
					mViewPager.setCurrentItem(index, false);
					updateShowInfo();
					hideControls();
					// For an 8-photo album this shows "1/8".
					whichTv.setText((index + 1) + "/"
							+ mImageList2.getImgs().size());
				} else {
					// 图集没有图片
					Toast.makeText(ViewPagePhotoActivity2.this, "暂无图集",
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case GET_IMG_FAIL:
				Toast.makeText(ViewPagePhotoActivity2.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case FAV_SUCCESS: // 收藏成功
				// Any exception from the cast or the reply is swallowed, so isFav and the icon
				// stay unchanged.
				try {
					
					GetCodeData getCodeData = (GetCodeData) msg.obj;
					if (getCodeData.isSuccess()) {
						isFav = true;
						fav.setImageResource(R.drawable.faved);
						Toast.makeText(ViewPagePhotoActivity2.this, "收藏成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ViewPagePhotoActivity2.this, "收藏失败", Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {

				}
				break;
			case CONNECT_ERROR:
				Toast.makeText(ViewPagePhotoActivity2.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case CANCEL_FAV_SUCCESS:  // 取消收藏成功
				try {
					GetCodeData getCodeData = (GetCodeData) msg.obj;
					if (getCodeData.isSuccess()) {
						isFav = false;
						fav.setImageResource(R.drawable.dock_collection);
						Toast.makeText(ViewPagePhotoActivity2.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ViewPagePhotoActivity2.this, "取消收藏失败", Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {

				}
				break;
			}
		}
	}
	
	
	// 操作取消收藏图集的回调
	private JobCallback cancelFavCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = CANCEL_FAV_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};

	// 获取图集回调
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				// The list is stored before the message is sent so the handler can read it when
				// GET_IMG_SUCCESS arrives.
				mImageList2 = (ImageList) job.obj; // get imageList
				msg.what = GET_IMG_SUCCESS;
			} else {
				msg.what = GET_IMG_FAIL;
			}
			mHandler.sendMessage(msg);
		}
	};

	// viewPager的滑动监听
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position, int prePosition) {

			// Resets the page being left to its base zoom with its current bitmap, so a zoomed
			// photo is not left zoomed; pages that were never built have no map entry and are
			// skipped.
			ImageViewTouch preImageView = mPagerAdapter.views.get(prePosition);
			if (preImageView != null) {
				preImageView.setImageBitmapResetBase(
						preImageView.mBitmapDisplayed.getBitmap(), true);
			}
			mPosition = position;
			whichTv.setText((position + 1) + "/"
					+ mImageList2.getImgs().size());
			updateShowInfo();
			mContent.setText(mImageList2.getImgs().get(position).getComment());

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Any scroll callback marks the pager as scrolling; only onPageScrollStateChanged
			// clears the flag.
			mOnPagerScoll = true;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

			// Per the inline comments, 1 is dragging, 2 is settling and anything else is idle;
			// only dragging keeps the flag set.
			if (state == 1) {// 正在滑动
				mOnPagerScoll = true;
			} else if (state == 2) {// 滑动结束，即惯性滑动开始

				mOnPagerScoll = false;
			} else {// 空闲状态时

				mOnPagerScoll = false;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivew_pic);
		// Screen width in pixels, used to scale the placeholder.
		int imgWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		// If decoding or scaling fails, bm is left null or unscaled, and pages show whatever it
		// holds.
		try {
			bm = BitmapFactory.decodeResource(getApplicationContext()
					.getResources(), R.drawable.big_default);
			bm = zoomImg(bm, imgWidth);
		} catch (Exception e1) {
		} catch (OutOfMemoryError e1) {
		}

		// 传过来的图集Id
		int bizId = getIntent().getExtras().getInt("bizId");
		source = getIntent().getExtras().getString("source");
		section = getIntent().getExtras().getString("section");
		title = getIntent().getExtras().getString("title");
		HttpClient mClient = new HttpClient();

		RegisterData selectUserInfo = SethmouthDBHelper.getInstance(this)
				.selectUserInfo();
		// Without a stored user the album is requested with user id 0.
		if (selectUserInfo == null) {
			mClient.getImgList(jobCallback, 0, source, bizId
					+ "", Constants.LUNBO_IMG);
		} else {
			// 从传过来的bizID, 得到图集ImageList
			mClient.getImgList(jobCallback, selectUserInfo.getId(), source,
					bizId + "", Constants.LUNBO_IMG);
		}

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPageShwo = (TextView) findViewById(R.id.tv_page);
		
		// viewPager是ViewPager类型，可以设置左右翻动
		whichTv = (TextView) findViewById(R.id.which_tv); // 显示当前的页数
		mContent = (TextView) findViewById(R.id.content); // 显示图片的图说

		// top bar 组件
		ImageView back = (ImageView) findViewById(R.id.back);
		ImageView share = (ImageView) findViewById(R.id.top_right_img);
		fav = (ImageView) findViewById(R.id.fav_icon);
		
		// 阴影
		findViewById(R.id.shadow);

		// 拖动缩放
		DragScaleView dragScaleView = (DragScaleView) findViewById(R.id.dragscaleview);
		dragScaleView.setmTextView(mContent);

		back.setOnClickListener(this);
		share.setOnClickListener(this);
		fav.setOnClickListener(this);

		float density = getResources().getDisplayMetrics().density;
		// dp to pixels, rounded: at density 2.0 this is 40 * 2 + 0.5 = 80.5, giving 80 px.
		int margin = (int) (PAGER_MARGIN_DP * density + 0.5f);
		mViewPager.setPageMargin(margin);
		mViewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back: {
			finish();
			break;
		}
		case R.id.top_right_img: // 分享
			showShare();
			break;
		case R.id.fav_icon:  // 收藏或取消收藏图集
			if (isFav) { // 点击取消收藏
				cancelFav();
			} else { // 点击收藏
				fav();
			}
			break;
		default:
			break;
		}
	}

	// 收藏图集
	public void fav() {

		// Without a stored user this opens the login screen instead of sending a request.
		RegisterData selectUserInfo = SethmouthDBHelper.getInstance(this)
				.selectUserInfo();
		if (selectUserInfo == null) {
			Intent intent = new Intent();
			intent.setClass(ViewPagePhotoActivity2.this, LoginActivity.class);
			startActivity(intent);
		} else {

			// Does nothing until the album has loaded; the first photo's path goes with the
			// request as its image. This call differs from cancelFav only in its second argument
			// (1 here, 2 there) and its callback.
			if (mImageList2 != null) {

				HttpClient client = new HttpClient();
				// 如果当前没有收藏该图片，那么收藏图集
				client.fave(saveFavCallback, 1, selectUserInfo.getId(),
						2, section, getIntent().getExtras().getInt("bizId"),
						title, mImageList2.getImgs().get(0).getPath(),
						Constants.SAVE_FAV);

			}
		}

	}

	// 取消收藏图集
	public void cancelFav() {

		// Mirrors fav; the result arrives as CANCEL_FAV_SUCCESS or CONNECT_ERROR.
		RegisterData selectUserInfo = SethmouthDBHelper.getInstance(this)
				.selectUserInfo();
		if (selectUserInfo == null) {
			Intent intent = new Intent();
			intent.setClass(ViewPagePhotoActivity2.this, LoginActivity.class);
			startActivity(intent);
		} else {

			if (mImageList2 != null) {

				HttpClient client = new HttpClient();
				// 如果当前已经收藏该图集，那么取消收藏图集
				client.fave(cancelFavCallback, 2, selectUserInfo.getId(),
						2, section, getIntent().getExtras().getInt("bizId"),
						title, mImageList2.getImgs().get(0).getPath(),
						Constants.SAVE_FAV);
			}
		}

	}

	// onekeyShare 分享
	private void showShare() {

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); // 关闭sso授权
		oks.setShareFromQQAuthSupport(false);
		// Shares the photo on the current page (mPosition); a photo with an empty caption gets the
		// generic title.
		if (mImageList2 != null) {
			// title标题
			if (TextUtils.isEmpty(mImageList2.getImgs().get(mPosition).getComment())) {
				oks.setTitle("图集");
			} else {
				oks.setTitle(mImageList2.getImgs().get(mPosition).getComment());
			}
			oks.setImageUrl(Constants.URL + mImageList2.getImgs().get(mPosition).getPath());

			oks.setTitleUrl(Constants.URL + mImageList2.getImgs().get(mPosition).getPath());
			oks.setText(Constants.URL + mImageList2.getImgs().get(mPosition).getPath());
			oks.setText("");
			oks.setUrl(Constants.URL + mImageList2.getImgs().get(mPosition).getPath());
			oks.setSiteUrl(Constants.URL + mImageList2.getImgs().get(mPosition).getPath());
			oks.setSite(getString(R.string.app_name));

			oks.show(this);
		} else {
			Toast.makeText(this, "此图集不能分享", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 缩放图片
	 */
	public static Bitmap zoomImg(Bitmap bitmap, int newWidth) {
		// Scales by the same factor on both axes, so the aspect ratio is kept: a 480x800 bitmap
		// with newWidth 1080 gets factor 2.25 and becomes 1080x1800. A null input is returned as
		// is, and a failed createBitmap returns null.
		Bitmap newbm = null;
		if (bitmap != null) {

			int width = bitmap.getWidth(); // 得到图片的宽
			int height = bitmap.getHeight(); // 得到图片的高
			// 计算缩放比例
			float scaleWidth = ((float) newWidth) / width;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);

			try {
				newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height,
						matrix, true);
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			bitmap = newbm;
		}
		return bitmap;
	}

	/**
	 * Makes the dialog modal to outside taps, and calls show only if it is not already showing.
	 */
	public void show(ProgressDialog dialog, Context context, String msg) {
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Null-safe; dismisses only a dialog that is showing.
	 */
	public void cancle(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Writes the 1-based page counter, for example "3/8" at mPosition 2.
	 */
	private void updateShowInfo() {
		if (mImageList2.getImgs().size() > 0) {
			mPageShwo.setText(String.format("%d/%d", mPosition + 1,
					mImageList2.getImgs().size()));
		}
	}

	/**
	 * Records the shown state that the single-tap toggle reads; the animation is built but not
	 * started on any view.
	 */
	private void showControls() {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setFillAfter(true);
		animation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mControlsShow = true;
	}

	private void hideControls() {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setFillAfter(true);
		animation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mControlsShow = false;
	}

	/**
	 * Returns the last segment of the photo's address, e.g. a path ending in "/pics/12.jpg" gives
	 * "12.jpg".
	 */
	private String getPositionFileName(int position) {
		String path = Constants.URL + mImageList2.getImgs().get(position).getPath(); // imgUrl
		String[] mPaths = path.split("/");
		String fileName = "";
		if (mPaths.length > 0) {
			fileName = mPaths[mPaths.length - 1];
		}
		return fileName;
	}

	// 图片缩放
	private Bitmap decodeFile(File f) {
		// The first pass reads only the dimensions. The loop then halves them while both halves
		// stay at least 400: 3000x2000 goes to 1500x1000 (scale 2), then 750x500 (scale 4), and
		// stops because 375 < 400. The second pass decodes with that inSampleSize, and a missing
		// file gives null.
		Bitmap b = null;
		// Decode image size first
		final int REQUIRED_BITMAP_SIZE = 400;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			int scale = 1;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			while (true) {
				if (width_tmp / 2 < REQUIRED_BITMAP_SIZE
						|| height_tmp / 2 < REQUIRED_BITMAP_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return b;
	}

	@Override
	public void onStart() {
		super.onStart();
		mPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	@SuppressLint("NewApi")
	private void setupOnTouchListeners(View rootView) {

		// The pinch detector exists only on API 7 and above, and the router guards its use with
		// the same check.
		if (Build.VERSION.SDK_INT >= 7) {

			mScaleGestureDetector = new ScaleGestureDetector(this,
					new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Taps, double taps and scrolls are detected only when neither a pinch nor a page
				// drag is under way.
				if (!mOnScale && !mOnPagerScoll) {
					mGestureDetector.onTouchEvent(event);
				}
				if (Build.VERSION.SDK_INT >= 7 && mOnPagerScoll != true) {
					try {
						mScaleGestureDetector.onTouchEvent(event);
					} catch (Exception e) {
					}
				}

				// Forwards the event to the pager only when the mapped image touches a horizontal
				// edge (right edge within view width, or left edge at or past 0, with 0.1
				// tolerance), so panning inside a zoomed photo does not turn pages. On a 1080 px
				// view, an image mapped to -500..1660 blocks the swipe, and 0..2160 lets it
				// through.
				ImageViewTouch imageView = getCurrentImageView();
				if (null != imageView && !mOnScale) {
					// 判断是否到达边缘，是否响应事件
					try {
						Matrix imageMatrix = imageView.getImageViewMatrix();
						RectF bounds = new RectF(0, 0,
								imageView.mBitmapDisplayed.getBitmap()
										.getWidth(), imageView.mBitmapDisplayed
										.getBitmap().getHeight());
						imageMatrix.mapRect(bounds);
						if (bounds.right <= imageView.getWidth() + 0.1
								|| bounds.left >= -0.1) {
							try {
								mViewPager.onTouchEvent(event);
							} catch (ArrayIndexOutOfBoundsException e) {
							}
						}
					} catch (Exception e) {
					}
				}

				// Always consumes the event, so the pager gets events only through the explicit
				// forward above.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 暂停点击
		if (mPaused) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// Frees the placeholder that the pages share; the adapter must not build pages after this
		// point.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
		super.onDestroy();
	}

	private ImageViewTouch getCurrentImageView() {
		// Returns null for a page the adapter has not built. It relies on mPagerAdapter being set,
		// which holds once setupOnTouchListeners has run.
		return mPagerAdapter.views.get(mViewPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Maps each position to the last view built for it; destroyItem does not remove entries,
		 * so the previous-page reset and getCurrentImageView can still find them.
		 */
		public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();

		@Override
		public int getCount() {
			return mImageList2.getImgs().size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageViewTouch imageView = new ImageViewTouch(
					ViewPagePhotoActivity2.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setFocusableInTouchMode(true);

			// Shows the placeholder at once; getImage's callback replaces it with the downloaded
			// photo if a bitmap arrives.
			imageView.setImageBitmapResetBase(bm, true);

			// Never added to the layout; it is only handed to the downloader along with the
			// address.
			ImageView loaderView = new ImageView(ViewPagePhotoActivity2.this);
			loaderView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			getImage(loaderView, imageView,
					Constants.URL
							+ mImageList2.getImgs().get(position)
									.getPath());

			((ViewPager) container).addView(imageView);
			views.put(position, imageView);
			return imageView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViewTouch objects themselves, so identity comparison is enough.
			return view == ((ImageViewTouch) object);
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager restarts from the adapter's data after recreation.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Pans by the negated distances so the image follows the finger, then re-centres; it
			// is ignored during a pinch or while stopped.
			if (!mOnScale) {
				if (mPaused)
					return false;
				ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null) {
					imageView.panBy(-distanceX, -distanceY);
					imageView.center(true, true);
					imageView.center(true, true);
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mControlsShow) {
				hideControls();
			} else {
				showControls();
			}

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused)
				return false;
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				float mBaseZoom = imageView.mBaseZoom;
				float mMinZoom = imageView.mMinZoom;
				float mMaxZoom = imageView.mMaxZoom;
				// A base zoom under 1 means the photo was shrunk to fit, so this toggles between
				// scale 1 and 3 at the tap. Otherwise it toggles between min and max zoom around
				// their midpoint: with min 1 and max 4, a scale of 3 is above 2.5 and goes to 1,
				// and a scale of 1 zooms to 4 at the tap.
				if (mBaseZoom < 1f) {
					if (imageView.getScale() > 2f) {
						imageView.zoomTo(1f);
					} else {
						imageView.zoomToPoint(3f, e.getX(), e.getY());
					}
				} else {
					if (imageView.getScale() > (mMinZoom + mMaxZoom) / 2f) {
						imageView.zoomTo(mMinZoom);
					} else {
						imageView.zoomToPoint(mMaxZoom, e.getX(), e.getY());
					}
				}
			}
			return true;
		}
	}

	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * The last scale and focus point seen in onScale, which onScaleEnd uses to settle the
		 * zoom.
		 */
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public boolean onScale(ScaleGestureDetector detector, float x, float y) {
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				float mScale = imageView.getScale();
				// Multiplies the current scale by the gesture factor, e.g. 1.5 * 1.2 = 1.8, and
				// applies it around the focus without centring, only while the gesture is in
				// progress.
				mScale *= detector.getScaleFactor();
				this.currentScale = mScale;
				currentMiddleX = x;
				currentMiddleY = y;
				if (detector.isInProgress()) {
					imageView.zoomToNoCenter(mScale, x, y);
				}
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Raising the flag stops the router from feeding scrolls and page swipes during the
			// pinch.
			mOnScale = true;
			return true;
		};

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				Log.d(TAG, "currentScale: " + currentScale + ", maxZoom: "
						+ imageView.mMaxZoom);
				// A pinch past the limits is animated back and then fixed at the limit. Above the
				// max, the animation's first two arguments are currentScale / max and 1 (current
				// 6, max 4 gives 1.5 and 1). Below the min, they are currentScale and mMinZoom. A
				// scale within the limits is applied as is.
				if (currentScale > imageView.mMaxZoom) { // 放大最大值
					imageView.zoomToNoCenterWithAni(currentScale
							/ imageView.mMaxZoom, 1, currentMiddleX,
							currentMiddleY);
					currentScale = imageView.mMaxZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else if (currentScale < imageView.mMinZoom) { // 缩小最小值
					imageView.zoomToNoCenterWithAni(currentScale,
							imageView.mMinZoom, currentMiddleX, currentMiddleY);
					currentScale = imageView.mMinZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else {
					imageView.zoomToNoCenter(currentScale, currentMiddleX,
							currentMiddleY);
				}

				imageView.center(true, true);

				// The flag is cleared 300 ms late so that stray finger events right after a pinch
				// are not taken as a scroll or a page swipe.
				imageView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mOnScale = false;
					}
				}, 300);
			}
		};
	}

	/**
	 * Starts a download of imageUrl; either callback form swaps a non-null bitmap into the page
	 * with its zoom reset. Exceptions and out-of-memory errors are caught, and the page then keeps
	 * the placeholder.
	 */
	private void getImage(ImageView imageview,
			final ImageViewTouch imageViewTouch, String imageUrl) {
		try {
			DownloadImage task = new DownloadImage();

			task.addTask(imageUrl, imageview,
					new DownloadImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null) {
								imageViewTouch.setImageBitmapResetBase(bitmap,
										true);
							}
						}

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								DownloadImageMode callBackTag) {
							if (imageBitmap != null) {
								imageViewTouch.setImageBitmapResetBase(
										imageBitmap, true);
							}
						}
					});
			task.doTask(0, 0);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private Uri getCurrentImageUri() {
		// Wraps the current photo's full address as a file Uri.
		File mFile = new File(Constants.URL
				+ mImageList2.getImgs().get(mPosition).getPath());
		return Uri.fromFile(mFile);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes resume and pause to the push SDK alongside the activity lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
