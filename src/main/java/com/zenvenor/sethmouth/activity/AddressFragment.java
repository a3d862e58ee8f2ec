/*
 * Shows a paged news list whose header is an auto-scrolling image banner. onCreateView sends two
 * HttpClient requests, one for banner items and one for list items. Their callbacks wrap each
 * result in a Message for OnlieActivitiesHandler, which replaces mLunbo or updates the list
 * adapter. When the list view asks for its header, updateHeaderView builds one page and one dot
 * per banner item, sets viewHandler, and only then starts a background thread that posts the next
 * page index every three seconds. onDestroyView interrupts that thread to end its loop.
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

public class AddressFragment   extends Fragment implements ViewPager.OnPageChangeListener{
	//自动循环滚动相关
	private int mCurrentIndex = 0;//手动滚动时的标记 下面有使用
	private NewsDragListView mDragListView;
	private ListAdapter listAdapter;
	/**
	 * Message codes set by both callbacks and read by OnlieActivitiesHandler; the banner's
	 * viewHandler uses msg.what as a page index instead.
	 */
	private static final int CONNECT_ERROR = -1;
	private static final int GET_LIST_SUCCESS = 2;
	private static final int GET_LUNBO_SUCCESS = 3;
	private TextView mPicTitle;
	/**
	 * Zero-based page for the list request: page 0 replaces the list, higher pages append to it,
	 * and a failed or empty reply steps it back by one.
	 */
	private int pageNum = 0;
	private int pageSize=10;
	/**
	 * Created when the fragment is constructed, so it handles messages on that thread's Looper.
	 */
	private OnlieActivitiesHandler mHandler = new OnlieActivitiesHandler();
	private ArrayList<NewsData.NewsItemData> mAllActivitiesItemDatas = new ArrayList<NewsData.NewsItemData>();
	private ArrayList<NewsData.NewsItemData> mLunbo = new ArrayList<NewsData.NewsItemData>();
	/**
	 * Banner image views; their count is also the wrap bound whatOption uses for the page index.
	 */
	private ImageView[] tvs;
	private Thread thread;
	private Handler viewHandler;
	/**
	 * Written by the pager's touch listener and read by the scroll thread, so it is volatile to
	 * keep each write visible across threads.
	 */
	private volatile boolean isContinue = true;//zidong or shoudong
	/**
	 * Next banner index, shared between the scroll thread and whatOption.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Interrupting is the only way the scroll loop in runnable stops.
		thread.interrupt();
	}
	private ImageView[] mPoint;
	private LinearLayout mTabs;
	private MyPagerAdapter mVpAdapter;
	private ArrayList<View> mVpViews = new ArrayList<View>();//图片填充容器
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.evolution_teeth, container, false);
		mDragListView = (NewsDragListView) view.findViewById(R.id.listView1);

		mTabs = (LinearLayout) view.findViewById(R.id.tabs);

		mPicTitle = (TextView) view.findViewById(R.id.pic_title);
		HttpClient mHttpClient = new HttpClient();
		// Both requests use the same pageNum and pageSize, and their replies may arrive in either
		// order.
		mHttpClient.onlineActivities(getLunboCallback,  3, 1, pageNum, pageSize, Constants.EXPO_LIST);
		mHttpClient.onlineActivities(getListCallback,  3, 0, pageNum, pageSize, Constants.EXPO_LIST);
		// Created here but started only in updateHeaderView, once viewHandler and tvs exist.
		thread = new Thread(runnable);
		listAdapter = new ListAdapter(getActivity(), new ArrayList<NewsData.NewsItemData>());
		mDragListView.setAdapter(listAdapter);
		// The footer stays hidden until a non-empty list page calls setFooterViewVisible.
		mDragListView.hintFooterView();
		mDragListView.setOnRefreshListener(new NewsDragListView.OnRefreshLoadingMoreListener() {

			@Override
			public void updateHeaderView(final CustomViewPager viewPager) {
				viewPager.setFocusable(true);
				// Dots and pages are sized from the current mLunbo, and dot 0 starts as selected.
				mPoint = new ImageView[mLunbo.size()];
				mVpViews = new ArrayList<>();
				tvs = new ImageView[mLunbo.size()];
				mTabs.removeAllViews();
				for (int i = 0; i < tvs.length; i++) {

					tvs[i] = new ImageView(getActivity());
					Tool.getImageForWith(tvs[i], Constants.URL+mLunbo.get(i).getCover(), getActivity().getWindowManager().getDefaultDisplay().getWidth(), null);

					mVpViews.add(tvs[i]);

					mPoint[i] = new ImageView(getActivity());
					mPoint[i].setPadding(10, 0, 10, 0);
					if (i == 0) {
						mPoint[i].setImageResource(R.drawable.round_selected);
					} else {
						mPoint[i].setImageResource(R.drawable.round_default);
					}
					//添加点击事件
					tvs[i].setOnClickListener(new MyOnClickListener());
					//小圆圈加入线性布局
					mTabs.addView(mPoint[i]);
					viewPager.setOnPageChangeListener(AddressFragment.this);
				}

				// The first call creates and attaches the adapter. Later calls swap in the new
				// views, and getItemPosition makes the pager rebuild every page.
				if (mVpAdapter != null) {
					mVpAdapter.changeData(mVpViews);
				} else {
					mVpAdapter = new MyPagerAdapter(mVpViews);
					viewPager.setAdapter(mVpAdapter);
				}




				viewPager.setOnTouchListener(new View.OnTouchListener() {// 触摸时暂停自动滚动，抬起后恢复
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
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
						// Returning false leaves the event to the pager, so swiping still works
						// while auto-scroll is paused.
						return false;
					}
				});


				// Replaced on each rebuild; the scroll thread reads this field on every post, so
				// it always posts to the newest handler.
				viewHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						viewPager.setCurrentItem(msg.what);
						super.handleMessage(msg);
					}
				};
				// A Thread can be started only once, so later header rebuilds reuse the running
				// thread.
				if (!thread.isAlive()) {
					thread.start();
				}

			}

			@Override
			public void onRefresh() {
				// Resetting to page 0 makes the list reply replace the list rather than append to
				// it.
				pageNum = 0;
				HttpClient mHttpClient = new HttpClient();
				mHttpClient.onlineActivities(getListCallback,  3, 0, pageNum, pageSize, Constants.EXPO_LIST);
				mHttpClient.onlineActivities(getLunboCallback,  3, 1, pageNum, pageSize, Constants.EXPO_LIST);
			}

			@Override
			public void onLoadMore() {
				// With items already loaded the next page is asked for; for example, pageNum 0
				// becomes 1. With none loaded it jumps straight to page 1.
				if(mAllActivitiesItemDatas.size()>0){
					pageNum=pageNum+1;
				}else{
					pageNum=1;
				}
				HttpClient mHttpClient = new HttpClient();
				mHttpClient.onlineActivities(getListCallback,  3, 0, pageNum, pageSize, Constants.EXPO_LIST);

			}
		});
		mDragListView.onRefreshComplete();
		return view;
	}
	private JobCallback getListCallback = new JobCallback(){

		@Override
		public void asyncJobForResult(BaseJob job) {
			// The callback does no view work itself; it hands the outcome to mHandler.
			android.os.Message msg = new android.os.Message();
			if(job.isSuccess()){
				msg.what = GET_LIST_SUCCESS;
				msg.obj = job.obj;
			}else{
				msg.what = CONNECT_ERROR;
			}

			mHandler.sendMessage(msg);

		}
	};

	private JobCallback getLunboCallback = new JobCallback(){

		@Override
		public void asyncJobForResult(BaseJob job) {
			android.os.Message msg = new android.os.Message();
			if(job.isSuccess()){
				msg.what = GET_LUNBO_SUCCESS;
				msg.obj = job.obj;
			}else{
				msg.what = CONNECT_ERROR;
			}

			mHandler.sendMessage(msg);


		}
	};
	private class OnlieActivitiesHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment left its activity is dropped.
			if(getActivity()==null){
				return;
			}
			// mLunbo is replaced here on the main thread, just before updateHeaderView sizes the
			// dots and pages from it, so the pager never indexes a list it was not built from.
			if(msg.what==GET_LUNBO_SUCCESS){
				mLunbo = ((NewsData)msg.obj).getList();
			}
			// Both indicators are stopped for every message, so a failed or banner reply also ends
			// a pending refresh or load-more.
			mDragListView.onRefreshComplete();
			mDragListView.onLoadMoreComplete(false);
			switch(msg.what){
				case CONNECT_ERROR:
					// A failed load-more asks for the same page again next time.
					if(pageNum>0){
						pageNum--;
					}
					Toast.makeText(getActivity(), R.string.connect_error, Toast.LENGTH_SHORT).show();
					break;
				case GET_LIST_SUCCESS:
					NewsData mActivitiesData = (NewsData)msg.obj;
					if(mActivitiesData!=null){
						// An empty page leaves the list and the footer as they were, and the next
						// load-more asks for that page again.
						if(mActivitiesData.getList().size()>0){
							mDragListView.setFooterViewVisible();
							if(pageNum==0){
								// Cached rows belong to the old page-0 data, so they are dropped
								// before the list is replaced.
								listAdapter.getHashMap().clear();
								mAllActivitiesItemDatas = mActivitiesData.getList();
							}else{
								mAllActivitiesItemDatas.addAll(mActivitiesData.getList());
							}
							// For example, with recordCount 23 and pages of 10, the third page
							// brings the total to 23 and true is passed; any other total passes
							// false.
							if(mAllActivitiesItemDatas.size()== mActivitiesData.getRecordCount()){
								mDragListView.onLoadMoreComplete(true);
							}else{
								mDragListView.onLoadMoreComplete(false);
							}
							// The adapter shares this same list object, so a later addAll changes
							// what it shows once notified.
							listAdapter.vector = mAllActivitiesItemDatas;
							listAdapter.notifyDataSetChanged();
						}else if(pageNum>0){
							pageNum--;
						}
					}
					break;
				default:
					break;


			}
		}

	}
	private class ListAdapter extends BaseAdapter{

		private LayoutInflater listContainer;
		private Context context;
		/**
		 * Maps list position to its built row view.
		 */
		HashMap<Integer,View> hashMap= new HashMap<Integer,View>();
		private ArrayList<NewsData.NewsItemData> vector;
		public ListAdapter(Context context,ArrayList<NewsData.NewsItemData> vector) {
			super();
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.vector=vector;

		}

		public HashMap<Integer,View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer,View> hashMap) {
			this.hashMap = hashMap;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public Object getItem(int arg0) {
			return this.vector.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built once per position and kept in hashMap, and convertView is ignored. A
			// row keeps showing the item that was at its position when the row was first built,
			// until page 0 clears hashMap.
			View view=hashMap.get(position);
			ListItemView  listItemView = new ListItemView() ;
			if(view==null){
				view = listContainer.inflate(R.layout.online_activities_item, null);

				listItemView.title = (TextView) view.findViewById(R.id.list_title) ;
				listItemView.content = (TextView) view.findViewById(R.id.content_textView) ;
				listItemView.imageView = (ImageView) view.findViewById(R.id.list_imageView) ;
				listItemView.time = (TextView) view.findViewById(R.id.time);
				view.setTag(listItemView);
				final NewsData.NewsItemData onlineActivitiesItemData = this.vector.get(position);
				listItemView.title.setText(onlineActivitiesItemData.getTitle());
				listItemView.content.setText(onlineActivitiesItemData.getContent());
			
				// A Number given to format is read as epoch milliseconds, so createTime is
				// converted to a long first.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
				listItemView.time.setText(df.format(Long.valueOf(onlineActivitiesItemData.getCreateTime())));
				if(onlineActivitiesItemData.isVedio()){
					Drawable drawable= getResources().getDrawable(R.drawable.vedio_red_icon);
					// setCompoundDrawables draws nothing without bounds, so they are set to the
					// drawable's own size.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					listItemView.time.setCompoundDrawables(drawable, null, null, null);
				}else{
					listItemView.time.setCompoundDrawables(null, null, null, null);
				}
				Tool.getImage(listItemView.imageView, Constants.URL+onlineActivitiesItemData.getCover(), null);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("id", onlineActivitiesItemData.getId());
						SethmouthDBHelper sethmouthDBHelper = SethmouthDBHelper.getInstance(getActivity());
						RegisterData userData = sethmouthDBHelper.selectUserInfo();
						// Without a stored user the tap opens LoginActivity instead of the detail
						// screen.
						if(userData==null){
							intent.setClass(getActivity(), LoginActivity.class);
						}else{
							intent.setClass(getActivity(), MedicalGuideDetailActivity.class);
						}
						startActivity(intent);
					}
				});
				if(!hashMap.containsKey(position)){
					hashMap.put(position, view);
				}
			}else{
				listItemView = (ListItemView) view.getTag();
			}
			return view;
		}
		public final class ListItemView{
			private ImageView imageView;
			private TextView title;
			private TextView content;
			private TextView time;

		}
	}
	private  Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// This loop runs until the thread is interrupted in onDestroyView. It only posts a page
			// index while isContinue is true, and each post is followed by the pause in whatOption.
			while (!Thread.currentThread().isInterrupted()) {
				if (isContinue) {
					// The current index is posted first and only then advanced, so the first post
					// shows page 0.
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
		}
	};

	private class MyPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public MyPagerAdapter(ArrayList<View> views) {
			// A null list becomes an empty one, so getCount returns 0 instead of failing.
			if (views != null) {
				this.views = views;
			} else {
				this.views = new ArrayList<View>();
			}
		}

		public void changeData(ArrayList<View> views){
			this.views = views;
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			try{
				((ViewPager)arg0).removeView((View) arg2);
			}catch(Exception e){

			}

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
			// The title follows the page being created, which may be a neighbour; onPageSelected
			// sets it again for the selected page.
			if(mLunbo!=null){
				mPicTitle.setText(mLunbo.get(arg1).getTitle());
			}
			((ViewPager)arg0).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View c) {

		}

		/**
		 * POSITION_NONE marks every page as changed, so changeData takes effect on pages already
		 * shown.
		 */
		public int getItemPosition(Object object)  {
			return POSITION_NONE;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	//实现OnPageChangeListener接口，导航圆点切换的重要一条
	@Override
	public void onPageSelected(int position) {
		// Every dot is reset and then only the selected one is marked, so exactly one dot stays
		// highlighted.
		if (position > -1) {
			//把所有圆圈图标重置为默认状态，类似恢复到最初始状态
			for (ImageView tv : mPoint) {
				tv.setImageResource(R.drawable.round_default);
			}
			//对当前页面的圆圈图标进行处理
			mPoint[position].setImageResource(R.drawable.round_selected);
			//设置当前页数
			mCurrentIndex = position;
			mPicTitle.setText(mLunbo.get(mCurrentIndex).getTitle());
		}
	}
	/**
	 * 自定义点击事件类
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		private MyOnClickListener() {
			// A click opens whichever banner onPageSelected last recorded; a header rebuild keeps
			// it, as the pager keeps its page.

		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The extras come from mCurrentIndex, the page onPageSelected last recorded, not from
			// index.
			intent.putExtra("bizId",mLunbo.get(mCurrentIndex).getId());
			intent.putExtra("source","03");
			intent.putExtra("section","3");
			intent.putExtra("title",mLunbo.get(mCurrentIndex).getTitle());
			intent.setClass(getActivity(), com.zenvenor.sethmouth.activity.ViewPagePhotoActivity2.class);
			startActivity(intent);
		}

	}

	/**
	 * Advances the banner index with wrap-around and then pauses the scroll thread. For example,
	 * with 4 banners an index of 3 becomes 4, which is above 3, so 4 is subtracted and it returns
	 * to 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > tvs.length - 1) {
			what.getAndAdd(-tvs.length);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Sleep clears the interrupt flag when it throws, so the flag is set again here and
			// the while loop in runnable sees it and exits.
			Thread.currentThread().interrupt();
		}
	}
}
