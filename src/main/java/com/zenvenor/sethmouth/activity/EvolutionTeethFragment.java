/*
 * Shows a paged list of items fetched from the server under Constants.NATURAL_TEETH, with an image
 * carousel at the top that advances by itself. onCreateView sends two requests, one for carousel
 * entries and one for the list. Their JobCallbacks wrap each result in a Message for
 * OnlieActivitiesHandler, which replaces mLunbo or merges list pages into mAllActivitiesItemDatas.
 * The list view's header callback rebuilds the carousel pages and indicator dots from mLunbo,
 * installs viewHandler and starts a background thread that posts the next page index every three
 * seconds while isContinue is true. pageNum is shared by refresh, load-more and the handler, and
 * the handler rolls it back when a page fails or comes back empty.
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

public class EvolutionTeethFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private NewsDragListView mDragListView;
    private LinearLayout mTabs;
    /**
     * Indicator dots, one per carousel entry, rebuilt in updateHeaderView; onPageSelected indexes
     * it by pager position, so its length must match the pager's page count.
     */
    private ImageView[] mPoint;
    private MyPagerAdapter mVpAdapter;
    private ArrayList<View> mVpViews = new ArrayList<View>();
    private TextView mPicTitle;
    /**
     * Last page reported by onPageSelected; MyOnClickListener uses it to pick which mLunbo entry
     * to open, whichever image view was actually clicked.
     */
    private int mCurrentIndex = 0;
    /**
     * Zero-based page to request; 0 means a fresh load that replaces the list instead of appending
     * to it.
     */
    private int pageNum = 0;
    private int pageSize = 10;
    private OnlieActivitiesHandler mHandler = new OnlieActivitiesHandler();
    /**
     * Rows shown so far; page 0 replaces it with the server's list object, and later pages are
     * appended to that same object.
     */
    private ArrayList<NewsData.NewsItemData> mAllActivitiesItemDatas = new ArrayList<NewsData.NewsItemData>();
    private static final int GET_LIST_SUCCESS = 2;
    private static final int GET_LUNBO_SUCCESS = 3;
    private static final int CONNECT_ERROR = -1;
    /**
     * Carousel entries; only the main-thread handler replaces this list.
     */
    private ArrayList<NewsData.NewsItemData> mLunbo = new ArrayList<NewsData.NewsItemData>();
    private ListAdapter listAdapter;
    /**
     * Carousel image views; its length is also the wrap-around bound used by whatOption.
     */
    private ImageView[] tvs;
    /**
     * Volatile because the touch listener writes it on the main thread and the carousel thread
     * reads it; false pauses auto-advance while a finger is down or moving.
     */
    private volatile boolean isContinue = true;
    // 当前轮播页索引
    private AtomicInteger what = new AtomicInteger(0);
    /**
     * 线程创建
     */
    private Thread thread;  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    /**
     * The interrupt ends the carousel loop, which checks the interrupt flag on every pass;
     * whatOption restores the flag if the interrupt lands during its sleep.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        thread.interrupt();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.evolution_teeth, container, false);
        mDragListView = (NewsDragListView) view.findViewById(R.id.listView1);
        mTabs = (LinearLayout) view.findViewById(R.id.tabs);
        mPicTitle = (TextView) view.findViewById(R.id.pic_title);

        // Both results are queued to mHandler rather than applied here, so the adapter set up
        // below exists by the time the handler touches it.
        HttpClient httpClient = new HttpClient();
        // The two calls differ only in the callback and the third argument, 1 for the carousel
        // request and 0 for the list.
        httpClient.onlineActivities(getLunboCallback, 1, 1, pageNum, pageSize,
                Constants.NATURAL_TEETH);
        httpClient.onlineActivities(getListCallback, 1, 0, pageNum, pageSize,
                Constants.NATURAL_TEETH);

        /**
         * 初始化线程
         */
        thread = new Thread(runnable);
        
        // Starts empty; the handler later points its vector field at mAllActivitiesItemDatas.
        listAdapter = new ListAdapter(getActivity(), new ArrayList<NewsData.NewsItemData>());
        mDragListView.setAdapter(listAdapter); 
        mDragListView.hintFooterView();
        mDragListView.setOnRefreshListener(new NewsDragListView.OnRefreshLoadingMoreListener() {
            
           // Rebuilds the carousel from mLunbo: one image view loaded at the display width and one
           // dot per entry, with the first dot marked selected. Any exception abandons the rebuild
           // without a message.
           @Override
            public void updateHeaderView(final CustomViewPager viewPager) {
               try {
                   viewPager.setFocusable(true);
                   mPoint = new ImageView[mLunbo.size()];
                   // A new list, so the pager adapter keeps its old views until changeData swaps
                   // in this one.
                   mVpViews = new ArrayList<View>();
                   tvs = new ImageView[mLunbo.size()];
                   mTabs.removeAllViews();
                   for(int i = 0 ; i < tvs.length ; i++){
                       tvs[i] = new ImageView(getActivity());
                       Tool.getImageForWith(tvs[i], Constants.URL + mLunbo.get(i).getCover(), getActivity().getWindowManager().getDefaultDisplay().getWidth(),null);
                        
                       mVpViews.add(tvs[i]);
                       mPoint[i] = new ImageView(getActivity());
                       mPoint[i].setPadding(10, 0, 10, 0);
                       if (i == 0) {
                           mPoint[i].setImageResource(R.drawable.round_selected);
                       } else {
                           mPoint[i].setImageResource(R.drawable.round_default);
                       }
                       tvs[i].setOnClickListener(new MyOnClickListener());
                       mTabs.addView(mPoint[i]);
                       viewPager.setOnPageChangeListener(EvolutionTeethFragment.this);
                   }

                   // The first build creates the adapter; later builds pass it the new views, and
                   // because getItemPosition returns POSITION_NONE the pager recreates every page.
                   if (mVpAdapter != null) {
                       mVpAdapter.changeData(mVpViews);
                   } else {
                       mVpAdapter = new MyPagerAdapter(mVpViews);
                       viewPager.setAdapter(mVpAdapter);
                   }
                   // Returning false leaves the touch to the pager, so swiping still works; the
                   // listener only sets the pause flag.
                   viewPager.setOnTouchListener((new View.OnTouchListener() {
                       @Override
                       public boolean onTouch(View arg0, MotionEvent event) {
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
                           return false;
                       }
                   }));
                   // Built here on the main thread so setCurrentItem runs on the UI thread;
                   // msg.what carries the page index. A rebuild replaces the handler, and the
                   // thread's next post goes to the new one.
                   viewHandler = new Handler() {
                       @Override
                       public void handleMessage(Message msg) {
                           viewPager.setCurrentItem(msg.what);
                           super.handleMessage(msg);
                       }
                   };
                   /**
                    * 开始轮播效果
                    */
                   if (!thread.isAlive()) {
                       // The isAlive check stops repeated header updates from starting the same
                       // thread twice.
                       thread.start();
                   }
               } catch (Exception e) {
                   return;
               }
            }
            
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the handler replace the list rather than append; the
                // carousel is fetched again as well.
                pageNum = 0;
                HttpClient httpClient = new HttpClient();
                httpClient.onlineActivities(getListCallback, 1, 0, pageNum, pageSize, 
                        Constants.NATURAL_TEETH);
                httpClient.onlineActivities(getLunboCallback, 1, 1, pageNum, pageSize,
                        Constants.NATURAL_TEETH);
                
                
            }

            @Override
            public void onLoadMore() {
                // With rows already shown it asks for the next page, e.g. pageNum 2 becomes 3;
                // with an empty list it requests page 1.
                if (mAllActivitiesItemDatas.size() > 0) {
                    pageNum += 1;
                } else {
                    pageNum = 1;
                }
                HttpClient httpClient = new HttpClient();
                httpClient.onlineActivities(getListCallback, 1, 0, pageNum, pageSize, 
                        Constants.NATURAL_TEETH);
               
                
            }
        });
        mDragListView.onRefreshComplete();
        return view;
    }

    /**
     * Runs on the main thread, so it can change views and the shared list and page state without
     * locking.
     */
    private class OnlieActivitiesHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 页面已离开Activity后到达的结果不再处理
            if (getActivity() == null) {
                return;
            }
            // 轮播数据在主线程替换，紧接着由updateHeaderView按它重建页面
            if (msg.what == GET_LUNBO_SUCCESS) {
                mLunbo = ((NewsData) msg.obj).getList();
            }
            // Both completion calls run for every message type, so the refresh and load-more
            // indicators stop whether the request worked or not; a non-empty list page sets the
            // load-more state again below.
            mDragListView.onRefreshComplete();
            mDragListView.onLoadMoreComplete(false);
            switch (msg.what) {
            case GET_LIST_SUCCESS:
                NewsData onlineActivitiesData = (NewsData) msg.obj;
                // Only a non-empty page changes the list; an empty page after load-more rolls
                // pageNum back so the same page is asked for next time.
                if (onlineActivitiesData != null && onlineActivitiesData.getList().size()>0) {
                    mDragListView.setFooterViewVisible();
                    if (pageNum == 0) {
                        // Cached row views are keyed by position, so they are dropped before the
                        // positions point to new items.
                        listAdapter.getHashMap().clear();
                        //重新加载数据
                        mAllActivitiesItemDatas = onlineActivitiesData.getList();
                        
                    } else {
                        mAllActivitiesItemDatas.addAll(onlineActivitiesData.getList());
                    }
                    
                    // The end is reached when the rows held equal the server's record count, e.g.
                    // 30 rows and a count of 30 pass true; fewer pass false.
                    if (mAllActivitiesItemDatas.size() == onlineActivitiesData.getRecordCount()) {
                        mDragListView.onLoadMoreComplete(true);
                    } else {
                        mDragListView.onLoadMoreComplete(false);
                    }
                    // The adapter shares the list object, so rows appended later show up after the
                    // next notifyDataSetChanged.
                    listAdapter.vector = mAllActivitiesItemDatas;
                    listAdapter.notifyDataSetChanged();
                } else if (pageNum > 0) {
                    pageNum -= 1;
                }
                break;
            case CONNECT_ERROR:
                // 加载更多失败时退回页码，下次仍请求这一页
                if (pageNum > 0) {
                    pageNum -= 1;
                }
                Toast.makeText(getActivity(), R.string.connect_error, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Only wraps the outcome in a Message and leaves every view and state change to mHandler; a
     * failure carries no payload.
     */
    private JobCallback getListCallback = new JobCallback() {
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
     * Same pattern for the carousel; both callbacks send CONNECT_ERROR, so a failure of either
     * shows the same toast and rolls pageNum back.
     */
    private JobCallback getLunboCallback = new JobCallback() {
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
     * Builds each row once per position and keeps it in hashMap; later calls for that position
     * return the cached view instead of the recycled convertView.
     */
    private class ListAdapter extends BaseAdapter {
        /**
         * Row views keyed by list position; the handler clears it when page 0 reloads, because
         * otherwise old rows would be shown for new items.
         */
        HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
        private Context context;
        private LayoutInflater listContainer;
        private ArrayList<NewsData.NewsItemData> vector;

        public ListAdapter(Context context, ArrayList<NewsData.NewsItemData> vector) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
            this.vector = vector;
        }
        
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
        public Object getItem(int arg0) {
            return vector.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position serves as the item id.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The list's convertView is replaced by the cache lookup, so a row is inflated only on
            // the first request for its position.
            convertView = hashMap.get(position);
            ListItemView listItemView = new ListItemView();
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.online_activities_item, null);
                listItemView.title = (TextView) convertView.findViewById(R.id.list_title);
                listItemView.content = (TextView) convertView.findViewById(R.id.content_textView);
                listItemView.imageView = (ImageView) convertView.findViewById(R.id.list_imageView);
                listItemView.time = (TextView) convertView.findViewById(R.id.time);
               
                convertView.setTag(listItemView);
                final NewsData.NewsItemData onlineActivitiesItemData = vector.get(position);
                listItemView.title.setText(onlineActivitiesItemData.getTitle());
                listItemView.content.setText(onlineActivitiesItemData.getContent());
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The create time is parsed as epoch milliseconds with Long.valueOf, so a
                // non-numeric value throws NumberFormatException; for example it is shown as
                // 2020-01-31 09:05 in the pattern used here.
                listItemView.time.setText(df.format(Long.valueOf(onlineActivitiesItemData.getCreateTime())));
                if (onlineActivitiesItemData.isVedio()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.vedio_red_icon);
                    // setCompoundDrawables draws with the drawable's existing bounds, so they are
                    // set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    listItemView.time.setCompoundDrawables(drawable, null, null, null);
                }else {
                    // Clears any icon from the row's time text.
                    listItemView.time.setCompoundDrawables(null, null, null, null);
                }
                Tool.getImage(listItemView.imageView, Constants.URL+onlineActivitiesItemData.getCover(), null);
                convertView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Both target screens receive the item id, so after login the id is still
                        // present in the intent.
                        intent.putExtra("id", onlineActivitiesItemData.getId());
                        // 未登录时先跳转登录页
                        RegisterData registerData = SethmouthDBHelper.getInstance(getActivity()).selectUserInfo();
                        if (registerData == null) {
                            intent.setClass(getActivity(), LoginActivity.class);
                        } else {
                            intent.setClass(getActivity(), NaturalTeethDetailActivity.class);
                        }
                        
                        startActivity(intent);
                    }
                });
                // Stores the new row only if its position is not already cached.
                if(!hashMap.containsKey(position)){
                    hashMap.put(position, convertView);
                }
                
            }else{
                listItemView = (ListItemView) convertView.getTag();
            }
            return convertView;
        }

        /**
         * Holder for one row's child views, kept as the row's tag.
         */
        public class ListItemView {
            private TextView title;
            private TextView content;
            private ImageView imageView;
            private TextView time;
        }
    }

    
    /**
     * Null until the first updateHeaderView; the carousel thread posts to it, and the thread is
     * started only after it has been assigned.
     */
    private Handler viewHandler;
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Resets every dot, then marks the selected one and shows its title; position indexes mPoint
     * and mLunbo together, so both need at least as many entries as the pager has pages.
     */
    @Override
    public void onPageSelected(int position) {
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
     * 点击获取索引,跳转到详情页
     *
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        private MyOnClickListener() {
        }

        /**
         * Opens the entry at mCurrentIndex with its id and title plus fixed source and section
         * extras.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("bizId", mLunbo.get(mCurrentIndex).getId());
            intent.putExtra("source", "01");
            intent.putExtra("section", "2");
            intent.putExtra("title", mLunbo.get(mCurrentIndex).getTitle());
            intent.setClass(getActivity(), ViewPagePhotoActivity2.class);
            startActivity(intent);
        }
    }
    /**
     * 轮播
     */
    private class MyPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;

        /**
         * A null list becomes an empty one, so getCount never dereferences null.
         */
        public MyPagerAdapter(ArrayList<View> views) {
            if (views != null) {
                this.views = views;
            } else {
                this.views = new ArrayList<View>();
            }
        }

        /**
         * With POSITION_NONE from getItemPosition, this notification drops every page and rebuilds
         * it from the new views.
         */
        public void changeData(ArrayList<View> views) {
            this.views = views;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(View pager, int position, Object arg2) {
            try {
                ((ViewPager) pager).removeView((View) arg2);
            } catch (Exception e) {
                return;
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
        public Object instantiateItem(View pager, int position) {

            // The stored view itself is added, so each view can be in the pager only once. The
            // title set here belongs to the page built last, which can be a neighbour, and
            // onPageSelected then sets the title for the selected page.
            View view = views.get(position);
            if (mLunbo != null) {
                mPicTitle.setText(mLunbo.get(position).getTitle());
            }
            ((ViewPager) pager).addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the views themselves, so identity is the match.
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

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages.
            return POSITION_NONE;
        }
    }
    /**
     * Loops until interrupted. When not paused it posts the current index to viewHandler, then
     * whatOption advances the index and sleeps for three seconds. While paused the loop spins
     * without sleeping.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                if (isContinue) {
                    viewHandler.sendEmptyMessage(what.get());
                    whatOption();
                }
            }

        }

    };

    /**
     * Advances the index and wraps it at the image count, e.g. with 4 images 3 becomes 4, which
     * exceeds 3, so 4 is subtracted to give 0. After an interrupt during the sleep the flag is set
     * again, so the run loop exits.
     */
    private void whatOption() {
        what.incrementAndGet();
        if (what.get() > tvs.length - 1) {
            what.getAndAdd(-tvs.length);
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
