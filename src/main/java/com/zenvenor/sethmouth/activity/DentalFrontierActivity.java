/*
 * Shows a paged list of news items of the Constants.LIST_FRONT kind in a DragListView with
 * pull-to-refresh and load-more, and opens FrontDetailActivity with the item's id when a row is
 * tapped. Each fetch goes through HttpClient.getNewsList with getListCallback, which only wraps
 * the job's result in a Message for OnlieActivitiesHandler, so list and view changes happen in
 * handleMessage. The shared state is pageNum: refresh resets it, load-more advances it, and the
 * handler steps it back when a page fails or comes back empty. mAllActivitiesItemDatas holds every
 * item loaded so far and is handed to the adapter after each non-empty page.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.NewsData;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.myview.DragListView;
import com.zenvenor.sethmouth.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;

public class DentalFrontierActivity extends BaseActivity {

	private final static String TAG = "DentalFrontierActivity";

	private ImageView mBack;
	private TextView mTitle;
	private DragListView mDragListView;
	private ListAdapter listAdapter;
	/**
	 * Page 0 replaces this field with the returned list object, later pages append to it, and the
	 * adapter's vector then points at this same list.
	 */
	private ArrayList<NewsData.NewsItemData> mAllActivitiesItemDatas = new ArrayList<NewsData.NewsItemData>();

	/**
	 * Zero-based page index sent with each request, next to pageSize rows per page.
	 */
	private int pageNum = 0;
	private int pageSize = 10;

	/**
	 * 失败
	 */
	private final static int CONNECT_ERROR = 1;
	/**
	 * 成功
	 */
	private final static int GET_LIST_SUCCESS = 2;

	private OnlieActivitiesHandler mHandler = new OnlieActivitiesHandler();

	/**
	 * Success passes job.obj, expected to be a NewsData, as msg.obj, and failure sends only the
	 * CONNECT_ERROR code.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dental_frontier);
		findViewById();
		// The adapter starts on an empty list so the list view can be bound before the first page
		// arrives.
		listAdapter = new ListAdapter(this, new ArrayList<NewsData.NewsItemData>());
		mDragListView.setAdapter(listAdapter);

		// The first load always asks for page 0, and the -1 argument is passed through as it
		// stands.
		HttpClient httpClient = new HttpClient();
		httpClient
				.getNewsList(
						getListCallback,
						-1,
						pageNum,
						pageSize,
						Constants.LIST_FRONT);

		mDragListView
				.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {

					@Override
					public void onRefresh() {
						pageNum = 0;
						HttpClient httpClient = new HttpClient();
						httpClient
								.getNewsList(
										getListCallback,
										-1,
										pageNum,
										pageSize,
										Constants.LIST_FRONT);
					}

					@Override
					public void onLoadMore() {

						// With 10 items shown and pageNum 0, load-more asks for page 1, and with
						// nothing loaded yet it asks for page 0 again.
						if (mAllActivitiesItemDatas.size() > 0) {
							pageNum++;
						} else {
							pageNum = 0;
						}

						HttpClient httpClient = new HttpClient();
						httpClient
								.getNewsList(
										getListCallback,
										-1,
										pageNum,
										pageSize,
										Constants.LIST_FRONT);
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

	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.dental_frontier);
		mDragListView = (DragListView) findViewById(R.id.listView1);
		mBack.setOnClickListener(this);
	}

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

	private class OnlieActivitiesHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every reply, good or bad, ends the refresh indicator.
			mDragListView.onRefreshComplete();

			switch (msg.what) {
			case CONNECT_ERROR:
				// A failed load-more page is asked for again by the next load-more.
				if (pageNum > 0) {
					pageNum--;
				}
				Toast.makeText(DentalFrontierActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();

				break;
			case GET_LIST_SUCCESS:
				NewsData onlineActivitiesData = (NewsData) msg.obj;

				// A null or empty page leaves both the shown list and the load-more state as they
				// were, but steps pageNum back so that the next load-more asks for it again.
				if (onlineActivitiesData != null
						&& onlineActivitiesData.getList().size() > 0) {

					// Page 0 comes from the first load or a refresh, so the cached rows are
					// dropped because each position may now hold a different item.
					if (pageNum == 0) {
						listAdapter.getHashMap().clear();
						mAllActivitiesItemDatas = onlineActivitiesData
								.getList();
					} else {
						mAllActivitiesItemDatas.addAll(onlineActivitiesData
								.getList());
					}

					// For example, with a record count of 23 and pages of 10, the list holds 10,
					// then 20, then 23 items, and only after the third page is true passed to
					// onLoadMoreComplete.
					if (mAllActivitiesItemDatas.size() == onlineActivitiesData
							.getRecordCount()) {
						mDragListView.onLoadMoreComplete(true);
					} else {
						mDragListView.onLoadMoreComplete(false);
					}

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

	/************************************* adapter *********************************************/

	private class ListAdapter extends BaseAdapter {

		private LayoutInflater listContainer;
		/**
		 * Keeps one inflated row per position. A cached row is returned as it is, so its text and
		 * click target stay those of the item first shown at that position, until page 0 clears it.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		private Context context;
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

		public int getCount() {

			return vector.size();

		}

		public Object getItem(int arg0) {
			return vector.get(arg0);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The recycled view in arg1 is ignored. Each position is inflated and bound once, then
		 * served from hashMap afterwards.
		 */
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			View inflate = hashMap.get(arg0);
			ListItemView itemView = new ListItemView();

			if (inflate == null) {

				inflate = listContainer.inflate(R.layout.online_activities_item,
						null);
				itemView.title = (TextView) inflate
						.findViewById(R.id.list_title);
				itemView.content = (TextView) inflate
						.findViewById(R.id.content_textView);
				itemView.imageView = (ImageView) inflate
						.findViewById(R.id.list_imageView);
				itemView.time = (TextView) inflate.findViewById(R.id.time);
				inflate.setTag(itemView);

				// The item is captured as final so the row's click listener opens the id of the
				// item it was built for.
				final NewsData.NewsItemData onlineActivitiesItemData = vector
						.get(arg0);
				itemView.title.setText(onlineActivitiesItemData.getTitle());
				itemView.content.setText(onlineActivitiesItemData.getSummary());
				// The cover is loaded from Constants.URL followed by the item's cover path.
				Tool.getImage(itemView.imageView,
						Constants.URL + onlineActivitiesItemData.getCover(),
						null);

				inflate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.putExtra("id", onlineActivitiesItemData.getId());
						intent.setClass(DentalFrontierActivity.this,
								FrontDetailActivity.class);
						startActivity(intent);

					}
				});

				if (!hashMap.containsKey(arg0)) {
					hashMap.put(arg0, inflate);
				}

			} else {

				// A cached row is returned without rebinding, so only its holder is read back from
				// the tag.
				itemView = (ListItemView) inflate.getTag();

			}

			return inflate;

		}

		/**
		 * Holder for one row's views, and the time view is never looked up or filled in this
		 * adapter.
		 */
		public final class ListItemView {
			private TextView title;
			private TextView content;
			private TextView time;
			private ImageView imageView;

		}
	}

}
