/*
 * Shows online activities as a paged pull-to-refresh list under an auto-cycling banner pager.
 * HttpClient requests with flag 1 fill the banner and requests with flag 0 fill the list. Their
 * callbacks post messages to mHandler, which stores the banner items in mLunbo, ends the refresh
 * and merges list pages into the adapter. updateHeaderView rebuilds the banner images and dots
 * from mLunbo and starts one worker thread, which posts the next page index to viewHandler every
 * three seconds while isContinue is set. pageNum is shared by onRefresh, onLoadMore and the
 * handler.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.OnlineActivitiesData;
import com.zenvenor.sethmouth.data.OnlineActivitiesData.OnlineActivitiesItemData;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.myview.CustomViewPager;
import com.zenvenor.sethmouth.myview.NewsDragListView;
import com.zenvenor.sethmouth.util.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @说明 在线活动
 */
public class OnlineActivitiesActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Message codes sent from the two job callbacks to mHandler; both callbacks use CONNECT_ERROR
	 * for a failed job.
	 */
	private static final int CONNECT_ERROR = 1;
	private static final int GET_LIST_SUCCESS = 2;
	private static final int GET_LUNBO_SUCCESS = 3;

	private static final String TAG = "OnlineActivitiesActivity";
	private ImageView mBack;
	private TextView mTitle;

	private int mCurrentIndex = 0;
	/**
	 * Written by the banner touch listener on the UI thread and read by the worker loop, hence
	 * volatile; false pauses auto-scrolling.
	 */
	private volatile boolean isContinue = true;

	/**
	 * Index of the next banner page to show. The worker thread advances it and wraps it to the
	 * range 0 to tvs.length - 1.
	 */
	private AtomicInteger what = new AtomicInteger(0);

	private CustomViewPager mVpContainer;

	private LinearLayout mTabs = null;
	private ImageView mPoint[];// 存放轮播标签
	private ArrayList<View> mVpViews = new ArrayList<View>();
	private ImageView tvs[];// 存放轮播图

	/**
	 * Zero-based page requested from the server. 0 means a fresh first page that replaces the
	 * list.
	 */
	private int pageNum = 0;
	private int pageSize = 10;

	private MyPagerAdapter mVpAdapter;
	private NewsDragListView mDragListView;
	private ListAdapter listAdapter;
	/**
	 * Auto-scroll worker. It is created in onCreate, started at most once in updateHeaderView and
	 * interrupted in onDestroy.
	 */
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_activities);
		findViewById();

		// 请求轮播图
		String lunboUrl = Constants.ONLINE_ACTIVIES_LIST;
		HttpClient client = new HttpClient();
		// Both requests use the same URL and differ only in the flag: 1 asks for banner items and
		// 0 for list items.
		client.onlineActivities(getLunboCallback, 1, pageNum, pageSize,
				lunboUrl);

		// 请求列表
		String listUrl = Constants.ONLINE_ACTIVIES_LIST;

		client.onlineActivities(getListCallback, 0, pageNum, pageSize, listUrl);

		// The thread is not started here, because viewHandler does not exist until
		// updateHeaderView assigns it.
		thread = new Thread(runnable);

		listAdapter = new ListAdapter(this, new ArrayList<OnlineActivitiesItemData>());
		mDragListView.setAdapter(listAdapter);
		// The footer stays hidden until a non-empty list page arrives and the handler calls
		// setFooterViewVisible.
		mDragListView.hintFooterView();
		mDragListView
				.setOnRefreshListener(new NewsDragListView.OnRefreshLoadingMoreListener() {

					@Override
					public void updateHeaderView(final CustomViewPager viewPager) {
						viewPager.setFocusable(true);
						// All banner arrays and views are rebuilt from the current mLunbo on every
						// call, so their lengths always equal mLunbo.size().
						mPoint = new ImageView[mLunbo.size()];
						mVpViews = new ArrayList<View>();
						tvs = new ImageView[mLunbo.size()];
						mTabs.removeAllViews();
						for (int i = 0; i < tvs.length; i++) {
							tvs[i] = new ImageView(OnlineActivitiesActivity.this);
							Tool.getImageForWith(
									tvs[i],
									Constants.URL
											+ mLunbo.get(i).getCover(),
									mScreenWith, null);
							mVpViews.add(tvs[i]);
							mPoint[i] = new ImageView(
									OnlineActivitiesActivity.this);
							mPoint[i].setPadding(10, 0, 10, 0);
							// The first dot starts selected. MyOnClickListener's constructor also
							// resets mCurrentIndex to 0.
							if (i == 0) {
								mPoint[i]
										.setImageResource(R.drawable.round_selected);
							} else {
								mPoint[i]
										.setImageResource(R.drawable.round_default);
							}
							tvs[i].setOnClickListener(new MyOnClickListener());
							mTabs.addView(mPoint[i]);
							viewPager
									.setOnPageChangeListener(OnlineActivitiesActivity.this);
						}

						// getItemPosition returns POSITION_NONE, so changeData forces every page
						// to be re-created with the new views.
						if (mVpAdapter != null) {
							mVpAdapter.changeData(mVpViews);
						} else {
							mVpAdapter = new MyPagerAdapter(mVpViews);
							viewPager.setAdapter(mVpAdapter);
						}
						// A finger down or moving pauses auto-scrolling, and lifting it resumes
						// scrolling. Returning false lets the pager still handle the swipe itself.
						viewPager.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									isContinue = false;
									break;
								case MotionEvent.ACTION_MOVE:
									isContinue = false;
									break;
								case MotionEvent.ACTION_UP:
									isContinue = true;
									break;
								default:
									isContinue = true;
									break;
								}

								return false;
							}
						});
						// msg.what carries the page index. The worker only sends here, and the
						// thread is started below, after this handler is assigned.
						viewHandler = new Handler() {

							public void handleMessage(
									android.os.Message msg) {
								// 开始滑动指定组件
								viewPager.setCurrentItem(msg.what);
								super.handleMessage(msg);
							};
						};
						if (thread.getState() == Thread.State.NEW) {
							thread.start();
						}
					}

					@Override
					public void onRefresh() {
						// A pull-down starts again from page 0 and reloads both the list and the
						// banner.
						pageNum = 0;
						HttpClient client = new HttpClient();
						client.onlineActivities(getListCallback, 0, pageNum,
								pageSize, Constants.ONLINE_ACTIVIES_LIST);
						client.onlineActivities(getLunboCallback, 1, pageNum,
								pageSize, Constants.ONLINE_ACTIVIES_LIST);
					}

					@Override
					public void onLoadMore() {
						// After a first page of 10 items, pageNum goes from 0 to 1. With no items
						// yet, page 1 is requested directly.
						if (mAllActivitiesItemDatas.size() > 0) {
							pageNum++;
						} else {
							pageNum = 1;
						}
						HttpClient client = new HttpClient();
						client.onlineActivities(getListCallback, 0, pageNum,
								pageSize, Constants.ONLINE_ACTIVIES_LIST);
					}
				});

		mDragListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.back:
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
		mTitle.setText(R.string.online_activities);

		mDragListView = (NewsDragListView) findViewById(R.id.listView1);

		mTabs = (LinearLayout) this.findViewById(R.id.tabs);
		mPicTitle = (TextView) this.findViewById(R.id.pic_title);

		// Back clicks reach the activity's onClick, which closes the screen.
		mBack.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Clears every dot, highlights the selected one and shows its title. It also records
		// mCurrentIndex, which the banner click listener uses to choose the activity to open.
		if (position > -1) {
			for (ImageView p : mPoint) {
				p.setImageResource(R.drawable.round_default);
			}
			mPoint[position].setImageResource(R.drawable.round_selected);
			mCurrentIndex = position;
			mPicTitle.setText(mLunbo.get(mCurrentIndex).getTitle());
		} 
	}

	/**
	 * Pages over a supplied list of banner image views. A null list becomes an empty list, so
	 * getCount never sees null.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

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

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The pager also instantiates neighbouring pages, so this title can belong to a page
			// that is not shown. onPageSelected sets it again for the selected page.
			View view = views.get(position);
			if(mLunbo!=null){
				mPicTitle.setText(mLunbo
						.get(position)
						.getTitle());
			}
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no pager state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	private OnlieActivitiesHandler mHandler = new OnlieActivitiesHandler();
	private ArrayList<OnlineActivitiesItemData> mAllActivitiesItemDatas = new ArrayList<OnlineActivitiesItemData>();
	private ArrayList<OnlineActivitiesItemData> mLunbo = new ArrayList<OnlineActivitiesItemData>();
	private TextView mPicTitle;

	private class OnlieActivitiesHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mLunbo is replaced on the main thread, before onRefreshComplete rebuilds the
			// banner header from it. The handler only ends the refresh for GET_LUNBO_SUCCESS.
			if (msg.what == GET_LUNBO_SUCCESS) {
				mLunbo = ((OnlineActivitiesData) msg.obj).getList();
			}
			// This runs for every message (list, banner or error), so the refresh indicator ends
			// on whichever response arrives.
			mDragListView.onRefreshComplete();
			switch (msg.what) {
			case CONNECT_ERROR:
				// A failed load-more page is asked for again by the next load-more.
				if (pageNum > 0)
					pageNum--;
				Toast.makeText(OnlineActivitiesActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case GET_LIST_SUCCESS:
				OnlineActivitiesData activitiesData = (OnlineActivitiesData) msg.obj;
				// A null or empty page stops here, so the footer and adapter are left as they
				// were, and pageNum steps back so that the next load-more asks for it again.
				if (activitiesData == null || activitiesData.getList().size() <= 0) {
					if (pageNum > 0)
						pageNum--;
					return;
				}
				mDragListView.setFooterViewVisible();
				// Page 0 replaces the list and clears the cached row views. ListAdapter reuses the
				// view cached per position without rebinding it, so stale rows would otherwise
				// show old items.
				if (pageNum == 0) {
					listAdapter.getHashMap().clear();
					mAllActivitiesItemDatas = activitiesData.getList();
				} else {
					mAllActivitiesItemDatas
							.addAll(activitiesData.getList());
				}
				// The value is true once the accumulated items reach the server's total. With
				// recordCount 25 and pageSize 10, that happens after pages 0, 1 and 2.
				if (mAllActivitiesItemDatas.size() == activitiesData.getRecordCount()) {
					mDragListView.onLoadMoreComplete(true);
				} else {
					mDragListView.onLoadMoreComplete(false);
				}
				// The adapter holds the same list object, so later addAll calls change its data
				// directly.
				listAdapter.vector = mAllActivitiesItemDatas;
				listAdapter.notifyDataSetChanged();
				break;

			}
		}
	}

	/**
	 * Turns a finished list job into a message. mHandler does the view work in handleMessage, and
	 * on success the parsed OnlineActivitiesData travels in msg.obj.
	 */
	private JobCallback getListCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = GET_LIST_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Same as getListCallback, but a success is tagged GET_LUNBO_SUCCESS so the handler replaces
	 * mLunbo.
	 */
	private JobCallback getLunboCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = GET_LUNBO_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};

	private Handler viewHandler;

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each pass shows page what, then whatOption advances the index and sleeps. An
			// interrupt ends the loop.
			do {
				if (isContinue) {
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			} while (!Thread.currentThread().isInterrupted());
		}

	};

	/**
	 * Opens the detail screen for the banner page recorded in mCurrentIndex, passing only its id.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		private MyOnClickListener() {
			mCurrentIndex = index;
		}

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.putExtra("id", mLunbo.get(mCurrentIndex).getId());
			intent.setClass(OnlineActivitiesActivity.this,
					OnlineActivitiesDetailActivity.class);
			startActivity(intent);

			Log.d(TAG, "currentIndex:" + mCurrentIndex);
		}

	}

	private void whatOption() {
		what.incrementAndGet();
		// This wraps past the last page. With 3 images, what goes from 2 to 3, then 3 minus 3
		// gives 0.
		if (what.get() > tvs.length - 1) {
			what.getAndAdd(-tvs.length);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Setting the interrupt flag again (catching the exception cleared it) lets the run
			// loop's isInterrupted check see it, so onDestroy's interrupt stops the worker.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs the push library's resume and pause calls with the activity lifecycle.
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
		thread.interrupt();
	}

	/**
	 * Builds list rows from vector. It caches one inflated view per position in hashMap and
	 * ignores convertView, so a position's row is built and bound only once.
	 */
	private class ListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater listContainer;
		private ArrayList<OnlineActivitiesItemData> vector;
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		public ListAdapter(Context context,
				ArrayList<OnlineActivitiesItemData> vector) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		/**
		 * @return the hashMap
		 */
		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		/**
		 * @param hashMap
		 *            the hashMap to set
		 */
		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public Object getItem(int arg0) {
			return vector.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A cached view is returned unchanged, so any change to the data at a position needs
			// the cache cleared first.
			View infalteView = hashMap.get(position);
			final ListItemView listItemView = new ListItemView();

			if (infalteView == null) {
				infalteView = listContainer.inflate(
						R.layout.online_activities_item, null);
				listItemView.title = (TextView) infalteView
						.findViewById(R.id.list_title);
				listItemView.content = (TextView) infalteView
						.findViewById(R.id.content_textView);
				listItemView.imageView = (ImageView) infalteView
						.findViewById(R.id.list_imageView);
				listItemView.time = (TextView) infalteView
						.findViewById(R.id.time);

				infalteView.setTag(listItemView);
				final OnlineActivitiesItemData onlineActivitiesItemData = vector
						.get(position);
				listItemView.title.setText(onlineActivitiesItemData.getTitle());
				listItemView.content.setText(onlineActivitiesItemData
						.getSummary());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// create_time is parsed as a long and formatted as epoch milliseconds, for example
				// "2000-01-31 08:05". A non-numeric value makes Long.valueOf throw.
				listItemView.time.setText(df.format(Long
						.valueOf(onlineActivitiesItemData.getCreate_time())));
				if (onlineActivitiesItemData.isIs_sign()) {
					Drawable img_off = getResources().getDrawable(
							R.drawable.baoming);
					// setCompoundDrawables draws nothing unless the drawable has bounds, so they
					// are set to its intrinsic minimum size.
					img_off.setBounds(0, 0, img_off.getMinimumWidth(),
							img_off.getMinimumHeight());
					listItemView.time.setCompoundDrawables(img_off, null, null,
							null);
				}
				Tool.getImage(listItemView.imageView, Constants.URL
						+ onlineActivitiesItemData.getCover(), null);
				infalteView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						// The detail screen receives the id, the sign-up flag under "is_sigup" and
						// the title.
						intent.putExtra("id", onlineActivitiesItemData.getId());
						intent.putExtra("is_sigup",
								onlineActivitiesItemData.isIs_sign());
						intent.putExtra("title",
								onlineActivitiesItemData.getTitle());
						intent.setClass(OnlineActivitiesActivity.this,
								OnlineActivitiesDetailActivity.class);
						startActivity(intent);
					}
				});
				if (!hashMap.containsKey(position)) {
					hashMap.put(position, infalteView);
				}
			} else {
				final ListItemView tag = (ListItemView) infalteView.getTag();
			}
			return infalteView;
		}

		public class ListItemView {
			private TextView title;
			private TextView content;
			private ImageView imageView;
			private TextView time;
		}

	}
}
