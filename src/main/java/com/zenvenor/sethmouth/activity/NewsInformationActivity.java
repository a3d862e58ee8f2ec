/*
 * Shows a paged news list under an auto-advancing image carousel. onCreate asks HttpClient for two
 * feeds with the same pageNum and pageSize: the carousel feed with 1 and the list with 0. Each
 * JobCallback turns its job result into a Message for OnlieActivitiesHandler, which updates
 * mLunbo, pageNum and the list adapter on the main thread. The list view calls updateHeaderView to
 * rebuild the carousel pages and dots from mLunbo, and calls onRefresh and onLoadMore to fetch
 * again. A background thread posts the current page index to viewHandler every three seconds while
 * isContinue is set.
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
import com.zenvenor.sethmouth.data.NewsData;
import com.zenvenor.sethmouth.data.NewsData.NewsItemData;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.myview.CustomViewPager;
import com.zenvenor.sethmouth.myview.NewsDragListView;
import com.zenvenor.sethmouth.util.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 申搜新闻
 * 
 */
public class NewsInformationActivity extends BaseActivity  implements ViewPager.OnPageChangeListener {
	private ListAdapter listAdapter;
	/**
	 * Message codes posted from the job callbacks to mHandler; both callbacks report any failure
	 * as CONNECT_ERROR.
	 */
	private static final int CONNECT_ERROR = 1;
	private static final int GET_LIST_SUCCESS = 2;
	private static final int GET_LUNBO_SUCCESS = 3;
	private ImageView mBack;
	private TextView mTitle;
	/**
	 * Dot indicators, one per carousel page; rebuilt together with tvs and mVpViews so all three
	 * have mLunbo.size() entries at that point.
	 */
	private ImageView [] mPoint; 
	private ImageView []  tvs; //数组用于存放轮播图片
	private int mCurrentIndex = 0;
	/**
	 * Cleared on touch down or move on the pager and set again on up, so the auto-advance loop
	 * pauses while the user drags.
	 */
	private volatile boolean isContinue = true;  //用于标识线程是否停止
	/**
	 * Index of the next page the carousel thread shows; whatOption wraps it below tvs.length, e.g.
	 * with 3 pages it goes 0, 1, 2, 0.
	 */
	private AtomicInteger what = new AtomicInteger(0);//用于递增切换轮询图片
	private NewsDragListView  mDragListView ;
	
