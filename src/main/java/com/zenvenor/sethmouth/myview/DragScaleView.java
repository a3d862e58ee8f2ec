/*
 * Resize handle for the TextView given to setmTextView: a vertical drag on this view sets that
 * TextView's layout height, clamped between one line and all its lines, each plus vertical
 * padding. ACTION_DOWN records the start height and touch position, and every move is measured
 * from them.
 */
package com.zenvenor.sethmouth.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 图说的拖动条：上下拖动时改变所持TextView的高度（向上拖变高，最多显示全部文字；向下拖变矮，最少一行）
 */
public class DragScaleView extends View {
	private TextView mTextView;
	private float mStartY;
	private int mStartHeight;

	public DragScaleView(Context context) {
		super(context);
	}

	public DragScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTextView == null) {
			// Without a TextView, events pass on to other views.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates stay fixed even if the layout moves this view as the TextView
			// resizes.
			mStartY = event.getRawY();
			mStartHeight = mTextView.getHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			int padding = mTextView.getPaddingTop() + mTextView.getPaddingBottom();
			int min = mTextView.getLineHeight() + padding;
			int max = Math.max(min, mTextView.getLineCount() * mTextView.getLineHeight() + padding);
			// Example: line height 40, padding 10 and 5 lines give a range of 50 to 210; dragging
			// up 30 from 100 gives 130.
			int height = mStartHeight - (int) (event.getRawY() - mStartY);
			ViewGroup.LayoutParams lp = mTextView.getLayoutParams();
			lp.height = Math.max(min, Math.min(max, height));
			mTextView.setLayoutParams(lp);
			break;
		}
		return true;
	}
}
