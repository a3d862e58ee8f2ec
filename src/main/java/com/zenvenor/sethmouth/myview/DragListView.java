/*
 * Adds a pull-to-refresh head and a load-more footer to a ListView. onTouchEvent turns a downward
 * drag at the top of the list into head padding and a state, moving from DONE through
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING. setState keeps the arrow, progress bar,
 * tips and padding in step with that state. Scrolling to the footer or tapping it calls loadMore,
 * which the mLoadingMore and mAllLoaded flags gate. The owner must call onRefreshComplete or
 * onLoadMoreComplete when its work ends, or the head stays open and loading never fires again.
 */
package com.zenvenor.sethmouth.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.sethmouth.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 在顶部下拉超过头部高度后松开触发onRefresh；滑到底部或点击底部栏触发onLoadMore（已全部加载时不再触发）。
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener,
		View.OnClickListener {
	/** 手指移动距离与头部露出距离的比例 */
	private static final int RATIO = 2;
	/**
	 * States of the pull head; only setState writes mState, so the head views always match it.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View mHeadView;
	private View mArrow;
	private View mProgressBar;
	private TextView mTips;
	private int mHeadHeight;
	private int mState = DONE;
	/** 下拉起点，-1表示未开始下拉 */
	private float mStartY = -1;

	protected View mFootView;
	private TextView mMoreText;
	private boolean mLoadingMore;
	private boolean mAllLoaded;

	protected OnRefreshLoadingMoreListener mListener;

	public DragListView(Context context) {
		this(context, null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = inflater.inflate(R.layout.head, this, false);
		mArrow = mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = mHeadView.findViewById(R.id.head_progressBar);
		mTips = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		// The head is measured by hand before any layout, with unspecified specs, to learn its
		// natural height; a negative top padding of that height then hides it above the first row.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// Position 0 is this head, so getFirstVisiblePosition() == 0 in onTouchEvent means the
		// list is at its top.
		addHeaderView(mHeadView, null, false);

		mFootView = inflater.inflate(R.layout.footer, this, false);
		mMoreText = (TextView) mFootView.findViewById(R.id.load_more_tv);
		mFootView.setOnClickListener(this);
		addFooterView(mFootView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		mListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		setState(DONE);
		// A refresh also ends a pending load-more and keeps the previous all-loaded flag.
		if (mLoadingMore) {
			onLoadMoreComplete(mAllLoaded);
		}
	}

	/** 加载更多结束，allLoaded为true表示已全部加载 */
	public void onLoadMoreComplete(boolean allLoaded) {
		mLoadingMore = false;
		mAllLoaded = allLoaded;
		mMoreText.setText(allLoaded ? "已全部加载" : "加载更多");
	}

	private void loadMore() {
		// Does nothing without a listener, while a load runs, after everything is loaded, or once
		// the footer is removed, so onLoadMore fires at most once until onLoadMoreComplete.
		if (mListener == null || mLoadingMore || mAllLoaded || getFooterViewsCount() == 0) {
			return;
		}
		mLoadingMore = true;
		mMoreText.setText("正在加载…");
		mListener.onLoadMore();
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部（列表不在顶部，避免下拉时也触发）
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// During a refresh the head stays open and drags are ignored until onRefreshComplete.
			if (mState == REFRESHING) {
				break;
			}
			// 只有列表在最顶部时才开始下拉
			if (getFirstVisiblePosition() != 0) {
				mStartY = -1;
				break;
			}
			if (mStartY < 0) {
				mStartY = ev.getY();
			}
			// Example with a 120 px head: a 300 px drag gives top 150, which reaches the head
			// height, so the state becomes RELEASE_TO_REFRESH with 30 px top padding; a 200 px
			// drag gives 100 and PULL_TO_REFRESH.
			int top = (int) (ev.getY() - mStartY) / RATIO;
			if (top > 0) {
				setState(top >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				mHeadView.setPadding(0, top - mHeadHeight, 0, 0);
			} else if (mState != DONE) {
				// Dragging back above the start point collapses the head.
				setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the head height starts the refresh and releasing short of it
			// collapses the head; mStartY is cleared so the next gesture takes a new start point.
			if (mState == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mState == PULL_TO_REFRESH) {
				setState(DONE);
			}
			mStartY = -1;
			break;
		}
		// The list's own scrolling still receives every event.
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		mArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		// DONE and PULL_TO_REFRESH share the pull tip.
		mTips.setText(state == REFRESHING ? R.string.refreshing
				: state == RELEASE_TO_REFRESH ? R.string.release_to_refresh
						: R.string.pull_to_refresh);
		// Only DONE and REFRESHING fix the padding; during a drag onTouchEvent sets it from the
		// finger position.
		if (state == DONE) {
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		} else if (state == REFRESHING) {
			mHeadView.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface OnRefreshLoadingMoreListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载更多 */
		void onLoadMore();
	}
}
