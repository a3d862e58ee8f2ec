/*
 * Builds the app's home screen: a banner carousel fed by a server request, a row of shortcut tiles
 * that open other screens, and an update prompt. onCreate fires two async requests whose callbacks
 * post messages to MainPageHandler, so all view work happens on the main thread. A successful
 * banner reply fills the ViewPager and starts a background thread that sends page indexes through
 * viewHandler every three seconds, paused while the user touches the pager. A version reply that
 * differs from the installed versionName shows a dialog whose buttons come back through onClick.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.Lunbo;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.data.Update;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.myview.CustomViewPager;
import com.zenvenor.sethmouth.util.Tool;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class MainPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private final static String TAG = "MainPageActivity";
	private CustomViewPager mVpContainer;
	private LinearLayout mTabs = null;
	private ImageView[] mPoint;
	private TextView mPicTitle;
	// 在线活动
	private LinearLayout mOnlineActivities;
	// 有奖互动
	private LinearLayout mPrizeInteraction;
	// 网上预约
	private LinearLayout mOnlineBooking;
	// 最新信息
	private TextView mNewsLayout;
	// 口腔点滴
	private TextView mDentalClick;
	// 诊疗指南
	private TextView mMedicalGuide;
	// 进口前沿
	private TextView mDentalFrontier;
	// 天然牙齿
	private TextView mNaturalTeeth;
	
	/**
	 * One banner ImageView per carousel item; its length is the modulus whatOption wraps the
	 * auto-scroll index against, so it must be built before the carousel thread starts.
	 */
	private ImageView[] tvs;
	/**
	 * Index of the banner on screen, kept by onPageSelected and read by MyOnClickListener to pick
	 * which Lunbo item a tap opens.
	 */
	private int mCurrentIndex = 0;
	private Lunbo lunbo;
	private Update update;
	/**
	 * Written by the touch listener on the main thread and read by the carousel thread, hence
	 * volatile; false pauses auto-scrolling while a finger is down or moving.
	 */
	private volatile boolean isContinue = true;
	private Thread thread;
	/**
	 * Next page the carousel thread will show, in the range 0 to tvs.length - 1, advanced only by
	 * whatOption.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Message codes for mHandler; viewHandler does not use them, since its msg.what is a page
	 * index.
	 */
	private static final int REQUEST_SUCCESS = 2;
	private static final int CONNECT_ERROR = 1;
	private static final int GET_VERSTION_SUCCESS = 3;

	private MyPagerAdapter mVpAdapter;
	/**
	 * Pages handed to MyPagerAdapter; the banner reply appends to it and never clears it.
	 */
	private ArrayList<View> mVpViews = new ArrayList<View>();
    private MainPageHandler mHandler = new MainPageHandler();
    
    /**
     * Turns the banner request result into a message so the Lunbo is handled by mHandler rather
     * than on the thread that runs the callback.
     */
    private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = REQUEST_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * A failed version check shares CONNECT_ERROR with the banner request, so either failure shows
	 * the same toast.
	 */
	private JobCallback updateCallback = new JobCallback() {
		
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
	
   /**
    * Created with the activity on the main thread, so setCurrentItem runs there even though the
    * carousel thread sends the messages.
    */
   private final Handler viewHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			mVpContainer.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
		findViewById();

		// Both requests run at once and may answer in either order; the handler deals with each
		// reply on its own.
		HttpClient httpClient = new HttpClient();
		httpClient.mainPageLunbo(jobCallback, Constants.MAIN_PAGE_LUNBO);
		// 更新版本
		httpClient.updateVerstion(updateCallback, Constants.UPDATE_VERSIONT);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.online_activities:
			Intent intent = new Intent();
			intent.setClass(this, OnlineActivitiesActivity.class);
			startActivity(intent);
			break;
		case R.id.prize_interaction:
			Intent intent2 = new Intent();
			intent2.setClass(this, PrizeInteractionActivity.class);
			startActivity(intent2);
			break;
		case R.id.online_booking:
			// 判断有没有登录过，如果登录过跳到网上预约
			RegisterData registerData = SethmouthDBHelper.getInstance(MainPageActivity.this).selectUserInfo();
			if (registerData == null) {
				Intent intent3 = new Intent();
				intent3.setClass(this, LoginActivity.class);
				startActivity(intent3);
			}else {
				Intent intent3 = new Intent();
				intent3.setClass(this, OnlineBookingActivity.class);
				startActivity(intent3);
			}
			break;
		case R.id.news_layout:
			Intent intent4 = new Intent();
			intent4.setClass(this, NewsInformationActivity.class);
			startActivity(intent4);
			break;
		case R.id.dental_click:
			Intent intent5 = new Intent();
			intent5.setClass(this, DentalClickActivity.class);
			startActivity(intent5);
			break;
		case R.id.medical_guide:
			Intent intent6 = new Intent();
			intent6.setClass(this, MedicalGuideActivity.class);
			startActivity(intent6);
			break;
		case R.id.dental_frontier:
			Intent intent7 = new Intent();
			intent7.setClass(this, DentalFrontierActivity.class);
			startActivity(intent7);
			break;
		case R.id.update:
			// The update buttons exist only in the dialog built after GET_VERSTION_SUCCESS, so
			// update is set by the time these cases run.
			mUpdateDialog.dismiss();
			Intent intent8 = new Intent();
			intent8.setAction(Intent.ACTION_VIEW); 
			Uri content_url = Uri.parse(update.getUrl()); 
			intent8.setData(content_url); 
			startActivity(intent8);
			break;
		case R.id.unupdate:
			mUpdateDialog.dismiss();
			break;
		case R.id.natural_teeth:
			Intent intent9 = new Intent();
			intent9.setClass(this, NaturalTeethActivity.class);
			startActivity(intent9);
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();

		mVpContainer = (CustomViewPager) this.findViewById(R.id.viewpager);
		mTabs = (LinearLayout) this.findViewById(R.id.tabs);
		mPicTitle = (TextView) this.findViewById(R.id.pic_title);
		
		mOnlineActivities = (LinearLayout) this.findViewById(R.id.online_activities);
		mPrizeInteraction = (LinearLayout) this.findViewById(R.id.prize_interaction);
		mOnlineBooking = (LinearLayout) this.findViewById(R.id.online_booking);
		mNewsLayout = (TextView) this.findViewById(R.id.news_layout);
		mDentalClick = (TextView) this.findViewById(R.id.dental_click);
		mMedicalGuide = (TextView) this.findViewById(R.id.medical_guide);
		mDentalFrontier = (TextView) this.findViewById(R.id.dental_frontier);
		mNaturalTeeth = (TextView) this.findViewById(R.id.natural_teeth);
		
		// All tiles route through this activity's onClick, which tells them apart by view id.
		mOnlineActivities.setOnClickListener(this);
		mPrizeInteraction.setOnClickListener(this);
		mOnlineBooking.setOnClickListener(this);
		mNewsLayout.setOnClickListener(this);
		mDentalClick.setOnClickListener(this);
		mMedicalGuide.setOnClickListener(this);
		mDentalFrontier.setOnClickListener(this);
		mNaturalTeeth.setOnClickListener(this);
	}

	/**
	 * Tap handler for a banner image; every banner shares the same logic and picks its item from
	 * mCurrentIndex, not from the view that was tapped.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		private MyOnClickListener() {
			super();
			// index is always 0, so each new listener resets mCurrentIndex to the first banner;
			// this happens while the pages are built, before any page is selected.
			mCurrentIndex = this.index;
		}

		@Override
		public void onClick(View v) {

			if (lunbo!=null && lunbo.getList().size()>0) {
				Lunbo.LunboItem lunboItem = lunbo.getList().get(mCurrentIndex);
				// The type picks the target screen: 1 opens the activity detail by id, while 2, 4
				// and 5 open the photo viewer with source/section pairs 02/1, 01/2 and 03/3. Any
				// other type does nothing.
				if (lunboItem.getType() == 1) {
					Intent intent = new Intent();
					intent.setClass(MainPageActivity.this, OnlineActivitiesDetailActivity.class);
					intent.putExtra("id", lunboItem.getBiz());
					startActivity(intent);
				}else if (lunboItem.getType() == 2) {
					Intent intent = new Intent();
					intent.putExtra("bizId", lunboItem.getBiz());
					intent.putExtra("source", "02");
					intent.putExtra("section", "1");
					intent.putExtra("title", lunboItem.getName());
					intent.setClass(MainPageActivity.this, ViewPagePhotoActivity2.class);
					startActivity(intent);
				}else if (lunboItem.getType() == 4) {
					Intent intent = new Intent();
					intent.putExtra("bizId", lunboItem.getBiz());
					intent.putExtra("source", "01");
					intent.putExtra("section", "2");
					intent.putExtra("title", lunboItem.getName());
					intent.setClass(MainPageActivity.this, ViewPagePhotoActivity2.class);
					startActivity(intent);
				}else if (lunboItem.getType() == 5) {
					Intent intent = new Intent();
					intent.putExtra("bizId", lunboItem.getBiz());
					intent.putExtra("source", "03");
					intent.putExtra("section", "3");
					intent.putExtra("title", lunboItem.getName());
					intent.setClass(MainPageActivity.this, ViewPagePhotoActivity2.class);
					startActivity(intent);
				}
			}
			
			Log.d(TAG, "currentIndex:" + mCurrentIndex);
		}

	}

	/**
	 * Shows the prebuilt views in mVpViews by position, adding and removing them from the pager as
	 * it pages.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private ArrayList<View> views = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> views) {
			if (views != null) {
				this.views = views;
			} else {
				this.views = new ArrayList<View>();
			}
		}

		public void changeData(ArrayList<View> views) {
			this.views = views;
			notifyDataSetChanged();
		}

		/**
		 * Reporting every page as gone makes notifyDataSetChanged in changeData rebuild all pages
		 * instead of keeping stale ones.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			View view = views.get(arg1);
			ViewPager cvp = (ViewPager) arg0;
			cvp.removeView(view);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			View view = views.get(arg1);
			ViewPager cvp = (ViewPager) arg0;
			cvp.addView(view);
			// The title is set for the page being created but then hidden, so it never shows;
			// onPageSelected does the same.
			if (lunbo!=null) {
				mPicTitle.setText(lunbo.getList().get(arg1).getName());
			}
			mPicTitle.setVisibility(View.GONE);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * Runs on the main thread and turns the async replies into UI: it builds the carousel, shows a
	 * connection toast, or offers an update.
	 */
	private class MainPageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_SUCCESS:
				lunbo =  (Lunbo) msg.obj;
				// An empty or missing list builds nothing and starts no carousel thread, so tvs
				// and mPoint stay null.
				if (lunbo!=null && lunbo.getList().size()>0) {
					mPoint = new ImageView[lunbo.getList().size()];// 创建小点数组
					tvs = new ImageView[lunbo.getList().size()];// 创建ImageView视图数组
					// Clears the dot row so a repeated reply does not stack extra indicators.
					mTabs.removeAllViews();
					for (int i = 0; i < tvs.length; i++) {
						tvs[i] = new ImageView(MainPageActivity.this);
						LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
						tvs[i].setLayoutParams(tvlp);
						Tool.getImageForWith(tvs[i], Constants.URL + lunbo.getList().get(i).getImg_path(), mScreenWith, null);
						mVpViews.add(tvs[i]);

						mPoint[i] = new ImageView(MainPageActivity.this);
						mPoint[i].setPadding(5, 0, 5, 0);// 设置小点之间的间隙
						// The first dot starts highlighted to match page 0, which the pager shows
						// first; onPageSelected moves the highlight after that.
						if (i == 0) {
							mPoint[i].setImageResource(R.drawable.round_selected);
						} else {
							mPoint[i].setImageResource(R.drawable.round_default);// 初始值，第一个默认被选中
						}
						tvs[i].setOnClickListener(new MyOnClickListener());
						mTabs.addView(mPoint[i]);

					}
					
					mVpContainer.setFocusable(true);
					mVpContainer.setOnPageChangeListener(MainPageActivity.this);
					mVpAdapter = new MyPagerAdapter(mVpViews);
					mVpContainer.setAdapter(mVpAdapter);
					// Returning false below lets the pager still handle the swipe; the listener
					// only pauses the carousel while the finger is down or moving and resumes it
					// on lift.
					mVpContainer.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View arg0, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:// 按下
							case MotionEvent.ACTION_MOVE:// 移动
								isContinue = false;
								break;
							case MotionEvent.ACTION_UP:// 抬起
								isContinue = true;
								break;

							default:
								isContinue = true;
								break;
							}
							return false;
						}
					});
					// 自动轮播
					thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Stops only when onDestroy interrupts it; whatOption restores the
							// interrupt flag so this check sees it.
							while (!Thread.currentThread().isInterrupted()) {
								if (isContinue) {
									viewHandler.sendEmptyMessage(what.get());
									whatOption();
								}
							}
						}
					});
					thread.start();
					
				}
				break;
			case CONNECT_ERROR:
				Toast.makeText(MainPageActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case GET_VERSTION_SUCCESS:

				update = (Update) msg.obj;
				if (update.isSuccess()) {
					try {
						// Any difference between the server version string and the installed one,
						// newer or older, shows the dialog. A failed version lookup or a null
						// version is swallowed, so no dialog appears.
						if (!update.getVersion().equals(getVersionName())) {
							mUpdateDialog = createUpdateDialog(MainPageActivity.this,update.getVersion()+"版本");
							mUpdate = (TextView) mUpdateDialog.findViewById(R.id.update);
							mUnUpdate = (TextView) mUpdateDialog.findViewById(R.id.unupdate);
							mUnUpdate.setOnClickListener(MainPageActivity.this);
							mUpdate.setOnClickListener(MainPageActivity.this);
							mUpdateDialog.show();
						} 
						
					} catch (Exception e) {
					}
				}
				
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * 获取版本信息
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// versionName comes from the manifest of the installed package.
		String version = packInfo.versionName;
		return version;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// All dots are reset first so exactly one is highlighted, the one at the selected
		// position.
		if (position > -1) {
			for (ImageView p : mPoint) {
				p.setImageResource(R.drawable.round_default);
			}
			mPoint[position].setImageResource(R.drawable.round_selected);
			mCurrentIndex = position;
			
			if (lunbo!=null) {
				mPicTitle.setText(lunbo.getList().get(position).getName());
			}
			mPicTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Advances and wraps the index, then sleeps; with tvs.length 3, the value 2 becomes 3, is
	 * above 2, and is reduced by 3 to 0.
	 */
	private void whatOption() {
		this.what.incrementAndGet();
		if (what.get() > tvs.length - 1) {
			what.getAndAdd(-tvs.length);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Catching the interrupt clears the flag, so it is set again here for the carousel
			// loop to see and exit.
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Set by the first back press and cleared by a timer three seconds later; a second press while
	 * it is set finishes the activity.
	 */
	private boolean isfinish = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (isfinish) {
				finish();
			}else {
				isfinish = true;
				Toast.makeText(getApplicationContext(), "再次点击返回键将退出应用", Toast.LENGTH_SHORT).show();
				TimerTask tt = new TimerTask() {
					
					@Override
					public void run() {
						isfinish = false;
						
					}
				};
				Timer t = new Timer();
				// Runs on the Timer's own thread, which clears the flag after 3000 ms and so
				// closes the window for a second press.
				t.schedule(tt, 3000);
			}
		}
		// Returns false for every key, including back, without calling the superclass.
		return false;
	};
	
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the carousel loop; thread is null if no banner reply with items arrived.
		if (thread != null) {
			thread.interrupt();
		}
	}
	
	/**
	 * Set only when a version mismatch is found; onClick reaches them through the update and
	 * unupdate ids.
	 */
	private Dialog mUpdateDialog;
	private TextView mUpdate;
	private TextView mUnUpdate;
	/**
	 * Inflates the update layout, puts msg in its content text and wraps it in a dialog with the
	 * custom style; the caller wires the buttons and shows it.
	 */
	public Dialog createUpdateDialog(Context context, String msg) {

		// 首先得到整个View
		View view = LayoutInflater.from(context).inflate(
				R.layout.update_version, null);
		// 提示文字
		TextView tipTextView = (TextView) view.findViewById(R.id.content);
		// 设置提示内容
		tipTextView.setText(msg);

		// 创建自定义样式dialog
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
		// Back or a tap outside can close the dialog without either button, leaving the update
		// unanswered.
		loadingDialog.setCancelable(true);// 是否可以按“返回键”消失
		loadingDialog.setContentView(view);// 设置布局
		return loadingDialog;

	}

}
