/*
 * Shows a pull-to-refresh, load-more list of activity items under a carousel header that advances
 * by itself. onCreateView and the list's refresh and load-more hooks start HttpClient requests,
 * and getListCallback and getLunboCallback turn each job result into a message for mHandler.
 * mHandler stores the carousel items or merges a list page into listAdapter, then settles the
 * list's refresh and load-more state. updateHeaderView builds one image page and one dot per
 * carousel item and starts a thread that posts the next page index to viewHandler every three
 * seconds. onPageSelected keeps the dots, title and mCurrentIndex in step with the shown page, and
 * a carousel tap opens the item at mCurrentIndex.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.annotation.SuppressLint;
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.zenvenor.sethmouth.myview.NewsDragListView.OnRefreshLoadingMoreListener;
import com.zenvenor.sethmouth.util.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 口腔专科
 */
@SuppressLint("NewApi")
public class MouthSpecialistFragment extends Fragment implements OnPageChangeListener{

	/**
	 * Its refresh listener hands the carousel pager to updateHeaderView, and listAdapter supplies
	 * the activity rows.
	 */
	private NewsDragListView mDragListView;
	//在线活动图片数组
	private ImageView[] tvs;
	//轮播的小点点图片数组
	private ImageView[] mPoint;
	private LinearLayout mTabs;//存放点点
	/**
	 * Index of the carousel page last reported by onPageSelected.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Set from mLunbo both by instantiateItem and by onPageSelected.
	 */
	private TextView mPicTitle;
	/**
	 * Message codes for mHandler. Either callback sends CONNECT_ERROR on failure, so the handler
	 * cannot tell which request failed.
	 */
	private static final int GET_LIST_SUCCESS = 0x0002;
	private static final int GET_LUNBO_SUCCESS = 0x0003;
	private static final int CONNECT_ERROR = -1;
	
	/**
	 * A new thread is made in each onCreateView and started once in updateHeaderView.
	 * onDestroyView interrupts it.
	 */
	private Thread thread;
	/**
	 * The pager's touch listener writes it and the timer thread reads it, hence volatile. False
	 * pauses auto-advance while a finger is down or moving.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Next carousel index the timer posts. whatOption advances it and wraps it back into 0 to
	 * tvs.length - 1.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	
	private ArrayList<View> mVpViews = new ArrayList<View>();
	private MyPagerAdapter mVpAdapter;
	//在线活动数据适配器
	private ListAdapter  listAdapter;
	
	//在线活动服务器数据
	private int pageNum= 0;
	/**
	 * Page size for every request. pageNum, declared above, is zero-based, and page 0 replaces the
	 * list rather than extending it.
	 */
	private int pageSize = 10;
	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that constructs
	 * the fragment.
	 */
	private OnlieActivitiesHandler mHandler = new OnlieActivitiesHandler();
	//在线活动的所有数据
	private ArrayList<NewsItemData> mAllActivitiesItemDatas = new ArrayList<NewsData.NewsItemData>();
	
	/**
	 * Assigned in updateHeaderView once the pager exists. The timer thread sends page indexes to
	 * it.
	 */
	private Handler viewHandler;
	
