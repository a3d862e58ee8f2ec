/*
 * Shows a three-tab screen and fills a pop-up list of departments fetched over HTTP. onCreate
 * builds the views and the pop-up first, then asks HttpClient for the departments. jobCallback
 * turns the job result into a Message for ClinicalHandler, which sets the list's adapter. The
 * top-right button either opens PromptActivity or shows the pop-up below the title bar. Tapping a
 * list row closes the pop-up and passes the row's code, as a string, to the static updateView
 * listener.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.DepartmentData;
import com.zenvenor.sethmouth.data.DepartmentDataItem;
import com.zenvenor.sethmouth.http.HttpClient;

import java.util.ArrayList;

public class NaturalTeethActivity extends BaseActivity {
	private RelativeLayout mTitleLayout = null;
	private static final int CONNECT_ERROR = 1;
	private static final int GET_LIST_SUCCESS = 2;
	private PopupWindow mPopupWindow = null;
	private ListView mListView;
	private ImageView mBack;
	private TextView mTitle;
	private int mDialgoWidth;
	private int type;
	private ClinicalHandler mHandler = new ClinicalHandler();
	/**
	 * Static, so one listener is shared by every instance and stays set after this activity
	 * finishes until setUpdateViewListener replaces it.
	 */
	private static updateView mUpdateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.natural_teeth);
		// This must run before the request so that mListView and mPopupWindow already exist when
		// the handler receives the result.
		findViewById();
		HttpClient httpClient = new HttpClient();
		httpClient.getDepartment(jobCallback, Constants.DEPARTMENT);
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		View indicator1 = LayoutInflater.from(this).inflate(
				R.layout.cm_tab_indicator, null);
		TextView title0 = (TextView) indicator1.findViewById(R.id.title);
		title0.setText(R.string.teeth_honor);
		View indicator2 = LayoutInflater.from(this).inflate(
				R.layout.cm_tab_indicator, null);
		TextView title1 = (TextView) indicator2.findViewById(R.id.title);
		title1.setText(R.string.teeth_art);
		View indicator3 = LayoutInflater.from(this).inflate(
				R.layout.cm_tab_indicator, null);
		TextView title2 = (TextView) indicator3.findViewById(R.id.title);
		title2.setText(R.string.evolution_teeth);
		tabHost.addTab(tabHost.newTabSpec("fragment1").setIndicator(indicator1)
				.setContent(R.id.fragment1));// 第一个标签
		tabHost.addTab(tabHost.newTabSpec("fragment2").setIndicator(indicator2)
				.setContent(R.id.fragment2));// 第二个标签
		tabHost.addTab(tabHost.newTabSpec("fragment3").setIndicator(indicator3)
				.setContent(R.id.fragment3));// 第三个标签
		tabHost.setCurrentTab(0);
		// Bundle.getInt returns 0 for a missing key, so extras without "rid" (or with rid 3)
		// select the third tab, and only rid 4 keeps the first.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getInt("rid") == 4) {
				tabHost.setCurrentTab(0);
			} else {
				tabHost.setCurrentTab(2);
			}
		}
	}

	/**
	 * Created as a field while the activity is built, so it handles messages on the UI thread's
	 * looper and can safely touch mListView.
	 */
	private class ClinicalHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONNECT_ERROR:
				// On failure nothing changes, so the pop-up list keeps whatever adapter it had, or
				// none.
				break;
			case GET_LIST_SUCCESS:
				DepartmentData data = (DepartmentData) msg.obj;
				// A reply can arrive but still report failure, in which case no adapter is set.
				if (data.isSuccess()) {
					ListAdapter listAdapter = new ListAdapter(
							NaturalTeethActivity.this, data.getList());
					mListView.setAdapter(listAdapter);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Wraps the job result in a Message so that list updates happen through mHandler rather than
	 * on the thread that ran the job.
	 */
	private JobCallback jobCallback = new JobCallback() {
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
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private ArrayList<DepartmentDataItem> vector;
		private Context context;

		public ListAdapter(Context context,
				ArrayList<DepartmentDataItem> vector) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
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
			// Row ids are just positions, so they change if the list is rebuilt.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// This new holder is discarded when a recycled view already carries one in its tag.
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.type_item, null);
				listItemView.title = (TextView) convertView
						.findViewById(R.id.pop_item1);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final DepartmentDataItem dataItem = vector.get(position);
			listItemView.title.setText(dataItem.getName());
			// The listener is set again on every bind, so a recycled row always reports the item
			// at its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					if(mUpdateView != null){
						mUpdateView.update(dataItem.getCode()+"");
					}
				}
			});
			return convertView;
		}

		public class ListItemView { // 自定义控件集合
			private TextView title;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right:
			// When type is 1 the button opens PromptActivity with type 2 instead of showing the
			// pop-up.
			if (type == 1) {
				Intent intent = new Intent();
				intent.setClass(NaturalTeethActivity.this,
						PromptActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			} else {
				// With NO_GRAVITY the offsets are measured from the window's top-left, so the
				// pop-up sits at the right edge just under the title bar plus mBar.
				mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
						mScreenWith - mDialgoWidth, mTitleLayout.getHeight()
								+ mBar);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) this.findViewById(R.id.back);
		mTitle = (TextView) this.findViewById(R.id.title);
		mTitle.setText(R.string.natural_teeth);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		
		// 获取popwindow
		LayoutInflater hearSet = getLayoutInflater();
        View hear = hearSet.inflate(R.layout.popwindow, null, false);
        mListView = (ListView)hear.findViewById(R.id.listView1);
        // -2是包裹内容
        mPopupWindow = new PopupWindow(hear, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup needs a background drawable so that touches outside it dismiss it together
        // with setOutsideTouchable.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // getWidth returns the width given to the constructor, not a measured size.
        mDialgoWidth = mPopupWindow.getWidth();
		mBack.setOnClickListener(this);
		findViewById(R.id.top_right).setOnClickListener(this);
	}
	/**
	 * Registering a new listener replaces the previous one, and passing null stops row taps from
	 * being reported.
	 */
	public static void setUpdateViewListener(updateView update){
		mUpdateView = update;
	}
	public interface updateView{
		public void update(String index);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The push SDK's resume and pause calls are kept paired with the activity's own lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
