/*
 * Shows the signed-in user's favourites and lets them open or delete entries. onCreate reads the
 * user id from the local database and requests the list. jobCallback and delctCallback turn each
 * request result into a Message for FavListHandler, which fills the ListView or reloads the list
 * after a delete. The edit button switches isShow and rebuilds the adapter so checkboxes appear or
 * hide. Ticking a checkbox adds its item to favItems, and the delete button sends those ids as one
 * comma-separated string.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.Fav;
import com.zenvenor.sethmouth.data.Fav.FavItem;
import com.zenvenor.sethmouth.data.GetCodeData;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.util.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏
 */
public class FavListActivity extends BaseActivity {
	private TextView mEdit;
	private ListView mListView;
	private ListAdapter listAdapter;

	/**
	 * True while in edit mode. Each ListAdapter reads it only when it first inflates a row, so it
	 * decides whether that row's checkbox is visible.
	 */
	private boolean isShow;
	/**
	 * Last list result from the server. It is null until the first successful reply, and taps on
	 * rows index into its item list.
	 */
	private Fav fav;
	private Dialog mLoadingDialog;
	private Button mDelect;
	/**
	 * Created on the activity's thread, so handleMessage runs there even when the callbacks fire
	 * elsewhere.
	 */
	private FavListHandler mHandler = new FavListHandler();
	/**
	 * Items ticked for deletion. Every new ListAdapter replaces it with an empty list, so leaving
	 * or entering edit mode drops the current selection.
	 */
	private ArrayList<FavItem> favItems = new ArrayList<FavItem>();
	/**
	 * 链接错误
	 */
	private static final int CONNECT_ERROR = -1;
	/**
	 * 数据加载成功
	 */
	private static final int REQUEST_LIST_SUCCESS = 1;
	/**
	 * 删除收藏成功
	 */
	private static final int DELCT_FAV_SUCCESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_list);
		findViewById();
		// The dialog stays up until FavListHandler dismisses it on the first reply, whether the
		// request succeeds or fails.
		mLoadingDialog = createLoadingDialog(this, "数据加载中...");
		mLoadingDialog.show();
		// 请求列表
		RegisterData registerData = SethmouthDBHelper.getInstance(this)
				.selectUserInfo();
		// A successful reply reaches the handler as REQUEST_LIST_SUCCESS and builds the adapter.
		HttpClient httpClient = new HttpClient();
		httpClient.faveList(jobCallback, registerData.getId(),Constants.FAV_LIST);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter was built from, so row and item
				// match.
				FavItem favItem = fav.getFavItems().get(position);
				// Type 1 opens a detail screen chosen by section; any other type opens the photo
				// pager with bizId and title.
				if (favItem.getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("id", favItem.getBizId());
					// For a section outside 1 to 4 no target class is set before startActivity.
					switch (favItem.getSection()) {
					case 1:// 新闻资讯板块
						intent.setClass(FavListActivity.this,
								NewsInformationDetailActivity.class);
						break;
					case 2:
						intent.setClass(FavListActivity.this,
								NaturalTeethDetailActivity.class);
						break;
					case 3:
						intent.setClass(FavListActivity.this,
								MedicalGuideDetailActivity.class);
						break;
					case 4:
						intent.setClass(FavListActivity.this,
								OnlineActivitiesDetailActivity.class);
						break;
					}
					FavListActivity.this.startActivity(intent);
				} else {

					Intent intent = new Intent();
					intent.putExtra("bizId", favItem.getBizId());

					// Only sections 1 to 3 add source and section extras; other sections pass just
					// bizId and title.
					switch (favItem.getSection()) {
					case 1:
						intent.putExtra("source", "02");
						intent.putExtra("section", "1");
						break;
					case 2:
						intent.putExtra("source", "01");
						intent.putExtra("section", "2");
						break;
					case 3:
						intent.putExtra("source", "03");
						intent.putExtra("section", "3");

						break;
					}
					intent.putExtra("title", favItem.getTitle());
					intent.setClass(FavListActivity.this,
							ViewPagePhotoActivity2.class);
					FavListActivity.this.startActivity(intent);
				}

			}

		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:// 返回
			FavListActivity.this.finish();
			break;
		case R.id.top_right:// 编辑／取消
			// The button's own label holds the mode: "编辑" means not editing, "取消" means editing.
			if (mEdit.getText().toString().equals("编辑")) {
				mEdit.setText("取消");
				isShow = true;
				// Nothing is rebuilt before the list has loaded. A fresh adapter is needed because
				// existing rows keep the checkbox visibility they were inflated with.
				if (listAdapter != null) {
					ListAdapter listAdapter = new ListAdapter(this,
							fav.getFavItems());
					mListView.setAdapter(listAdapter);
					mDelect.setVisibility(View.VISIBLE);
				}
			} else {
				mEdit.setText("编辑");
				isShow = false;
				if (listAdapter != null) {
					ListAdapter listAdapter = new ListAdapter(this,
							fav.getFavItems());
					mListView.setAdapter(listAdapter);
					mDelect.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.delect:// 删除收藏
			// Only ticked items are sent; with none ticked the user just sees a prompt.
			if (favItems != null && favItems.size() > 0) {
				String ids = "";
				for (int i = 0; i < favItems.size(); i++) {
					ids += favItems.get(i).getId() + ",";
				}
				mLoadingDialog = createLoadingDialog(this, "删除中...");
				mLoadingDialog.show();
				// Drops the trailing comma, e.g. ids 5 and 7 give "5,7," and then "5,7".
				ids = ids.substring(0, ids.length() - 1);

				HttpClient httpClient = new HttpClient();
				httpClient.deleteFav(delctCallback, ids,Constants.DELETE_FAV);
			} else {
				Toast.makeText(this, "请选择要删除的收藏", Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) FavListActivity.this
				.findViewById(R.id.back);

		TextView title = (TextView) FavListActivity.this
				.findViewById(R.id.title);

		mEdit = (TextView) FavListActivity.this.findViewById(R.id.top_right);
		mListView = (ListView) FavListActivity.this
				.findViewById(R.id.listView1);
		title.setText("我的收藏");
		mEdit.setText("编辑");
		back.setImageResource(R.drawable.back);
		mDelect = (Button) FavListActivity.this.findViewById(R.id.delect);
		back.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		mDelect.setOnClickListener(this);
	}

	/**
	 * 收藏列表适配器
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private Context context;
		/**
		 * Caches each row's view by position. A row is inflated and bound once and later returned
		 * as is, ignoring convertView.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		private ArrayList<FavItem> vector;

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		public ListAdapter(Context context, ArrayList<FavItem> vector) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.vector = vector;
			// Resets the shared selection, so each adapter starts with nothing ticked.
			favItems = new ArrayList<Fav.FavItem>();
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
			// A cached row is returned unchanged, so its title, time, image and checkbox state
			// stay as first bound.
			View view = hashMap.get(position);
			ListItemView listItemView = new ListItemView();
			if (view == null) {
				view = listContainer.inflate(R.layout.fav_list_item, null);
				listItemView.title = (TextView) view
						.findViewById(R.id.list_title);
				listItemView.content = (TextView) view
						.findViewById(R.id.content_textView);
				listItemView.imageView = (ImageView) view
						.findViewById(R.id.list_imageView);
				listItemView.time = (TextView) view.findViewById(R.id.time);
				listItemView.isCheckBox = (CheckBox) view
						.findViewById(R.id.ischeck);
				view.setTag(listItemView);
				// 获取listItem
				final FavItem favItem = vector.get(position);
				listItemView.title.setText(favItem.getTitle());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// createTime is read as a millisecond count and shown in local time, e.g.
				// "2015-03-08 14:30".
				listItemView.time.setText(df.format(Long.valueOf(favItem
						.getCreateTime())));
				listItemView.time.setCompoundDrawables(null, null, null, null);
				Tool.getImage(listItemView.imageView, Constants.URL
						+ favItem.getCover(), null);
				if (isShow) {
					listItemView.isCheckBox.setVisibility(View.VISIBLE);
				} else {
					listItemView.isCheckBox.setVisibility(View.GONE);
				}
				listItemView.isCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Adds or removes this row's item in the activity's selection,
								// which the delete button reads.
								if (isChecked) {
									favItems.add(favItem);
								} else {
									favItems.remove(favItem);
								}
							}
						});
				if (!hashMap.containsKey(position)) {

					hashMap.put(position, view);

				}

			} else {
				listItemView = (ListItemView) view.getTag();
			}

			return view;
		}

		public class ListItemView {
			private TextView title;
			private TextView content;
			private ImageView imageView;
			private TextView time;
			private CheckBox isCheckBox;

		}
	}

	private class FavListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message ends whatever loading dialog is current: initial load, delete or
			// reload.
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(FavListActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_LIST_SUCCESS:
				// Stores the list so row taps and the edit toggle can use it.
				fav = (Fav) msg.obj;
				listAdapter = new ListAdapter(FavListActivity.this,
						fav.getFavItems());
				mListView.setAdapter(listAdapter);
				break;
			case DELCT_FAV_SUCCESS:
				GetCodeData getCodeData = (GetCodeData) msg.obj;
				if (getCodeData.isSuccess()) {
					// After a delete succeeds the screen leaves edit mode and requests the list
					// again through jobCallback, so REQUEST_LIST_SUCCESS replaces the adapter.
					isShow = false;
					mEdit.setText("编辑");
					mDelect.setVisibility(View.GONE);
					mLoadingDialog = createLoadingDialog(FavListActivity.this,
							"数据更新中...");
					mLoadingDialog.show();
					// 请求列表
					RegisterData registerData = SethmouthDBHelper.getInstance(
							FavListActivity.this).selectUserInfo();
					HttpClient httpClient = new HttpClient();
					httpClient.faveList(jobCallback, registerData.getId(),Constants.FAV_LIST);

				} else {
					Toast.makeText(FavListActivity.this, "删除失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	}

	// 列表请求回调方法
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob baseJob) {
			// Failed jobs become CONNECT_ERROR; successful ones carry their result in obj for the
			// handler.
			Message msg = new Message();
			if (baseJob.isSuccess()) {
				msg.what = REQUEST_LIST_SUCCESS;
				msg.obj = baseJob.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);

		}

	};
	// 删除收藏列表回调
	private JobCallback delctCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob baseJob) {
			Message msg = new Message();
			if (baseJob.isSuccess()) {
				msg.what = DELCT_FAV_SUCCESS;
				msg.obj = baseJob.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}

	};
}
