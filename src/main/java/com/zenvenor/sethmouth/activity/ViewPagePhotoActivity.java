/*
 * Shows an album of images in a swipeable pager with pinch zoom, panning and double-tap zoom, plus
 * share and favorite actions. onCreate reads the intent extras (source code, title, favorite flag,
 * start index, tag, and a NewsDetail whose vector of Atlas entries supplies the pages), builds the
 * pager with ImagePagerAdapter, and routes every touch on the pager through one listener that
 * feeds the tap/scroll detector, the scale detector and the pager in turn. The adapter records
 * each page it creates in a map keyed by position, so the gesture listeners can find the visible
 * ImageViewTouch. Favorite requests finish in a callback that posts a message to ViewPageHandler,
 * which flips isFav and the icon.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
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
import java.util.Vector;

public class ViewPagePhotoActivity extends BaseActivity {
	private final static String TAG = ViewPagePhoto.class.getSimpleName();
	/**
	 * decodeFile keeps halving the image while both halves stay at or above this size, so large
	 * sources decode with both sides near or above 400 px.
	 */
	private static final int REQUIRED_BITMAP_SIZE = 400;
	/**
	 * Gap between pages in dp; onCreate converts it to pixels with the screen density.
	 */
	private static final int PAGER_MARGIN_DP = 40;
	private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;
	/**
	 * Message.what codes that the favorite callbacks send to ViewPageHandler.
	 */
	private static final int FAV_SUCCESS = 3;
	private static final int CONNECT_ERROR = 4;
	private static final int CANCEL_FAV_SUCCESS = 5;

	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	private ImagePagerAdapter mPagerAdapter;

	/**
	 * Set in onStop and cleared in onStart; while it is true, dispatchTouchEvent swallows every
	 * event and the scroll and double-tap handlers do nothing.
	 */
	private boolean mPaused;
	private ViewPager mViewPager;
	private TextView mPageShwo;
	private TextView whichTv;

	private TextView mContent;
	/**
	 * True from onScaleBegin until 300 ms after onScaleEnd; while set, the tap/scroll detector and
	 * the pager get no events.
	 */
	private boolean mOnScale = false;
	/**
	 * Set by any pager scroll and cleared by a scroll-state change other than 1; while set, only
	 * the pager's own path can act on touches.
	 */
	private boolean mOnPagerScoll = false;
	/**
	 * Page shown now; onPageSelected updates it, and the counter, caption and share use it.
	 */
	private int mPosition;

	private NewsDetail mLaowulaoInfo;
	private Vector<Atlas> mImageList;

	private boolean mControlsShow = false;
	private String source;
	private String title;
	private boolean isFav;

	/**
	 * Page to open first, from the "index" extra, with 0 as the default.
	 */
	private int index = -1;

	private ProgressDialog dialog = null;

	/**
	 * Placeholder bitmap scaled to the screen width; each new page shows it until its real image
	 * is ready, and onDestroy recycles it.
	 */
	private Bitmap bm;

	/**
	 * Only "1" and "2" load the NewsDetail; "2" also makes the adapter treat each Atlas path as a
	 * local file instead of downloading it.
	 */
	private String tag = null;

	private ImageView fav;

	/**
	 * Built during field setup on the thread that creates the activity, so the job callbacks hand
	 * their results to that thread through it.
	 */
	private ViewPageHandler mHandler = new ViewPageHandler();

	/**
	 * Job success only means the request finished; the handler still checks GetCodeData.isSuccess
	 * before it counts the item as favorited.
	 */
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivew_pic);
		// 计算屏幕宽度
		WindowManager wm = getWindowManager();
		Display disp = wm.getDefaultDisplay();
		final int width = disp.getWidth();

		try {
			// A failed decode or an out-of-memory error leaves bm as it was, and zoomImg passes a
			// null bitmap through unchanged.
			bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.big_default);
			// 调整bitmap大小
			bm = zoomImg(bm, width);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
		getIntent().getExtras().getInt("bizId");
		source = getIntent().getExtras().getString("source");
		// Maps the caller's source code before it goes into favorite requests: "01" becomes "2",
		// "02" becomes "1", "03" stays "3", and any other value passes through unchanged.
		if ("01".equals(source)) {
			source = "2";
		} else if ("02".equals(source)) {
			source = "1";
		} else if ("03".equals(source)) {
			source = "3";
		}
		title = getIntent().getExtras().getString("title");
		// Starting favorite state; it decides whether the first tap on the icon adds or removes
		// the favorite.
		isFav = getIntent().getExtras().getBoolean("isFav");
		index = getIntent().getIntExtra("index", 0);
		// 用来区分上一界面
		tag = getIntent().getStringExtra("tag");
		// The "tag" extra must be present, since equals is called on it.
		if (tag.equals("1") || tag.equals("2")) {
			mLaowulaoInfo = (NewsDetail) getIntent().getExtras().getSerializable("list");
		}
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPageShwo = (TextView) findViewById(R.id.tv_page);
		whichTv = (TextView) findViewById(R.id.which_tv);
		mContent = (TextView) findViewById(R.id.content);
		DragScaleView dragScaleView = (DragScaleView) findViewById(R.id.dragscaleview);
		// The drag view gets the caption view so it can work on that text.
		dragScaleView.setmTextView(mContent);
		ImageView back = (ImageView) findViewById(R.id.back);
		ImageView share = (ImageView) findViewById(R.id.top_right_img);
		fav = (ImageView) findViewById(R.id.fav_icon);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		fav.setOnClickListener(this);
		// 将页边距由dp转换为像素
		float density = getResources().getDisplayMetrics().density;
		// Rounds dp to pixels: 40 dp at density 1.5 gives 40 * 1.5 + 0.5 = 60.5, cast to 60 px.
		int margin = (int) (PAGER_MARGIN_DP * density + 0.5f);
		mViewPager.setPageMargin(margin);
		mViewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));

		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		// The listener goes on the pager itself, so every touch on it passes through the routing
		// in setupOnTouchListeners.
		setupOnTouchListeners(mViewPager);

		if (mLaowulaoInfo != null) {
			mImageList = mLaowulaoInfo.getVector();
		}
		// The caption starts from the first entry, so the image list must hold at least one item.
		mContent.setText(mImageList.get(0).getComment());
		mPosition = 0;
		// Jumps to the start page without a slide animation.
		mViewPager.setCurrentItem(index, false);

		updateShowInfo();
		hideControls();

		// Counter is 1-based: index 2 of 5 images shows "3/5".
		whichTv.setText(new StringBuilder().append(index + 1).append("/").append(mImageList.size()).toString());

		// Only the favorited icon is set here; otherwise the layout's own icon stays.
		if (isFav) {
			fav.setImageResource(R.drawable.faved);
		}
	}

	/**
	 * 调整图片大小
	 *
	 * @param bm
	 * @param newWidth  新的宽度
	 * @return
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth) {
		// Scales both axes by newWidth / width, which keeps the aspect ratio: a 540x300 bitmap
		// with newWidth 1080 gets factor 2 and becomes 1080x600. Returns null when createBitmap
		// throws, and returns a null input unchanged.
		if (bm != null) {
			// 获得图片的宽高
			int width = bm.getWidth();
			int height = bm.getHeight();
			// 计算缩放比例
			float scaleWidth = ((float) newWidth) / width;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);
			// 得到新的图片
			Bitmap newbm = null;
			try {
				// The filter flag smooths the scaled pixels.
				newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return newbm;

		} else {
			return bm;
		}
	}

	public void show(ProgressDialog dialog, Context ctx, String title) {
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(title);
		// Calling again while the dialog is already up only updates its message.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void cancle(ProgressDialog dialog) {
		// A null or hidden dialog is left alone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void updateShowInfo() {
		// An empty list leaves the page text unchanged.
		if (mImageList.size() > 0) {
			mPageShwo.setText(String.format("%d/%d", mPosition + 1, mImageList.size()));
		}
	}

	private void showControls() {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setFillAfter(true);
		animation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mControlsShow = true;
		finish();
	}

	private void hideControls() {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setFillAfter(true);
		animation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mControlsShow = false;
	}

	private String getPositionFileName(int position) {
		String path = Constants.URL + mImageList.get(position).getPath();
		String[] splits = path.split("/");
		String filename = "";
		if (splits.length > 0) {
			filename = splits[splits.length - 1];
		}
		return filename;
	}

	/** 打开图片，进行缩放 */
	private Bitmap decodeFile(File f) {
		// Two passes: the first reads only the size (inJustDecodeBounds returns no pixels), the
		// second decodes with a power-of-two sample size. For 3200x2400: 1600x1200 (scale 2), then
		// 800x600 (scale 4); the next halves would be 400x300, and 300 < 400, so it decodes at
		// scale 4, about 800x600. A missing file gives null.
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				// Stops as soon as either halved side would drop below the limit, so the smaller
				// side decides the scale.
				if (width_tmp / 2 < REQUIRED_BITMAP_SIZE || height_tmp / 2 < REQUIRED_BITMAP_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// The stream is opened again because the size pass has already read the first one.
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
		} catch (FileNotFoundException e) {
		}
		return b;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.top_right_img:
				showShare();
				break;
			case R.id.fav_icon:
				// The same icon adds or removes the favorite, according to isFav.
				if (isFav) {
					cancelFav();
				} else {
					fav();
				}
				break;
			default:
				break;
		}
	}

	public void fav() {
		// With no stored user it opens LoginActivity and sends nothing; with a user it sends
		// nothing unless the NewsDetail was loaded. Operation 1 adds (cancelFav sends 2), and the
		// first image's path goes with the request.
		RegisterData res = SethmouthDBHelper.getInstance(ViewPagePhotoActivity.this).selectUserInfo();
		if (res == null) {
			// 未登录
			Intent intent = new Intent();
			intent.setClass(ViewPagePhotoActivity.this, LoginActivity.class);
			startActivity(intent);
		} else if (mLaowulaoInfo != null) {
			// 已登录
			HttpClient httpClient = new HttpClient();
			// The item id is read again from the intent at click time.
			int newsId = getIntent().getExtras().getInt("bizId");
			httpClient.fave(saveFavCallback, 1, res.getId(), 2, source, newsId,
					title, mLaowulaoInfo.getVector().get(0).getPath(),
					Constants.SAVE_FAV);

		}
	}

	public void cancelFav() {
		// Same flow as fav, but it reports to cancelFavCallback so the handler clears the favorite
		// state.
		RegisterData res = SethmouthDBHelper.getInstance(ViewPagePhotoActivity.this).selectUserInfo();
		if (res == null) {
			// 未登录
			Intent intent = new Intent();
			intent.setClass(ViewPagePhotoActivity.this, LoginActivity.class);
			startActivity(intent);
		} else if (mLaowulaoInfo != null) {
			// 已登录
			HttpClient httpClient = new HttpClient();
			// 取消收藏
			int newsId = getIntent().getExtras().getInt("bizId");
			httpClient.fave(cancelFavCallback, 2, res.getId(), 2, source,
					newsId, title, mLaowulaoInfo.getVector().get(0).getPath(),
					Constants.SAVE_FAV);
		}
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// The share SDK is set up before the share object is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setShareFromQQAuthSupport(false);
		File file = Environment.getExternalStorageDirectory();
		// Parent plus name rebuilds the external storage path, under which the
		// sethmouth/imagecache folder is used.
		String LOCALFILE = file.getParent() + "/" + file.getName() + "/" + "sethmouth" + "/" + "imagecache";
		oks.setImagePath(LOCALFILE + "/" + "ic_launcher");
		// Every share field uses the page shown now (mPosition); the title falls back to "图集" when
		// that page has no comment.
		if (mLaowulaoInfo != null) {
			if (TextUtils.isEmpty(mLaowulaoInfo.getVector().get(mPosition).getComment())) {
				oks.setTitle("图集");
			} else {
				oks.setTitle(mLaowulaoInfo.getVector().get(mPosition).getComment());
			}
			oks.setImageUrl(Constants.URL + mLaowulaoInfo.getVector().get(mPosition).getPath());
			oks.setTitleUrl(Constants.URL + mLaowulaoInfo.getVector().get(mPosition).getPath());
			// 分享文本
			oks.setText(Constants.URL + mLaowulaoInfo.getVector().get(mPosition).getPath());
			oks.setUrl(Constants.URL + mLaowulaoInfo.getVector().get(mPosition).getPath());
			oks.setSiteUrl(Constants.URL + mLaowulaoInfo.getVector().get(mPosition).getPath());
			oks.setSite(getString(R.string.app_name));

			oks.show(this);
		} else {
			Toast.makeText(this, "此图集不能分享", Toast.LENGTH_SHORT).show();
		}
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

	/**
	 * 监听各种touch 包括缩放，滑动，点击
	 *
	 * @param rootView
	 */
	@SuppressLint("NewApi")
	private void setupOnTouchListeners(View rootView) {

		// The scale detector exists only on API 7 and up; the same check guards its use in the
		// listener.
		if (Build.VERSION.SDK_INT >= 7) {
			mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		// Routing order: the tap/scroll detector gets the event only when neither scaling nor
		// pager scrolling, the scale detector unless the pager is scrolling, and the pager only
		// when not scaling and the image does not overflow on both sides.
		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击
				if (!mOnScale && !mOnPagerScoll) {
					mGestureDetector.onTouchEvent(event);
				}

				if (Build.VERSION.SDK_INT >= 7 && !mOnPagerScoll) {
					try {
						// 缩放
						mScaleGestureDetector.onTouchEvent(event);
					} catch (Exception e) {
					}
				}

				final ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null && !mOnScale) {
					try {
						// 左右滑动
						final Matrix m = imageView.getImageViewMatrix();
						// Maps the bitmap's bounds through the current matrix to get its on-screen
						// rectangle.
						final RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(),
								imageView.mBitmapDisplayed.getBitmap().getHeight());
						m.mapRect(rect);

						// When the zoomed image sticks out past both the left and right edges (0.1
						// px tolerance), the drag pans the image instead of turning the page. With
						// a view 1080 wide, left -200 and right 1500 skip the pager; once left
						// reaches 0, the pager gets the event.
						if (!(rect.right > imageView.getWidth() + 0.1 && rect.left < -0.1)) {
							try {
								mViewPager.onTouchEvent(event);
							} catch (ArrayIndexOutOfBoundsException e) {
							}
						}
					} catch (Exception e) {
					}
				}

				// The event is always consumed, so the pager acts only through the explicit call
				// above.
				return true;
			}
		};

		rootView.setOnTouchListener(rootListener);
	}

	/**
	 * 页面停止，不接收手势事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent m) {
		// While stopped, every touch is consumed here and never reaches the views.
		if (mPaused) {
			return true;
		} else {
			return super.dispatchTouchEvent(m);
		}
	}

	/**
	 * 页面销毁时，一个bitmap占内存，记得把它回收 Called when the activity is finally destroyed.
	 */
	@Override
	protected void onDestroy() {
		// Recycles the shared placeholder and clears the field once the activity ends.
		if (bm != null && !bm.isRecycled()) {
			// 回收并且置为null
			bm.recycle();
			bm = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取当前图片显示控件 Returns the ImageView Widget for the current photo.
	 *
	 * @return
	 */
	private ImageViewTouch getCurrentImageView() {
		// Looks up the pager's current item in the adapter's map; null when that position has not
		// been created yet, which every caller checks.
		return mPagerAdapter.views.get(mViewPager.getCurrentItem());
	}

	/**
	 * 获取图片
	 *
	 * @param myimageView    下载任务使用的控件
	 * @param imageViewTouch 显示图片的控件
	 * @param imageUrl       图片路径
	 */
	private void getImage(final ImageView myimageView, final ImageViewTouch imageViewTouch, String imageUrl) {
		try {
			DownloadImage downloadImage = new DownloadImage();
			// Both callback forms swap the placeholder for the downloaded bitmap and reset the
			// zoom base; a null bitmap leaves the placeholder showing.
			downloadImage.addTask(imageUrl, myimageView, new DownloadImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					if (imageBitmap != null) {
						imageViewTouch.setImageBitmapResetBase(imageBitmap, true);
					}
				}

				@Override
				public void imageLoaded(Bitmap imageBitmap, DownloadImageMode callBackTag) {
					if (imageBitmap != null) {
						imageViewTouch.setImageBitmapResetBase(imageBitmap, true);
					}
				}
			});
			downloadImage.doTask(0, 0);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前图片路径
	 *
	 * @return
	 */
	private Uri getCurrentImageUri() {
		File f = new File(Constants.URL + mImageList.get(mPosition).getPath());
		Uri uri = Uri.fromFile(f);
		return uri;
	}

	/***
	 * ImageView的viewpage的适配器
	 *
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Pages by position, filled in instantiateItem and read by the gesture code to find the
		 * visible image.
		 */
		public Map<Integer, ImageViewTouch> views;

		public ImagePagerAdapter() {
			views = new HashMap<Integer, ImageViewTouch>();
		}

		/** 获取数量 */
		@Override
		public int getCount() {
			return mImageList.size();
		}

		/** Create the page for the given position. */
		@Override
		public Object instantiateItem(View container, int position) {
			ImageViewTouch iv = new ImageViewTouch(ViewPagePhotoActivity.this);
			// 设置iv的布局参数
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setBackgroundColor(Color.BLACK);
			iv.setFocusableInTouchMode(true);
			// The placeholder shows first; the local decode or the download below replaces it.
			iv.setImageBitmapResetBase(bm, true);
			if (tag.equals("2")) {
				// For tag "2" the stored path is opened as a local file and decoded at once on
				// this thread.
				File f = new File(mImageList.get(position).getPath());
				Bitmap d = decodeFile(f);
				iv.setImageBitmapResetBase(d, true);
			} else {
				// This extra view serves only as the download task's target; the loaded bitmap
				// goes to iv.
				ImageView img = new ImageView(ViewPagePhotoActivity.this);
				img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				getImage(img, iv, Constants.URL + mImageList.get(position).getPath());
			}
			// 加入iv
			((ViewPager) container).addView(iv);
			// A page created again for the same position replaces the earlier entry.
			views.put(position, iv);
			return iv;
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
			// A page matches its key object only by identity, since instantiateItem returns the
			// view itself.
			return view == ((ImageViewTouch) object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	/***
	 * 页面切换监听
	 *
	 */
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position, int prepos) {
			// 还原之前的缩放率
			final ImageViewTouch imgView = mPagerAdapter.views.get(prepos);
			if (imgView != null) {
				imgView.setImageBitmapResetBase(imgView.mBitmapDisplayed.getBitmap(), true);
			}

			mPosition = position;
			// Counter and caption follow the new page, both 1-based: position 0 of 4 shows "1/4".
			whichTv.setText(new StringBuilder().append(position + 1).append("/").append(mImageList.size()).toString());
			updateShowInfo();
			Atlas data = mImageList.get(position);
			mContent.setText(data.getComment());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Raised on every scroll callback and cleared only by onPageScrollStateChanged.
			mOnPagerScoll = true;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 1 keeps the scrolling flag on; 2 and any other state clear it.
			if (state == 1) {
				// 正在滚动
				mOnPagerScoll = true;
			} else if (state == 2) {
				mOnPagerScoll = false;
			} else {
				mOnPagerScoll = false;
			}
		}
	};

	/***
	 * 缩放手势监听
	 *
	 */
	private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Last scale and focus point, kept so onScaleEnd can clamp and finish the zoom.
		 */
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector, float scaleX, float scaleY) {
			final ImageViewTouch imgView = getCurrentImageView();
			if (imgView != null) {
				// New scale is the current scale times the detector's step: 1.5 * 1.2 = 1.8. It is
				// applied only while the gesture is still active.
				float scale = imgView.getScale() * detector.getScaleFactor();
				currentScale = scale;
				currentMiddleX = scaleX;
				currentMiddleY = scaleY;
				if (detector.isInProgress()) {
					imgView.zoomToNoCenter(scale, scaleX, scaleY);
				}
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			final ImageViewTouch imgView = getCurrentImageView();
			if (imgView != null) {
				Log.d(TAG, "currentScale: " + currentScale + ", maxZoom: " + imgView.mMaxZoom);
				//动画 缩放
				if (currentScale > imgView.mMaxZoom) {
					imgView.zoomToNoCenterWithAni(currentScale / imgView.mMaxZoom, 1f, currentMiddleX, currentMiddleY);
					currentScale = imgView.mMaxZoom;
					imgView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				} else if (currentScale < imgView.mMinZoom) {
					imgView.zoomToNoCenterWithAni(currentScale, imgView.mMinZoom, currentMiddleX, currentMiddleY);
					currentScale = imgView.mMinZoom;
					imgView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				} else {
					imgView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
				}
				imgView.center(true, true);
				//延时响应click
				imgView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mOnScale = false;
					}
				}, 300);
			}
		}
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean ret = true;
			if (!mOnScale) {
				if (mPaused) {
					ret = false;
				} else {
					final ImageViewTouch imgView = getCurrentImageView();
					if (imgView != null) {
						// Scroll distances are old position minus new, so negating them moves the
						// image with the finger; centering then pulls it back inside the view's
						// bounds.
						imgView.panBy(-distanceX, -distanceY);
						imgView.center(true, true);
						imgView.center(true, true);
					}
				}
			}
			return ret;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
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
			// If the base zoom is below 1 (image shrunk to fit), a double tap goes to 3x at the
			// tap point, or back to 1 when already above 2x. Otherwise it toggles around the
			// midpoint of min and max: with min 1 and max 4 the midpoint is 2.5, so a scale of 3
			// goes to 1 and 1.2 goes to 4 at the tap point.
			if (!mPaused) {
				final ImageViewTouch imgView = getCurrentImageView();
				if (imgView != null) {
					if (imgView.mBaseZoom < 1.0f) {
						if (imgView.getScale() > 2.0f) {
							imgView.zoomTo(1.0f);
						} else {
							imgView.zoomToPoint(3.0f, e.getX(), e.getY());
						}
					} else {
						if (imgView.getScale() > (imgView.mMinZoom + imgView.mMaxZoom) / 2f) {
							imgView.zoomTo(imgView.mMinZoom);
						} else {
							imgView.zoomToPoint(imgView.mMaxZoom, e.getX(), e.getY());
						}
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes the activity's resume and pause to the push SDK.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	//处理收藏和取消收藏的结果
	private class ViewPageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The success codes only mean the request finished; GetCodeData.isSuccess decides
			// whether isFav flips. A null or wrong-typed result is dropped without a message.
			switch (msg.what) {
				case FAV_SUCCESS:
					try {
						GetCodeData obj = (GetCodeData) msg.obj;
						if (obj.isSuccess()) {
							// The flipped flag decides what the next tap on the icon sends.
							isFav = true;
							fav.setImageResource(R.drawable.faved);
							Toast.makeText(ViewPagePhotoActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ViewPagePhotoActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {

					}
					break;
				case CANCEL_FAV_SUCCESS:
					try {
						GetCodeData obj = (GetCodeData) msg.obj;
						if (obj.isSuccess()) {
							isFav = false;
							fav.setImageResource(R.drawable.dock_collection);
							Toast.makeText(ViewPagePhotoActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ViewPagePhotoActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {

					}
					break;
				case CONNECT_ERROR:
					// Any failed favorite or cancel job ends here with the same connection-error
					// toast.
					Toast.makeText(ViewPagePhotoActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
}
