/*
 * Shows a pull-to-refresh, pageable list of items fetched over HTTP, under a header carousel of
 * cover images that advances by itself. onCreateView sends two requests, and their callbacks post
 * Messages to mHandler. On the main thread, mHandler either replaces mLunbo or merges a list page
 * into mAllActivitiesItemDatas and hands that list to ListAdapter. The list view calls
 * updateHeaderView to rebuild the carousel pages and dots from mLunbo; that call also starts a
 * background thread, if it is not running, which posts the next page index to viewHandler every 3
 * seconds. pageNum is shared by the refresh, load-more and error paths.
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
import com.zenvenor.sethmouth.data.NewsData.NewsItemData;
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

public class TeethArtFragment extends Fragment implements
		ViewPager.OnPageChangeListener
{
	private NewsDragListView mDragListView;
	/**
	 * The carousel page last reported by onPageSelected; a carousel click opens the mLunbo item at
	 * this index.
	 */
	private int mCurrentIndex = 0;

	// 轮播广告的指示点
	private ImageView[] mPoint;
	private LinearLayout mTabs;
	private TextView mPicTitle;
	/**
	 * One ImageView per carousel item, rebuilt on each header update; its length is also the wrap
	 * bound for the auto-scroll index in whatOption.
	 */
	private ImageView[] tvs;
	/**
	 * Volatile because the touch listener writes it on the main thread while the scroll thread
	 * reads it.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Index of the next carousel page to show, advanced by the scroll thread and wrapped back to 0
	 * after the last page.
	 */
	private AtomicInteger what = new AtomicInteger(0);

	private ArrayList<View> mVpViews = new ArrayList<View>();
	private MyPagerAdapter mVpAdapter;

	/**
	 * Page asked of the server, starting at 0; refresh resets it to 0, load-more raises it, and a
	 * failure or an empty page lowers it by one again.
	 */
	private int pageNum = 0;
	private int pageSize = 10;
	/**
	 * Message codes for mHandler; both callbacks send CONNECT_ERROR on failure, so the handler
	 * cannot tell which request failed.
	 */
	private static final int GET_LIST_SUCCESS = 2;
	private static final int GET_LUNBO_SUCCESS = 3;
	private static final int CONNECT_ERROR = -1;

	private OnlieActivitiesHandler mHandler = new OnlieActivitiesHandler();

	private ListAdapter listAdapter;

	/**
	 * On page 0 this is replaced by the server's own list object; later pages are appended to it.
	 */
	private ArrayList<NewsItemData> mAllActivitiesItemDatas = new ArrayList<NewsItemData>();
	private ArrayList<NewsItemData> mLunbo = new ArrayList<NewsItemData>();

	/**
	 * Created in onCreateView, started from updateHeaderView and interrupted in onDestroyView.
	 */
	private Thread thread;

	/**
	 * Created on the main thread in updateHeaderView and bound to the pager given there; the
	 * scroll thread sends it page indexes as msg.what.
	 */
	private Handler viewHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The interrupt ends the runnable's loop, which checks isInterrupted, and wakes the thread
		// if it is in its 3 second sleep.
		thread.interrupt();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.evolution_teeth,
				container, false);
		mDragListView = (NewsDragListView) contentView
				.findViewById(R.id.listView1);
		mTabs = (LinearLayout) contentView.findViewById(R.id.tabs);
		mPicTitle = (TextView) contentView.findViewById(R.id.pic_title);

		// 下载相关网络数据
		HttpClient httpClient = new HttpClient();
		// 下载轮播广告
		String url = Constants.NATURAL_TEETH;
		// Both requests use the same URL and page arguments; they differ only in the callback and
		// in the third argument, 1 here and 0 for the list.
		httpClient.onlineActivities(getLunboCallback, 2, 1, pageNum, pageSize,
				url);
		// 下载活动列表
		httpClient.onlineActivities(getListCallback, 2, 0, pageNum, pageSize,
				url);

		// Not started here, because viewHandler does not exist until updateHeaderView has run.
		thread = new Thread(runnable);
		// The adapter starts empty; the handler swaps its vector in when the first page arrives.
		listAdapter = new ListAdapter(getActivity(),
				new ArrayList<NewsItemData>());
		mDragListView.setAdapter(listAdapter);
		// The footer stays hidden until a non-empty page arrives and the handler calls
		// setFooterViewVisible.
		mDragListView.hintFooterView();

		mDragListView
				.setOnRefreshListener(new NewsDragListView.OnRefreshLoadingMoreListener() {
					@Override
					public void updateHeaderView(final CustomViewPager viewPager) {
						viewPager.setFocusable(true);
						// The arrays are sized from mLunbo at call time, so an empty carousel list
						// builds no pages and no dots.
						mPoint = new ImageView[mLunbo.size()];
						mVpViews = new ArrayList<View>();
						tvs = new ImageView[mLunbo.size()];
						mTabs.removeAllViews();
						for (int i = 0; i < tvs.length; i++) {
							tvs[i] = new ImageView(getActivity());
							// Each cover is requested at the full display width.
							Tool.getImageForWith(
									tvs[i],
									Constants.URL
											+ mLunbo.get(i)
											.getCover(),
									getActivity().getWindowManager()
											.getDefaultDisplay().getWidth(),null);
							
							mVpViews.add(tvs[i]);

							mPoint[i] = new ImageView(getActivity());
							mPoint[i].setPadding(10, 0, 10, 0);

							// The first dot starts selected; onPageSelected moves the selection
							// afterwards.
							if (i == 0) {
								mPoint[i]
										.setImageResource(R.drawable.round_selected);
							} else {
								mPoint[i]
										.setImageResource(R.drawable.round_default);
							}

							tvs[i].setOnClickListener(new MyOnClickListener());

							mTabs.addView(mPoint[i]);

							viewPager.setOnPageChangeListener(TeethArtFragment.this);
						}

						// 实例化适配器
						if (mVpAdapter != null) {
							// Reusing the adapter works because getItemPosition returns
							// POSITION_NONE, so the pager drops its old pages and instantiates the
							// new views.
							mVpAdapter.changeData(mVpViews);
						} else {
							mVpAdapter = new MyPagerAdapter(mVpViews);
							viewPager.setAdapter(mVpAdapter);
						}
						// 控制触摸时暂停自动滚动
						viewPager.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								int action = event.getAction();
								switch (action) {
								case MotionEvent.ACTION_DOWN:
								case MotionEvent.ACTION_MOVE:
									// 停止滚动
									isContinue = false;
									break;
								case MotionEvent.ACTION_UP:
									// 开始滚动
									isContinue = true;
									break;
								default:
									isContinue = true;
									break;
								}
								// Returning false leaves the event to the pager, so swiping still
								// works while auto-scroll is paused.
								return false;
							}
						});
						// Each rebuild replaces the handler, and the scroll thread reads the field
						// on every send, so it always drives the newest pager.
						viewHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								viewPager.setCurrentItem(msg.what);
								super.handleMessage(msg);
							}
						};
						// This guard keeps repeated header updates from starting the thread a
						// second time.
						if (!thread.isAlive()) {
							thread.start();
						}
					}

					@Override
					public void onRefresh() {
						// Refresh asks for page 0 of both the list and the carousel; with pageNum
						// at 0, the handler replaces the list instead of appending.
						pageNum = 0;
						HttpClient httpClient = new HttpClient();
						String url = Constants.NATURAL_TEETH;
						httpClient.onlineActivities(getListCallback, 2, 0,
								pageNum, pageSize, url);
						httpClient.onlineActivities(getLunboCallback, 2, 1,
								pageNum, pageSize, url);
					}

					@Override
					public void onLoadMore() {
						// For example, with page 0 already shown, load-more asks for page 1. With
						// nothing loaded, it asks for page 1 directly.
						if (mAllActivitiesItemDatas.size() > 0) {
							// 加载下一页
							pageNum++;
						} else {
							// 加载数据为空
							pageNum = 1;
						}
						HttpClient httpClient = new HttpClient();
						String url = Constants.NATURAL_TEETH;
						httpClient.onlineActivities(getListCallback, 2, 0,
								pageNum, pageSize, url);
					}
				});
		// Ends any refresh indicator at once; later indicators are ended by the handler when
		// replies arrive.
		mDragListView.onRefreshComplete();
		return contentView;
	}

	/**
	 * 异步获取天然牙列表数据的回调
	 */
	private JobCallback getListCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			// The callback only packs the result into a Message, so all view work happens in
			// mHandler on the main thread.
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
	 * 异步获取轮播广告的回调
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

	/**
	 * 天然牙列表Adapter
	 * 
	 * @ClassName: ListAdapter
	 * @Description: 天然牙列表Adapter
	 */
	private class ListAdapter extends BaseAdapter {
		public class ListItemView { // 自定义控件集合
			private TextView title;
			private TextView time;
			private TextView content;
			private ImageView imageView;
		}

		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		/**
		 * This is the array that will hold the objects that constitute the data
		 * for our ListView
		 */
		private ArrayList<NewsItemData> vector;

		/** The parent context */
		private Context context;

		/** Our own layout inflater */
		private LayoutInflater listContainer;

		public ListAdapter(Context context, ArrayList<NewsItemData> vector) {
			this.context = context;
			// Create the layout inflater to inflate the XML-defined ListView
			this.listContainer = LayoutInflater.from(context);
			// Store the data we'll be using
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public Object getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored; a missing cache entry means inflate and bind.
			View view = hashMap.get(position);
			ListItemView listItemView = new ListItemView();
			if (view == null) {

				// 获得试图
				view = listContainer.inflate(
						R.layout.online_activities_item, null);

				// 获得试图中的控件
				listItemView.title = (TextView) view
						.findViewById(R.id.list_title);
				listItemView.content = (TextView) view
						.findViewById(R.id.content_textView);
				listItemView.imageView = (ImageView) view
						.findViewById(R.id.list_imageView);
				listItemView.time = (TextView) view.findViewById(R.id.time);
				view.setTag(listItemView);
				final NewsItemData onlineActivitiesItemData = vector
						.get(position);

				// 设置这些控件显示内容
				listItemView.title.setText(onlineActivitiesItemData.getTitle());
				listItemView.content.setText(onlineActivitiesItemData
						.getContent());
				// The create time is shown down to the minute.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				listItemView.time.setText(df.format(onlineActivitiesItemData
						.getCreateTime()));
				if (onlineActivitiesItemData.isVedio()) {
					// Video items get an icon to the left of the time; other items have any icon
					// cleared.
					Drawable drawable = getResources().getDrawable(
							R.drawable.vedio_red_icon);
					// 这一步必须要做,否则不会显示.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					listItemView.time.setCompoundDrawables(drawable, null,
							null, null);
				} else {
					listItemView.time.setCompoundDrawables(null, null, null,
							null);
				}

				Tool.getImage(listItemView.imageView, Constants.URL
						+ onlineActivitiesItemData.getCover(), null);

				// 设置每个item 的点击事件
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the detail screen with the item id if the local database holds a
						// user record, and the login screen otherwise.
						Intent intent = new Intent();
						intent.putExtra("id",
								onlineActivitiesItemData.getId());
						SethmouthDBHelper dbHelper = SethmouthDBHelper
								.getInstance(getActivity());
						RegisterData userInfo = dbHelper.selectUserInfo();
						if (userInfo == null) {
							intent.setClass(getActivity(), LoginActivity.class);
						} else {
							intent.setClass(getActivity(),
									NaturalTeethDetailActivity.class);
						}
						startActivity(intent);
					}

				});

				// Caching the row means later getView calls for this position return it as built
				// here.
				if (!hashMap.containsKey(position)) {
					hashMap.put(position, view);
				}

			} else {
				listItemView = (ListItemView) view.getTag();
			}
			return view;
		}

	}

	/**
	 * 天然牙列表的Handler
	 * 
	 * @ClassName: OnlieActivitiesHandler
	 * @Description: 天然牙列表的Handler，处理Message
	 */
	private class OnlieActivitiesHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			// mLunbo is replaced here on the main thread, just before updateHeaderView and then
			// the page callbacks read it.
			if (msg.what == GET_LUNBO_SUCCESS) {
				mLunbo = ((NewsData) msg.obj).getList();
			}
			// Both indicators are ended for every message. Load-more is reset to false here before
			// the list case may set it to true.
			mDragListView.onRefreshComplete();
			mDragListView.onLoadMoreComplete(false);
			switch (msg.what) {
			case CONNECT_ERROR:
				// A failed load-more asks for the same page again next time.
				if (pageNum > 0) {
					pageNum--;
				}
				Toast.makeText(getActivity(), R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			case GET_LIST_SUCCESS:
				NewsData onlineActivitiesData = (NewsData) msg.obj;
				// A null result or an empty page leaves the shown list and the footer as they are,
				// and the next load-more asks for that page again.
				if ((onlineActivitiesData != null)
						&& (onlineActivitiesData.getList().size() > 0)) {
					mDragListView.setFooterViewVisible();
					// Page 0 replaces both the list and the row cache; later pages append to the
					// list.
					if (pageNum == 0) {
						listAdapter.getHashMap().clear();
						mAllActivitiesItemDatas = onlineActivitiesData
								.getList();
					} else {
						mAllActivitiesItemDatas.addAll(onlineActivitiesData
								.getList());
					}

					// Passes true once the list holds exactly recordCount items, and false
					// otherwise. For example, with recordCount 25 and pageSize 10, that happens
					// after pages 0, 1 and 2 (10 + 10 + 5).
					if (mAllActivitiesItemDatas.size() == onlineActivitiesData
							.getRecordCount()) {
						mDragListView.onLoadMoreComplete(true);
					} else {
						mDragListView.onLoadMoreComplete(false);
					}
					// The adapter then shares the same list object as mAllActivitiesItemDatas.
					listAdapter.vector = mAllActivitiesItemDatas;
					listAdapter.notifyDataSetChanged();
				} else if (pageNum > 0) {
					pageNum--;
				}
				break;

			}
		}
	}

	/**
	 * Serves the prebuilt carousel ImageViews as pages. Because getItemPosition returns
	 * POSITION_NONE, every page is re-created after notifyDataSetChanged.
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

		// 这个方法用来实例化页卡
		@Override
		public Object instantiateItem(View container, int position) {
			View iv = views.get(position);
			if (mLunbo != null) {
				// The pager may instantiate a neighbouring page, so onPageSelected sets the
				// caption again for the page actually shown.
				mPicTitle.setText(mLunbo.get(position).getTitle());
			}
			((ViewPager) container).addView(iv);
			return iv;
		}

		// 这个方法用来销毁页卡
		@Override
		public void destroyItem(View container, int position, Object object) {
			// The page given is removed: after changeData it is no longer in views.
			try {
				((ViewPager) container).removeView((View) object);
			} catch (Exception ignore) {
			}
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so identity is the match.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * No pager state is saved or restored; pages are rebuilt from mLunbo.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// All dots are reset and then the selected one is marked. For example, with 3 pages,
		// selecting page 2 leaves dots 0 and 1 at default.
		if (position > -1) {
			for (ImageView point : mPoint) {
				point.setImageResource(R.drawable.round_default);
			}
			mPoint[position].setImageResource(R.drawable.round_selected);
			mCurrentIndex = position;
			mPicTitle.setText(mLunbo.get(mCurrentIndex).getTitle());
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index;

		/**
		 * Each rebuild of the header creates one listener per page, and mCurrentIndex stays the
		 * page the pager shows.
		 */
		private MyOnClickListener() {
			index = 0;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Reads mCurrentIndex at click time, so the click opens whichever page is showing.
			intent.putExtra("bizId", mLunbo.get(mCurrentIndex).getId());
			intent.putExtra("source", "01");
			intent.putExtra("section", "2");
			intent.putExtra("title", mLunbo.get(mCurrentIndex).getTitle());
			intent.setClass(getActivity(), ViewPagePhotoActivity2.class);
			startActivity(intent);
		}
	}

	// 轮播下标循环前进，并间隔3秒
	private void whatOption() {
		what.incrementAndGet();
		// For example, with 3 pages: what goes from 2 to 3, which exceeds 2, so 3 is subtracted
		// and it becomes 0.
		if (what.get() > tvs.length - 1) {
			what.getAndAdd(-tvs.length);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets the run loop's isInterrupted check see it, so the
			// loop ends.
			Thread.currentThread().interrupt();
		}
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Loops until onDestroyView interrupts the thread. While isContinue is true it posts
			// the current index to viewHandler, which moves the pager, and then advances. While it
			// is false nothing is posted.
			while (!Thread.currentThread().isInterrupted()) {
				if (isContinue) {
					// The page index travels in msg.what, and viewHandler applies it with
					// setCurrentItem on the main thread.
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
		}
	};
}
