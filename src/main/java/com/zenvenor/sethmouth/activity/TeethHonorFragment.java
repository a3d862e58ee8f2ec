/*
 * Shows a news list for the natural-teeth section under an auto-rotating banner. onCreateView
 * sends a banner request and a list request whose callbacks wrap each reply in a Message for
 * mHandler, which stores the banner items, replaces or appends list pages according to pageNum,
 * and refreshes the adapter. updateHeaderView builds one image and one dot per banner item, then
 * starts a background thread. Every three seconds that thread posts the next page index to
 * viewHandler, which moves the pager. A touch pauses the rotation through isContinue.
 * onPageSelected updates the dots, the title and mCurrentIndex, which banner clicks read.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.NewsData;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.myview.CustomViewPager;
import com.zenvenor.sethmouth.myview.NewsDragListView;
import com.zenvenor.sethmouth.util.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TeethHonorFragment extends Fragment implements
		ViewPager.OnPageChangeListener {
	/**
	 * Either request's failure arrives as CONNECT_ERROR; codes 2 and 3 tell list replies from
	 * banner replies.
	 */
	private final static int CONNECT_ERROR = -1;
	private final static int GET_LIST_SUCCESS = 2;
	private final static int GET_LUNBO_SUCCESS=3;

	/**
	 * Zero-based page sent with list requests: 0 makes the reply replace the list, higher values
	 * append; the handler steps it back when a page fails or comes back empty.
	 */
	private int pageNum = 0;
	private int pageSize = 10;

	private NewsDragListView mDragListView;
	private Thread thread;

	private TextView mPicTitle;

	private MyPagerAdapter mVpAdapter;
	/**
	 * One banner image per mLunbo item; its length is the wrap-around bound in whatOption.
	 */
	private ImageView[] tvs;
	private ImageView[] mPoint;
	private LinearLayout mTabs;
	private Handler viewHandler;
	/**
	 * Index of the banner on screen, written by onPageSelected and read by the banner click
	 * listener.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Written by the touch listener and read by the rotation thread, hence volatile.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Next page index the rotation thread posts to viewHandler, kept within 0 to tvs.length - 1 by
	 * whatOption.
	 */
	private AtomicInteger what = new AtomicInteger(0);

	private ArrayList<View> mVpViews = new ArrayList<View>();

	/**
	 * Both request callbacks hand their results here as Messages, so the views are changed only on
	 * the thread this handler is bound to.
	 */
	private OnlieActivitiesHandler mHandler = new OnlieActivitiesHandler();
	private ListAdapter listAdapter;
	private ArrayList<NewsData.NewsItemData> mAllActivitiesItemDatas = new ArrayList<NewsData.NewsItemData>();
	private ArrayList<NewsData.NewsItemData> mLunbo = new ArrayList<NewsData.NewsItemData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The interrupt wakes the rotation thread from its sleep in whatOption, which sets the
		// flag again so the loop in runnable ends.
		thread.interrupt();
	}

	/** 网络请求获取最新动态列表 */
	private JobCallback getListCallback = new JobCallback() {
		public void asyncJobForResult(BaseJob job) {
			// job.obj is passed through as it is; the handler casts it to NewsData.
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
	/** 请求轮播图回调 */
	private JobCallback getLunboCallback=new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			// Same hand-off as the list callback, marked with the banner code so the handler
			// stores it as mLunbo.
			Message msg=new Message();
			if (job.isSuccess()) {
				msg.what=GET_LUNBO_SUCCESS;
				msg.obj=job.obj;
			}else {
				msg.what=CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	}; 

	// 点击轮播图事件
	private class MyOnClickListener implements View.OnClickListener {
		private int index =0;

		// currentIndex不在构造方法中重置，重建轮播后仍指向当前显示的页
		private MyOnClickListener() {
		}

		// 重写OnClick方法
		public void onClick(View v) {
			Intent intent=new Intent();
			// Reads mCurrentIndex rather than the clicked view, so any banner image opens the page
			// onPageSelected last reported; the id and title go along with fixed source and
			// section values.
			intent.putExtra("bizId", mLunbo.get(mCurrentIndex).getId());
			intent.putExtra("source", "01");
			intent.putExtra("section", "2");
			intent.putExtra("title",mLunbo.get(mCurrentIndex).getTitle());
			intent.setClass(getActivity(), ViewPagePhotoActivity2.class);
			startActivity(intent);
		}
	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The loop ends once onDestroyView interrupts the thread.
			while (!Thread.currentThread().isInterrupted()) {
				// While a touch holds isContinue false, nothing is sent and what does not advance,
				// so rotation resumes from the same index after release.
				if (isContinue) {
					// The value is used by viewHandler as the page index; whatOption then advances
					// it and sleeps three seconds.
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.evolution_teeth, container, false);

		mDragListView = (NewsDragListView) view.findViewById(R.id.listView1);
		
		mTabs = (LinearLayout) view.findViewById(R.id.tabs);
		mPicTitle = (TextView) view.findViewById(R.id.pic_title);
		/** 开始联网请求数据 */
		HttpClient httpClient = new HttpClient();
		// 轮播图数据
		httpClient.onlineActivities(getLunboCallback, 3, 1, pageNum,
				pageSize, Constants.NATURAL_TEETH);
		// 最新动态数据
		httpClient.onlineActivities(getListCallback, 3, 0, pageNum,
				pageSize, Constants.NATURAL_TEETH);
		// 轮播图切换线程
		thread = new Thread(runnable);
		listAdapter = new ListAdapter(this.getActivity(),
				new ArrayList<NewsData.NewsItemData>());
		mDragListView.setAdapter(listAdapter);
		
		mDragListView.hintFooterView();
		// 刷新事件
		mDragListView
				.setOnRefreshListener(new NewsDragListView.OnRefreshLoadingMoreListener() {

					@Override
					public void updateHeaderView(final CustomViewPager viewPager) {
						try {
							viewPager.setFocusable(true);
							// Arrays and the page list are rebuilt from mLunbo on every call, and
							// mTabs is emptied first so dots do not pile up across refreshes.
							mPoint = new ImageView[mLunbo.size()];
							mVpViews = new ArrayList<View>();
							tvs = new ImageView[mLunbo.size()];
							mTabs.removeAllViews();
							for (int i = 0; i < tvs.length; i++) {
								// 动态创建小图片
								tvs[i] = new ImageView(getActivity());
								// Each banner image is loaded at the full display width.
								Tool.getImageForWith(
										tvs[i],
										Constants.URL
												+ mLunbo.get(i).getCover(),
										getActivity().getWindowManager().getDefaultDisplay().getWidth(),
										null);
								// 将动态添加的图片作为滑动的图片
								mVpViews.add(tvs[i]);

								mPoint[i] = new ImageView(
										TeethHonorFragment.this.getActivity());
								mPoint[i].setPadding(10, 0, 10, 0);

								// Only the first dot starts selected, matching page 0 of a fresh
								// header.
								if (i == 0) {
									mPoint[i].setImageResource(R.drawable.round_selected);
								} else {
									mPoint[i].setImageResource(R.drawable.round_default);
								}
								// tv上添加的监听
								tvs[i].setOnClickListener(new MyOnClickListener());
								mTabs.addView(mPoint[i]);
								viewPager
										.setOnPageChangeListener(TeethHonorFragment.this);
							}
							// A second rebuild reuses the adapter; changeData together with
							// POSITION_NONE makes the pager recreate all pages.
							if (mVpAdapter != null) {
								mVpAdapter.changeData(mVpViews);
							} else {
								mVpAdapter = new MyPagerAdapter(mVpViews);
								viewPager.setAdapter(mVpAdapter);
							}
							// Returning false leaves swiping to the pager; down and move pause
							// rotation, while up or any other action, such as cancel, resumes it.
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

							// Replaced on each rebuild; the rotation thread reads the field every
							// pass, so it always posts to the newest one.
							viewHandler = new Handler() {
								public void handleMessage(
										android.os.Message msg) {
									viewPager.setCurrentItem(msg.what);
									super.handleMessage(msg);
								};
							};
							// A Thread can be started only once, so repeated rebuilds share the
							// single rotation thread.
							if (!thread.isAlive()) {
								thread.start();
							}

						} catch (Exception e) {
						}
					}

					@Override
					public void onRefresh() {

						// Resetting to page 0 makes the list reply replace the old items and clear
						// the row cache.
						pageNum = 0;
						/** 开始联网请求数据 */
						HttpClient httpClient = new HttpClient();
						// 最新动态数据
						httpClient.onlineActivities(getListCallback,
								3,
								0,
								pageNum, pageSize, Constants.NATURAL_TEETH);
						//轮播图数据
						httpClient.onlineActivities(getLunboCallback, 3, 1, pageNum,
								pageSize, Constants.NATURAL_TEETH);

					}

					@Override
					public void onLoadMore() {

						// With items loaded, pageNum 0 becomes 1 and 1 becomes 2; with none loaded
						// it is set to 1.
						if (mAllActivitiesItemDatas.size() > 0) {
							pageNum = pageNum + 1;
						} else {
							pageNum = 1;
						}
						/** 开始联网请求数据 */
						HttpClient httpClient = new HttpClient();
						// 开始请求数据
						httpClient.onlineActivities(getListCallback,
								3,
								0,
								pageNum, pageSize, Constants.NATURAL_TEETH);

					}
				});

		// 刷新完成将刷新头部隐藏
		mDragListView.onRefreshComplete();
		return view;
	}

	private class ListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater listContainer; // 视图容器
		/**
		 * Caches one inflated row per position; getView returns the cached row, so each position
		 * is bound only once until the handler clears the map on a page-0 reply.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		private ArrayList<NewsData.NewsItemData> vector; // 功能的数组

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		public ListAdapter(Context context, ArrayList<NewsData.NewsItemData> vector) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return vector.size(); // 返回ListView中功能项个数
		}

		@Override
		public Object getItem(int arg0) {
			return vector.get(arg0); // 返回成员
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The convertView offered by the ListView is replaced by the cached row for this
			// position, or null if none.
			convertView = hashMap.get(position);
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(
						R.layout.online_activities_item, null);
				listItemView.title = (TextView) convertView
						.findViewById(R.id.list_title);
				listItemView.content = (TextView) convertView
						.findViewById(R.id.content_textView);

				listItemView.imageView = (ImageView) convertView
						.findViewById(R.id.list_imageView);
				listItemView.time = (TextView) convertView
						.findViewById(R.id.time);

				convertView.setTag(listItemView);
				final NewsData.NewsItemData onlineActivitiesItemData = vector
						.get(position); // 获取当前滑动item
				listItemView.title
						.setText(onlineActivitiesItemData.getTitle());
				listItemView.content.setText(onlineActivitiesItemData
						.getContent());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
				// createTime is parsed as epoch milliseconds; a non-numeric value makes
				// Long.valueOf throw NumberFormatException.
				listItemView.time.setText(df
						.format(Long.valueOf(onlineActivitiesItemData.getCreateTime())));
				// 如果包含视频
				if (onlineActivitiesItemData.isVedio()) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.vedio_red_icon);
					// setCompoundDrawables draws only within bounds already set on the drawable,
					// so the bounds are set first.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					listItemView.time.setCompoundDrawables(drawable, null,
							null, null);
				} else {
					listItemView.time
							.setCompoundDrawables(null, null, null, null);
				}

				Tool.getImage(listItemView.imageView, Constants.URL
						+ onlineActivitiesItemData.getCover(), null);

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id",
								onlineActivitiesItemData.getId());

						// The login check runs at click time: with no stored user the click opens
						// LoginActivity, otherwise the detail screen; both get the id extra.
						RegisterData registerData = SethmouthDBHelper
								.getInstance(getActivity()).selectUserInfo();
						if(registerData==null){
							intent.setClass(getActivity(),
									LoginActivity.class);
						}else {
							intent.setClass(getActivity(),
									NaturalTeethDetailActivity.class);
						}
						
						startActivity(intent);
					}
				});
				if (!hashMap.containsKey(position)) {
					hashMap.put(position, convertView);
				}
			} else {
				// A cached row is returned as it is; its fields are not bound again.
				listItemView = (ListItemView) convertView.getTag();
			}
			return convertView;
		}

		public class ListItemView { // 自定义控件集合

			private TextView title;
			private TextView content;
			private TextView time;

			private ImageView imageView;
		}
	}

	private class OnlieActivitiesHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			// GET_LUNBO_SUCCESS has no case below; the banner list is stored here, on the main
			// thread, just before updateHeaderView builds the pages and dots from it.
			if (msg.what == GET_LUNBO_SUCCESS) {
				mLunbo = ((NewsData) msg.obj).getList();
			}
			// Every reply, success or failure, ends the refresh and load-more indicators before
			// the outcome is handled.
			mDragListView.onRefreshComplete();
			mDragListView.onLoadMoreComplete(false);
			switch (msg.what) {
			case GET_LIST_SUCCESS:
				NewsData onlineActivitiesData = (NewsData) msg.obj;
				// A null or empty page leaves the list unchanged.
				if (onlineActivitiesData != null
						&& onlineActivitiesData.getList().size() > 0) {
					mDragListView.setFooterViewVisible();
					// Clearing the row cache stops rows bound to the old items from being reused
					// for the new list.
					if (pageNum == 0) {
						listAdapter.getHashMap().clear();
						mAllActivitiesItemDatas = onlineActivitiesData
								.getList();
					} else {
						mAllActivitiesItemDatas.addAll(onlineActivitiesData
								.getList());
					}
					// Example: recordCount 23, pageSize 10; after pages 0, 1 and 2 hold 10 + 10 +
					// 3 = 23 items, equality marks everything loaded.
					if (mAllActivitiesItemDatas.size() == onlineActivitiesData
							.getRecordCount()) {
						mDragListView.onLoadMoreComplete(true);
					} else {
						mDragListView.onLoadMoreComplete(false);
					}
					// The adapter shares this list object, so later addAll calls change its data
					// directly.
					listAdapter.vector = mAllActivitiesItemDatas;
					listAdapter.notifyDataSetChanged();
				} else if (pageNum > 0) {
					// An empty page is asked for again by the next load-more.
					pageNum = pageNum - 1;
				}
				break;

			case CONNECT_ERROR:
				// A failed load-more asks for the same page again next time.
				if (pageNum > 0) {
					pageNum = pageNum - 1;
				}
				Toast.makeText(getActivity(), R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		if (arg0 > -1) {
			for (ImageView item : mPoint) {
				item.setImageResource(R.drawable.round_default);
			}

			mPoint[arg0].setImageResource(R.drawable.round_selected);
			mCurrentIndex = arg0;
			// The title follows the selected page.
			mPicTitle.setText(mLunbo.get(mCurrentIndex).getTitle());
		}
	}

	/**
	 * 图片轮换
	 */
	private void whatOption() {
		what.incrementAndGet();
		// With 3 images, what goes 0, 1, 2, then 3 exceeds 2 and drops by 3 back to 0.
		if (what.get() > tvs.length - 1) {
			what.getAndAdd(-tvs.length);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Catching the exception clears the interrupt flag, so it is set again for the loop in
			// runnable to see.
			Thread.currentThread().interrupt();
		}
	}

	private class MyPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public MyPagerAdapter(ArrayList<View> views) {
			// A null list becomes empty, so getCount returns 0.
			if (views != null) {
				this.views = views;
			} else {
				this.views = new ArrayList<View>();
			}
		}

		public void changeData(ArrayList<View> views) {
			this.views = views;
			// Since getItemPosition always answers POSITION_NONE, this makes the pager destroy and
			// rebuild every page.
			this.notifyDataSetChanged();
		};

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			try {
				((ViewPager) arg0).removeView((View) arg2);
			} catch (Exception e) {
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Every existing page counts as removed on each data change, so swapped-in image views
			// always appear.
			return POSITION_NONE;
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
			View v = views.get(arg1);
			//设置轮播图的文字
			if (mLunbo!=null) {
				// The pager also instantiates pages next to the shown one, so the title may
				// briefly name a neighbour until onPageSelected sets it.
				mPicTitle.setText(mLunbo.get(arg1).getTitle());
			}

			((ViewPager) arg0).addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its view itself, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; pages are rebuilt from mLunbo.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
