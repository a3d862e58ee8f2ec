/*
 * Lets the user pick a city in two steps over one ListView and one adapter. Provinces are loaded
 * from the local database, and tapping one swaps the adapter's list to that province's cities. The
 * isCityList flag records which level is showing. Tapping a city returns it to the caller, while
 * the back key and the back image both step up one level before closing.
 */
package com.zenvenor.sethmouth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.data.City;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;

import java.util.ArrayList;

/**
 * @ClassName: SelectCityActivity
 * @Description: 选择地区，先选省再选市，结果码1，extra "city"
 */
public class SelectCityActivity extends BaseActivity {
	private ImageView mBack;
	private TextView mTitle;
	private ListView mListView;
	private ListAdapter mListAdapter;
	/**
	 * Loaded once in onCreate; the adapter points back at this same list when leaving the city
	 * level.
	 */
	private ArrayList<City> mProvinceList;
	// 当前显示的是否为城市列表
	private boolean isCityList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		findViewById();
		mProvinceList = SethmouthDBHelper.getInstance(this).selectProvince();
		mListAdapter = new ListAdapter(this, mProvinceList);
		mListView.setAdapter(mListAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			back();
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
		mListView = (ListView) findViewById(R.id.listView1);
		mTitle.setText(R.string.select_city);
		mBack.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City city = (City) mListAdapter.getItem(position);
				if (isCityList) {
					Intent data = new Intent();
					data.putExtra("city", city);
					// The caller receives result code 1 with the chosen City under "city"; City is
					// Serializable, which lets it travel in the Intent.
					setResult(1, data);
					finish();
				} else {
					// 省代码前两位，如 130000 取 "13"
					String prefix = (city.getCityCode() + "").substring(0, 2);
					isCityList = true;
					mListAdapter.setList(SethmouthDBHelper.getInstance(
							SelectCityActivity.this).selectCity(prefix));
					// Jumps back to the first row, since the list may have been scrolled among the
					// provinces.
					mListView.setSelection(0);
				}
			}
		});
	}

	// 城市列表返回省列表，省列表关闭
	private void back() {
		if (isCityList) {
			isCityList = false;
			// Swapping the list back also redraws it, because setList calls notifyDataSetChanged.
			mListAdapter.setList(mProvinceList);
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ListAdapter extends BaseAdapter {

		private LayoutInflater listContainer;
		private ArrayList<City> vector;

		public class ListItemView { // 自定义控件集合
			private TextView title;
		}

		public ListAdapter(Context context, ArrayList<City> vector) {
			listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		/**
		 * Replaces the displayed list by reference and redraws; the caller's list is not copied.
		 */
		public void setList(ArrayList<City> vector) {
			this.vector = vector;
			notifyDataSetChanged();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ListItemView stored in their tag; only a freshly inflated
			// row fills its own.
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer
						.inflate(R.layout.city_list_item, null);
				listItemView.title = (TextView) convertView
						.findViewById(R.id.item);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.title.setText(vector.get(position).getCity());
			return convertView;
		}
	}
}