	private MyPagerAdapter mVpAdapter;
	private CustomViewPager mVpContainer;
	private LinearLayout mTabs=null;
	private TextView mPicTitle;
	/** 保存要显示的画面数据*/
	private ArrayList<View> mVpViews = new ArrayList<View>();
	/**
	 * Zero-based page of the list feed; 0 means a fresh load that replaces the list, higher values
	 * append to it.
	 */
	private int pageNum = 0;
	private int pageSize = 10;
	private static final String TAG = "OnlineActivitiesActivity";
	private OnlieActivitiesHandler mHandler = new OnlieActivitiesHandler();
	/**
	 * Items loaded so far across pages; replaced on page 0 and handed by reference to
	 * listAdapter.vector after each successful load.
	 */
	private ArrayList<NewsItemData> mAllActivitiesItemDatas = new ArrayList<NewsItemData>();
	/**
	 * Carousel items, replaced on each successful carousel response; onPageSelected,
	 * instantiateItem and MyOnClickListener index into it.
	 */
	private ArrayList<NewsItemData> mLunbo = new ArrayList<NewsItemData>();
	/**
	 * Forwards the list job's outcome to mHandler, so results are handled on the handler's thread
	 * rather than in the callback.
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
	 * Same as getListCallback, but tags success as GET_LUNBO_SUCCESS.
	 */
	private JobCallback  getLunboCallback = new JobCallback() {
		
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
	  * Created in updateHeaderView and bound to that call's viewPager; the carousel thread sends
	  * page indexes to it.
	  */
	 private Handler viewHandler;
	 /**
	  * Constructed once in onCreate and started at most once, from updateHeaderView.
	  */
	 private Thread thread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_activities);
		findViewById();
		HttpClient httpClient  = new HttpClient();
		// The carousel feed and the first list page are requested together; their responses may
		// arrive in either order.
		httpClient.getNewsList(getLunboCallback, 1, pageNum, pageSize, Constants.NEWS_LIST);
		httpClient.getNewsList(getListCallback, 0, pageNum, pageSize, Constants.NEWS_LIST);
		// Only constructed here; starting is deferred until viewHandler exists.
		thread = new Thread(runnable);
		// Starts empty; handleMessage later swaps in mAllActivitiesItemDatas.
		listAdapter = new ListAdapter(this, new ArrayList<NewsItemData>());
		mDragListView.setAdapter(listAdapter);
		mDragListView.hintFooterView();
		mDragListView.setOnRefreshListener(new NewsDragListView.OnRefreshLoadingMoreListener() {

					@Override
					public void updateHeaderView(final CustomViewPager viewPager) {
						viewPager.setFocusable(true);
						if(mLunbo.size()!=0){
							mPoint = new ImageView[mLunbo.size()];
							mVpViews = new ArrayList<View>();
							tvs = new ImageView[mLunbo.size()];
							mTabs.removeAllViews();
							for(int i=0;i<tvs.length;i++){
								tvs[i] = new ImageView(NewsInformationActivity.this);
								Tool.getImage(tvs[i], Constants.URL+mLunbo.get(i).getCover(), mScreenWith, Tool.dip2px(getApplicationContext(), 120), null);
								mVpViews.add(tvs[i]);
								//小点的初始化
								mPoint[i] = new ImageView(NewsInformationActivity.this);
								mPoint[i].setPadding(5, 0, 5, 0); 
								if(i == 0){
									mPoint[i].setImageResource(R.drawable.round_selected);
								}else{
									mPoint[i].setImageResource(R.drawable.round_default);
								}
								
								
								tvs[i].setOnClickListener(new MyOnClickListener());
								mTabs.addView(mPoint[i]);
								// Set inside the loop, so it runs once per page; every call
								// registers this activity.
								viewPager.setOnPageChangeListener(NewsInformationActivity.this);
								
							}
							// An existing adapter gets the new view list, and because
							// getItemPosition returns POSITION_NONE the pager recreates every
							// page.
							if(mVpAdapter != null){
								mVpAdapter.changeData(mVpViews);
							}else{
								mVpAdapter = new MyPagerAdapter(mVpViews);
								viewPager.setAdapter(mVpAdapter);
							}
							// Returns false so the pager still handles the touch; the listener
							// only toggles isContinue.
							viewPager.setOnTouchListener(new View.OnTouchListener() {
								@Override
								 public boolean onTouch(View v, android.view.MotionEvent event) {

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
							 // A new Handler replaces the old one on each rebuild; the thread
							 // reads the field on each pass, so later messages go to the newest
							 // pager.
							 viewHandler = new Handler(){
								 @Override
								public void handleMessage(Message msg) {
									 viewPager.setCurrentItem(msg.what);
									super.handleMessage(msg);
								}
							 };
							 // A Thread can be started only once; this state check keeps later
							 // rebuilds from calling start again, which would throw
							 // IllegalThreadStateException.
							 if(thread.getState() == Thread.State.NEW){
								thread.start();
							 }
						
						}
						
					}
			
					@Override
					public void onRefresh() {
						// Resets to page 0 so handleMessage replaces the list instead of
						// appending.
						pageNum = 0;
						HttpClient httpClient  = new HttpClient();
						httpClient.getNewsList(getListCallback, 0, pageNum, pageSize, Constants.NEWS_LIST);
						httpClient.getNewsList(getLunboCallback, 1, pageNum, pageSize, Constants.NEWS_LIST);
					}
			
					@Override
					public void onLoadMore() {
						// With nothing loaded yet, load-more fetches page 0 again; otherwise it
						// advances, e.g. from 0 to 1 after the first ten items.
						if (mAllActivitiesItemDatas.size() > 0) {
							pageNum += 1;
						} else {
							pageNum = 0;
						}

						HttpClient httpClient = new HttpClient();
						httpClient.getNewsList(getListCallback, 0, pageNum, pageSize,
								Constants.NEWS_LIST);
					}
		});
		
		// Called before any response arrives; handleMessage calls it again for every response.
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
		mTitle.setText(R.string.news_information);
		mDragListView = (NewsDragListView) findViewById(R.id.listView1);
		mTabs = (LinearLayout)findViewById(R.id.tabs);
		mPicTitle = (TextView)findViewById(R.id.pic_title);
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
		// Resets every dot, marks the selected one and records the index in mCurrentIndex for the
		// carousel click handler; mPoint and mLunbo must each have more than position entries.
		if(position>-1){
			for (ImageView view : mPoint) {
				view.setImageResource(R.drawable.round_default);
			}
			mPoint[position].setImageResource(R.drawable.round_selected);
			mCurrentIndex = position ;
			if(mLunbo !=null){
				mPicTitle.setText(mLunbo.get(position).getTitle());
			}
			
		}
		
	}

	/**
	 * Pager adapter over a list of prebuilt views; a null list becomes empty.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public MyPagerAdapter(ArrayList<View> views) {
			if (views!= null) {
				this.views = views;
			}else{
				this.views = new ArrayList<View>();
			}
			
		}
		
		public void changeData(ArrayList<View> views){
			this.views = views;
			notifyDataSetChanged();
		}

		/**
		 * Removes the page view that instantiateItem added; the view itself serves as the page
		 * key.
		 */
		@Override
		public void destroyItem(View container, int position, Object object){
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
		public Object instantiateItem(View container, int position){
			// Adds the prebuilt view for this position and returns it as its own key, matching
			// isViewFromObject; the caption is set from the first carousel item's title.
			View view = views.get(position);
			((ViewPager) container).addView(view);
			if(mLunbo !=null){
				mPicTitle.setText(mLunbo.get(0).getTitle());
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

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

		/**
		 * POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which changeData
		 * relies on.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * List adapter that caches one built row per position in hashMap and does not use convertView.
	 */
	private class ListAdapter extends BaseAdapter {

		private Context context; // 运行上下文
		private LayoutInflater listContainer; // 视图容器
		private ArrayList<NewsItemData> vector;
		/**
		 * Row cache keyed by position; handleMessage clears it on a page-0 load so rows are
		 * rebuilt from the new data.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		public ListAdapter(Context context, ArrayList<NewsItemData> vector) {
			super();
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return this.vector.size();
		}

		@Override
		public Object getItem(int position) {
			return vector.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ListItemView { // 自定义控件集合
			private TextView title ;
			private TextView content;
			private TextView time;
			private ImageView imageView;
			
		}

		/**
		 * A cached row is returned as it is, so a row's text, image and click target are fixed
		 * when it is first built for that position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {//position列表中的项目位置 		
			//获得当前扫描项
			View v = hashMap.get(position);
			// 自定义视图
			ListItemView listItemView = new ListItemView();
			if (v == null) {
				// 获取list_item布局文件的视图
				v = listContainer.inflate(R.layout.online_activities_item, null);
				// 获取控件对象
				listItemView.title = (TextView) v.findViewById(R.id.list_title);
				listItemView.content = (TextView) v.findViewById(R.id.content_textView);
				listItemView.imageView = (ImageView) v.findViewById(R.id.list_imageView);
				listItemView.time = (TextView)v.findViewById(R.id.time);
				// 设置控件集到convertView
				v.setTag(listItemView);
				// Captured as final so the click listener opens the detail screen with this row's
				// id.
				final NewsItemData onlineActivitiesItemData = vector.get(position);
			    listItemView.title.setText(onlineActivitiesItemData.getTitle());
				listItemView.content.setText(onlineActivitiesItemData.getContent());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
				// getCreateTime is parsed as epoch milliseconds and formatted in the device's time
				// zone, e.g. 0 gives 1970-01-01 00:00 in UTC.
				listItemView.time.setText(df.format(Long.valueOf(onlineActivitiesItemData.getCreateTime())));
				if(onlineActivitiesItemData.isVedio()){
					Drawable drawable = getResources().getDrawable(R.drawable.vedio_red_icon);
					/// 这一步必须要做,否则不会显示.  
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
					listItemView.time.setCompoundDrawables(drawable, null, null, null);
				}else{
					// Clears any icon explicitly when the item is not a video.
					listItemView.time.setCompoundDrawables(null, null, null, null);
				}
				Tool.getImage(listItemView.imageView, Constants.URL+onlineActivitiesItemData.getCover(),  Tool
						.dip2px(getApplicationContext(), 95), Tool.dip2px(getApplicationContext(), 79), null);
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", onlineActivitiesItemData.getId());
						intent.setClass(NewsInformationActivity.this , NewsInformationDetailActivity.class);
						startActivity(intent);
					}
				});
				// 如果map集合中还没有该位置的视图，存储到map集合当中
				if (!hashMap.containsKey(position)) {
					hashMap.put(position, v);
				}
			} else {
				listItemView = (ListItemView) v.getTag();
			}

			return v;
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages are handled there and it may
	 * touch views.
	 */
	private class OnlieActivitiesHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mLunbo is replaced here on the main thread, before onRefreshComplete rebuilds the
			// header from it.
			if (msg.what == GET_LUNBO_SUCCESS) {
				mLunbo = ((NewsData) msg.obj).getList();
			}
			// Every message, errors included, ends the refresh state.
			mDragListView.onRefreshComplete();
			switch (msg.what) {
			case GET_LIST_SUCCESS:
				NewsData onlineActivitiesData = (NewsData) msg.obj;
				// An empty or null page leaves the footer, the list and the load-more state
				// unchanged, but steps pageNum back so that the next load-more asks for it again.
				if (onlineActivitiesData != null && onlineActivitiesData.getList().size() > 0) {
					mDragListView.setFooterViewVisible();
					// Page 0 replaces the list and drops the cached rows; later pages append.
					if (pageNum == 0) {
						listAdapter.getHashMap().clear();
						mAllActivitiesItemDatas = onlineActivitiesData.getList();
					} else {
						mAllActivitiesItemDatas.addAll(onlineActivitiesData.getList());
					}

					// When the loaded count equals getRecordCount, load-more reports that
					// everything is loaded, e.g. 10 of 10 gives true and 10 of 25 gives false.
					if (mAllActivitiesItemDatas.size() == onlineActivitiesData.getRecordCount()) {
						mDragListView.onLoadMoreComplete(true);
					} else {
						mDragListView.onLoadMoreComplete(false);
					}
					
					// The adapter shares this list by reference, so a later addAll changes it too
					// before notifyDataSetChanged.
					listAdapter.vector = mAllActivitiesItemDatas;

					listAdapter.notifyDataSetChanged();

				} else if (pageNum > 0) {
					pageNum--;
				}
				
				break;
			case CONNECT_ERROR:
				// A failed load-more page is asked for again by the next load-more.
				if (pageNum > 0) {
					pageNum--;
				}
				Toast.makeText(NewsInformationActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Opens the photo viewer for the carousel item at mCurrentIndex, which onPageSelected keeps
	 * current; the index chooses the item, not the clicked view.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		private MyOnClickListener() {
			mCurrentIndex = index;
		}
		@Override
		public void onClick(View v) {
			// An mCurrentIndex outside mLunbo is caught below and nothing opens.
			try {
				Intent intent = new Intent();
				intent.putExtra("bizId", mLunbo.get(mCurrentIndex).getId());
				intent.putExtra("source", "02");
				intent.putExtra("section", "1");
				intent.putExtra("title", mLunbo.get(mCurrentIndex).getTitle());
				intent.setClass(NewsInformationActivity.this, ViewPagePhotoActivity2.class);
				startActivity(intent);
				Log.d(TAG, "currentIndex:"+mCurrentIndex);
				
			} catch (IndexOutOfBoundsException e) {
			}

		}
	}

	/**
	 * Advances and wraps the shared index, then sleeps three seconds on the carousel thread. With
	 * 3 pages and what at 2, the increment gives 3 and subtracting 3 gives 0. An interrupt during
	 * sleep is re-raised so the run loop sees it and exits.
	 */
	private void whatOption(){
        what.incrementAndGet();
        if (what.get() > tvs.length -1) {
	       what.getAndAdd(-tvs.length);
	      }
        try {
	       Thread.sleep(3000);
	     }
        catch (InterruptedException e) {
	       Thread.currentThread().interrupt();
     }
    }
	/**
	       * 实现轮播
	       */
	 private Runnable runnable = new Runnable(){
		     @Override
		    public void run() {
		            // Loops until onDestroy interrupts it. viewHandler must be
		            // assigned before this thread starts, which is why it is started only in
		            // updateHeaderView, right after the handler is created.
		            while (!Thread.currentThread().isInterrupted()) {
		                 // When isContinue is false, nothing is sent and whatOption is not called
		                 // on that pass.
		                 if (isContinue) {
		                     // Sends the current index before advancing, so the first message
		                     // shows page 0.
		                     viewHandler.sendEmptyMessage(what.get());
		                     whatOption();
		                   }
		             } 
		      }

		 };

	@Override
	protected void onResume() { 
		super.onResume();
		// Reports this screen's resume to JPush; paired with the call in onPause.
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
		// If updateHeaderView never ran, the thread was never started and this interrupt has no
		// effect.
		thread.interrupt();
	}
}