	/**
	 * Carousel items. Every header page, dot and title is looked up by index in this list.
	 */
	private ArrayList<NewsItemData> mLunbo = new ArrayList<NewsItemData>();
	
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the carousel loop, including a wait that is already in progress inside whatOption.
		thread.interrupt();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.evolution_teeth, container, false);
		mDragListView = (NewsDragListView) view.findViewById(R.id.listView1);
		mTabs = (LinearLayout) view.findViewById(R.id.tabs);
		mPicTitle=(TextView) view.findViewById(R.id.pic_title);
		HttpClient httpClient = new HttpClient();
		// Both requests ask for page pageNum of pageSize items. The second argument is 1 for the
		// carousel and 0 for the list, and each reply reaches mHandler through its own callback.
		httpClient.onlineActivities(getLunboCallback, 1, 1,pageNum,pageSize, Constants.EXPO_LIST);
		httpClient.onlineActivities(getListCallback, 1, 0,pageNum,pageSize, Constants.EXPO_LIST);

		 // Left unstarted here. updateHeaderView starts it only after viewHandler is assigned,
		 // because run sends to viewHandler at once.
		 thread = new Thread(runnable);

		 //在线活动适配器
		listAdapter = new ListAdapter(getActivity(), new ArrayList<NewsData.NewsItemData>());
		
		// The adapter starts empty. mHandler later points its vector at mAllActivitiesItemDatas.
		mDragListView.setAdapter(listAdapter);
		mDragListView.hintFooterView();
		mDragListView.setOnRefreshListener(new OnRefreshLoadingMoreListener(){
			
			@Override
			public void updateHeaderView(final CustomViewPager viewPager) {
				//在线活动viewPage
				viewPager.setFocusable(true);
				// Pages and dots are rebuilt from mLunbo on each call, and mTabs is emptied first
				// so old dots do not stay. With 3 items this gives 3 pages and 3 dots, with the
				// first dot selected.
				mPoint = new ImageView[mLunbo.size()];
				mVpViews = new ArrayList<View>();
				tvs = new ImageView[mLunbo.size()];
				mTabs.removeAllViews();
				for (int i = 0; i < tvs.length; i++) {
					tvs[i] = new ImageView(getActivity());
					// Requests the cover at Constants.URL plus the item's cover path, passing the
					// screen width in pixels.
					Tool.getImageForWith(tvs[i], Constants.URL
							+ mLunbo.get(i).getCover(), getActivity()
							.getWindowManager().getDefaultDisplay().getWidth(), null);
					mVpViews.add(tvs[i]);
					mPoint[i] = new ImageView(getActivity());
					// 10 px of left and right padding spaces the dots apart.
					mPoint[i].setPadding(10, 0, 10, 0);
					if (i == 0) {
						mPoint[i]
								.setImageResource(R.drawable.round_selected);
					} else {
						mPoint[i]
								.setImageResource(R.drawable.round_default);
					}
					// Each page gets its own listener, but every listener opens the item at
					// mCurrentIndex rather than its own position.
					tvs[i].setOnClickListener(new MyOnClickListener());

					mTabs.addView(mPoint[i]);
					viewPager.setOnPageChangeListener(MouthSpecialistFragment.this);
				}
				// The adapter is created once and then reused. changeData, together with
				// getItemPosition returning POSITION_NONE, makes the pager re-instantiate every
				// page from the new list.
				if (mVpAdapter != null) {
					mVpAdapter.changeData(mVpViews);
				} else {
					mVpAdapter = new MyPagerAdapter(mVpViews);
					viewPager.setAdapter(mVpAdapter);
				}
				
				// Returning false leaves the event to the pager, so swipes still work while the
				// timer is paused.
				viewPager.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_DOWN:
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
				 
				 // Made with the default constructor, so it runs on the looper of the thread
				 // calling updateHeaderView. msg.what carries a page index, not a message type.
				 viewHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							viewPager.setCurrentItem(msg.what);
							super.handleMessage(msg);
						}
					};
				// run returns only once onDestroyView interrupts the thread, so after the first
				// start the thread stays alive and later header rebuilds skip start. A second start
				// on the same Thread throws IllegalThreadStateException.
				if (!thread.isAlive()) {
					thread.start();
				}
			}

			@Override
			public void onRefresh() {
				// A refresh restarts at page 0, so the next list reply replaces the rows and
				// clears the row-view cache.
				pageNum = 0;
				HttpClient httpClient = new HttpClient();
				httpClient.onlineActivities(getListCallback, 1, 0,pageNum,pageSize,Constants.EXPO_LIST);
				httpClient.onlineActivities(getLunboCallback, 1, 1,pageNum,pageSize, Constants.EXPO_LIST);
			}

			@Override
			public void onLoadMore() {
				// When rows are already loaded, the next page is requested. After page 0, the
				// first load-more asks for page 1 and the next for page 2. With no rows, page 1 is
				// requested.
				if (mAllActivitiesItemDatas.size() > 0) {
					pageNum++;
				}else {
					pageNum=1;
				}
				HttpClient httpClient = new HttpClient();
				httpClient.onlineActivities(getListCallback, 1, 0,pageNum,pageSize, Constants.EXPO_LIST);
				
			}
			
		});
		mDragListView.onRefreshComplete();
		return view;
	}
	

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// position indexes both mPoint and mLunbo, so both must match the pager's page count.
		if (position > -1) {
			// 设置底部小点选中状态
			for (ImageView iv : mPoint) {
				iv.setImageResource(R.drawable.round_default);
			}
			mPoint[position].setImageResource(R.drawable.round_selected);
			mCurrentIndex = position;
			mPicTitle.setText(mLunbo.get(mCurrentIndex).getTitle());
		}
	}
	
	/**
	 * Pages are ready-made views. instantiateItem adds the view at a position to the pager and
	 * returns it as the key, and isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private ArrayList<View> views;

		public MyPagerAdapter(ArrayList<View> views) {
			// A null list becomes an empty one, so getCount still works.
			if (views != null) {
				this.views = views;
			} else {
				this.views = new ArrayList<View>();
			}
		}

		/**
		 * Keeps the given list itself. notifyDataSetChanged then asks getItemPosition about each
		 * live page.
		 */
		public void changeData(ArrayList<View> views) {
			this.views = views;
			notifyDataSetChanged();
		}

		/**
		 * Removes the page view the pager gives, which after changeData is no longer in views.
		 */
		@Override
		public void destroyItem(View pager, int position, Object arg2) {
			try {
				((ViewPager) pager).removeView((View) arg2);
			} catch (Exception e) {
			}

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			View view = views.get(position);
			if (mLunbo != null) {
				// Shows this item's title as its page is created. onPageSelected then sets the
				// title of the page that is actually selected.
				mPicTitle.setText(mLunbo.get(position).getTitle());
			}
			((ViewPager) pager).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
		
		@Override
        public int getItemPosition(Object object) {    
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages. This is
            // needed because changeData brings in new view objects.
            return POSITION_NONE;    
        }
	}
	
	/**
	 *数据适配器
	 */

	private class  ListAdapter extends BaseAdapter {
		/**
		 * 按位置缓存已创建的条目视图
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		private Context context;
		private LayoutInflater listContainer;
		/**
		 * Row data. mHandler replaces this reference directly before calling notifyDataSetChanged.
		 */
		private ArrayList<NewsItemData> vector;

		public ListAdapter(final Context context, final ArrayList<NewsItemData> vector) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}
		/**
		 * Exposed so mHandler can clear the cache when page 0 arrives.
		 */
		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}
		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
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

		/**
		 * Holder for a row's views, stored as the row's tag.
		 */
		public class ListItemView {
			private TextView title;
			private TextView content;
			private ImageView imageView;
			private TextView time;
		}
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			// Views are cached per position and the recycled convertView is ignored. A cached view
			// is returned as is, so its content stays what was bound when that position was first
			// built, until page 0 clears hashMap.
			convertView = hashMap.get(position);
			listItemView = new ListItemView();
			if (convertView == null) {
               convertView = listContainer.inflate(R.layout.online_activities_item, null);
               listItemView.title = (TextView) convertView.findViewById(R.id.list_title);
               listItemView.content = (TextView) convertView.findViewById(R.id.content_textView);
               listItemView.imageView = (ImageView) convertView.findViewById(R.id.list_imageView);
               listItemView.time=(TextView) convertView.findViewById(R.id.time);
               convertView.setTag(listItemView); 
               // Row content is bound only here, when the position has no cached view yet.
               final NewsItemData onlineActivitiesItemData = vector.get(position);
               listItemView.title.setText(onlineActivitiesItemData.getTitle());
               listItemView.content.setText(onlineActivitiesItemData.getContent());
               // getCreateTime must be numeric text, or Long.valueOf throws. The number is
               // formatted as epoch milliseconds, so 0 shows as 1970-01-01 00:00 in a UTC time
               // zone.
               SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
               listItemView.time.setText(df.format(Long.valueOf(onlineActivitiesItemData.getCreateTime())));
               if (onlineActivitiesItemData.isVedio()) {
						Drawable drawable = getResources().getDrawable(R.drawable.vedio_red_icon);
						// setCompoundDrawables draws nothing for a drawable without bounds, so the
						// icon is first sized to its minimum width and height.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						listItemView.time.setCompoundDrawables(drawable, null, null, null);
				} else {
						listItemView.time.setCompoundDrawables(null, null, null, null);
				}
               Tool.getImage(listItemView.imageView,Constants.URL+onlineActivitiesItemData.getCover(), null);
               convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", onlineActivitiesItemData.getId());
					
					// With no stored user record, the tap opens LoginActivity instead, carrying
					// the same id extra.
					RegisterData bean = SethmouthDBHelper.getInstance(getActivity()).selectUserInfo();
					
					if (bean == null) {
						intent.setClass(getActivity(), LoginActivity.class);
					} else {
						intent.setClass(getActivity(), MedicalGuideDetailActivity.class);
					}
					
					startActivity(intent);
				}
			   });
               // The cache keeps the first view built for each position.
               if (!hashMap.containsKey(position)) {
					hashMap.put(position, convertView);
			   }
			} else {
				ListItemView item = (ListItemView) convertView.getTag();
			}
				return convertView;
		}
	}
	
	/**
	 * 处理网络请求结果并更新列表
	 */
	

	private class OnlieActivitiesHandler extends Handler {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			// The carousel list is replaced here, on the main thread, just before updateHeaderView
			// builds the pages and dots from it.
			if (msg.what == GET_LUNBO_SUCCESS) {
				mLunbo = ((NewsData) msg.obj).getList();
			}
			// Both completions run for every reply, so any reply ends a pending refresh or
			// load-more. GET_LIST_SUCCESS then sets the load-more state again.
			mDragListView.onRefreshComplete();
			mDragListView.onLoadMoreComplete(false);
			switch (msg.what) {
			case CONNECT_ERROR:
				// A failed load-more asks for the same page again next time.
				if (pageNum > 0) {
					pageNum--;
				}
				// Guarded so that a failure to show the toast does not escape the handler.
				try {
					Toast.makeText(getActivity(), R.string.connect_error, Toast.LENGTH_SHORT).show();
				} catch (Exception e) { 
					
				}
				break;
			case GET_LIST_SUCCESS:
				NewsData onlineActivitiesData = (NewsData)msg.obj;
				// A null or empty reply leaves the list and the footer unchanged, and the next
				// load-more asks for that page again.
				if (onlineActivitiesData != null && onlineActivitiesData.getList().size() > 0) {
					
					mDragListView.setFooterViewVisible();
					// Page 0 replaces the data and drops cached row views, because a cached row
					// keeps the content it was first bound with.
					if (pageNum == 0) {
						listAdapter.getHashMap().clear();
						mAllActivitiesItemDatas = onlineActivitiesData.getList();
					} else {
						mAllActivitiesItemDatas.addAll(onlineActivitiesData.getList());
					}
					
					// Passes true once the rows held match the server's record count. With 25
					// records and pageSize 10, pages 0, 1 and 2 give 10, 20 and 25 rows, and only
					// the third passes true.
					if (mAllActivitiesItemDatas.size() == onlineActivitiesData.getRecordCount()) {
						mDragListView.onLoadMoreComplete(true);
					} else {
						mDragListView.onLoadMoreComplete(false);
				     }
					 // The adapter shares this list, so a later append changes its rows too.
					 listAdapter.vector = mAllActivitiesItemDatas;
			         listAdapter.notifyDataSetChanged();
				} else if (pageNum > 0) {
					pageNum--;
				}
				break;
			default:
				break;
			}
		}
	}
	

	
	
	private class MyOnClickListener implements OnClickListener {
		
		private int index = 0;
		
		/**
		 * mCurrentIndex is left as it is, so after a header rebuild the click still opens the page
		 * the pager shows.
		 */
		private MyOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Extras come from the carousel item at mCurrentIndex, plus fixed source and section
			// codes.
			intent.putExtra("bizId", mLunbo.get(mCurrentIndex).getId());
			intent.putExtra("source", "03");
			intent.putExtra("section", "3");
			intent.putExtra("title", mLunbo.get(mCurrentIndex).getTitle());
			intent.setClass(getActivity(), ViewPagePhotoActivity2.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Packs the job outcome into a Message so that rows and list state are changed only inside
	 * mHandler.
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
	 * Works like getListCallback for the carousel request. On success it carries the NewsData
	 * whose list becomes mLunbo.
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
     * The timer loop returns once onDestroyView interrupts the thread. While isContinue is true it
     * posts the current index as the message code to viewHandler, which moves the pager to that page.
     */
    private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				if (isContinue) {
					// Posts the current index and then advances it, so the first post after start
					// shows page 0.
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
			
		}
	};
	
	/**
	 * Advances the shared index with wrap-around, then waits three seconds. With 3 pages, index 2
	 * becomes 3, which is above 2, so 3 is subtracted and the index returns to 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > tvs.length - 1) {
			what.getAndAdd(-tvs.length);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again, because throwing InterruptedException cleared it, so
			// that run's loop test ends the thread.
			Thread.currentThread().interrupt();
		}
	}
}
