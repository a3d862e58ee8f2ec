/*
 * Shows a SearchResult passed in the intent extra "obj" as a list and highlights every occurrence
 * of the searched keyword in each item's title and summary. Tapping a row opens a detail screen
 * chosen by the item's type. onCreate reads the result into the searchResult field. ListAdapter
 * renders rows from its list and reads the keyword from that same field. The empty-state view
 * stays as laid out unless the list has items.
 */
package com.zenvenor.sethmouth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.data.DepartmentDataItem;
import com.zenvenor.sethmouth.data.SearchResult;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultActivity extends BaseActivity {
	private ImageView mBack;
	private TextView mTitle;
	private ListView mListView;
	private TextView mEmpty;
	private SearchResult searchResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		findViewById();
		// Requires the intent to carry a SearchResult under "obj"; SearchActivity puts it there
		// after setting its keyword.
		searchResult = (SearchResult) this.getIntent().getExtras().get("obj");
		// Only a non-empty list swaps the empty message for the list; with zero items the adapter
		// is still set but has no rows.
		if (searchResult.getList().size() > 0) {
			mEmpty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		ListAdapter listAdapter = new ListAdapter(this, searchResult.getList());
		mListView.setAdapter(listAdapter);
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
		mTitle.setText(R.string.search_result);
		mListView = (ListView) findViewById(R.id.listView1);
		mEmpty = (TextView) findViewById(R.id.empty);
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

	private class ListAdapter extends BaseAdapter {
		private Context context; // 运行上下文
		private LayoutInflater listContainer; // 视图容器
		private ArrayList<SearchResult.SearchResultItem> vector;

		/** 实例化Adapter */
		public ListAdapter(Context context,
				ArrayList<SearchResult.SearchResultItem> vector) {
			this.context = context;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.vector = vector;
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
			// The row position doubles as the row id.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when the ListView has none to recycle. Its TextViews are
			// cached in a ListItemView stored as the tag, so recycled rows skip the lookups.
			ListItemView lView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.search_result_item, null);
				lView.title = (TextView) convertView.findViewById(R.id.item_title);
				lView.content = (TextView) convertView.findViewById(R.id.item);
				convertView.setTag(lView);
			} else {
				lView = (ListItemView) convertView.getTag();
			}
			final SearchResult.SearchResultItem searchResultItem = vector.get(position);
			SpannableString s = new SpannableString(searchResultItem.getTitle());
			// Pattern.quote makes the keyword match literally, so regex characters typed by the
			// user are plain text. Example: keyword "a.b" matches only the text a.b, not "axb".
			Pattern p = Pattern.compile(Pattern.quote(searchResult.getKeyword()));
			Matcher m = p.matcher(s);  
			// Every non-overlapping match gets its own color span. Example: keyword "ab" in title
			// "abcab" colors characters 0–2 and 3–5.
			while (m.find()) {  
			    int start = m.start();  
			    int end = m.end();  
			    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.actionbar_bg)), start, end,  
			            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			}  
			lView.title.setText(s);
			SpannableString s2 = new SpannableString(searchResultItem.getSummary());
			Pattern p2 = Pattern.compile(Pattern.quote(searchResult.getKeyword()));
			Matcher m2 = p2.matcher(s2);  
			while (m2.find()) {  
			    int start = m2.start();  
			    int end = m2.end();  
			    s2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.actionbar_bg)), start, end,  
			            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			}
			// An empty summary hides the content view. Visibility is set both ways because a
			// recycled row may still carry the state of an earlier item.
			if(TextUtils.isEmpty(s2)){
				lView.content.setVisibility(View.GONE);
			} else {
				lView.content.setVisibility(View.VISIBLE);
			}
			lView.content.setText(s2);
			// The listener is replaced on every bind, so a recycled row always opens the item it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					// Types 1–4 and 6 pass the item id under "id" to their own screens. Type 5
					// wraps the id and title in a DepartmentDataItem under "obj". Any other type
					// falls back to SearchResultDetailActivity, the same screen as type 4.
					if (searchResultItem.getType() == 1) {
						intent.putExtra("id", searchResultItem.getId());
						intent.setClass(SearchResultActivity.this, OnlineActivitiesDetailActivity.class);
					} else if (searchResultItem.getType() == 2) {
						intent.putExtra("id", searchResultItem.getId());
						intent.setClass(SearchResultActivity.this, NewsInformationDetailActivity.class);
					} else if (searchResultItem.getType() == 3) {
						intent.putExtra("id", searchResultItem.getId());
						intent.setClass(SearchResultActivity.this, FrontDetailActivity.class);
					} else if (searchResultItem.getType() == 4) {
						intent.setClass(SearchResultActivity.this, SearchResultDetailActivity.class);
						intent.putExtra("id", searchResultItem.getId());
					} else if (searchResultItem.getType() == 5) {
						intent.setClass(SearchResultActivity.this, ClinicalDepartmentsDetailActivity.class);
						DepartmentDataItem dataItem = new DepartmentDataItem();
						dataItem.setId(searchResultItem.getId());
						dataItem.setName(searchResultItem.getTitle());
						intent.putExtra("obj", dataItem);
					} else if (searchResultItem.getType() == 6) {
						intent.setClass(SearchResultActivity.this, ExpertIntroductionActivity.class);
						intent.putExtra("id", searchResultItem.getId());
					} else {
						intent.setClass(SearchResultActivity.this, SearchResultDetailActivity.class);
						intent.putExtra("id", searchResultItem.getId());
					}
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Row holder kept as the view tag; the enclosing adapter reads its fields directly.
		 */
		public final class ListItemView {
			private TextView title;
			private TextView content;
		}
	}
}
