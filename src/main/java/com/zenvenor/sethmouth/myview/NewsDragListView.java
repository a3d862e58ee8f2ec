/*
 * DragListView with a ViewPager header under the pull head, which is handed to the listener after
 * each refresh so it can be filled. The footer can be removed and re-added; while it is removed,
 * loadMore in DragListView does nothing.
 */
package com.zenvenor.sethmouth.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 带轮播图头部的下拉刷新列表。每次onRefreshComplete后通过updateHeaderView把轮播图交给调用者填充。
 */
public class NewsDragListView extends DragListView {
	private CustomViewPager mViewPager;

	public NewsDragListView(Context context) {
		this(context, null);
	}

	public NewsDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new CustomViewPager(context);
		// 轮播图高度取屏幕宽度的一半
		mViewPager.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDisplayMetrics().widthPixels / 2));
		// Added after the pull head, so it sits below it; a 1080 px wide screen gives a 540 px
		// pager.
		addHeaderView(mViewPager, null, false);
	}

	/**
	 * Takes the extended listener, so a listener set here also receives updateHeaderView.
	 */
	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		super.setOnRefreshListener(listener);
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		if (mListener != null) {
			((OnRefreshLoadingMoreListener) mListener).updateHeaderView(mViewPager);
		}
	}

	/** 隐藏底部加载更多栏（没有数据时） */
	public void hintFooterView() {
		removeFooterView(mFootView);
	}

	/** 显示底部加载更多栏 */
	public void setFooterViewVisible() {
		if (getFooterViewsCount() == 0) {
			addFooterView(mFootView, null, false);
		}
	}

	/**
	 * 刷新、加载更多以及填充轮播图的回调
	 */
	public interface OnRefreshLoadingMoreListener extends DragListView.OnRefreshLoadingMoreListener {
		/** 填充轮播图 */
		void updateHeaderView(CustomViewPager viewPager);
	}
}
