/*
 * Vertical picker wheel drawn by hand. Touch moves go straight to doScroll, while a fling or the
 * snap back runs through a Scroller whose positions computeScroll passes to doScroll as pixel
 * deltas. doScroll keeps currentItem plus a sub-item scrollOffset and moves the item whenever the
 * offset passes half a row. When motion ends, justify animates the offset to zero so an item rests
 * in the centre row.
 */
package com.zenvenor.sethmouth.myview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 竖直滚轮：显示中间选中项及上下各两项，可拖动和快速滑动，松手后对齐到最近的一项
 */
public class WheelView extends View {
	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小(像素) */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	/** 选中项相对中间行的偏移(像素) */
	private int scrollOffset;
	private float lastTouchY;
	private int lastScrollY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							float velocityY) {
						lastScrollY = 0;
						// Starts at 0 with almost no limits; computeScroll turns positions into
						// deltas, and doScroll halts the fling at the ends of a non-cyclic wheel.
						scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
								Integer.MAX_VALUE / 2);
						invalidate();
						return true;
					}
				});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// Cyclic indexes wrap, so -1 with 12 items gives 11; otherwise they are clamped.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		// A running fling or snap is stopped so it cannot move the wheel off the new item.
		scroller.forceFinished(true);
		scrollOffset = 0;
		changeItem(index);
		invalidate();
	}

	private void changeItem(int index) {
		// Listeners run only for a real change, in the order they were added.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	/** 滚动dy像素，返回是否到了非循环滚轮的两端 */
	private boolean doScroll(int dy) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return true;
		}
		int h = getItemHeight();
		int pos = currentItem;
		// Example with h = 100: an offset of 40 plus dy 30 is 70, past 50, so the item moves one
		// earlier and the offset becomes -30. A downward drag therefore brings earlier items to
		// the centre.
		scrollOffset += dy;
		while (scrollOffset > h / 2) {
			pos--;
			scrollOffset -= h;
		}
		while (scrollOffset < -h / 2) {
			pos++;
			scrollOffset += h;
		}
		// At the ends of a non-cyclic wheel the offset is dropped, so the wheel cannot be pulled
		// past the first or last item.
		boolean end = false;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0 || pos == 0 && scrollOffset > 0) {
			pos = 0;
			scrollOffset = 0;
			end = true;
		} else if (pos >= count || pos == count - 1 && scrollOffset < 0) {
			pos = count - 1;
			scrollOffset = 0;
			end = true;
		}
		changeItem(pos);
		invalidate();
		return end;
	}

	/** 对齐到最近的一项 */
	private void justify() {
		if (scrollOffset != 0) {
			lastScrollY = 0;
			// The offset is at most half a row, so scrolling back by it over 200 ms returns to the
			// current item with offset 0.
			scroller.startScroll(0, 0, 0, -scrollOffset, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// A non-cyclic wheel that reaches an end stops the fling at once.
			if (doScroll(y - lastScrollY)) {
				scroller.forceFinished(true);
			}
			lastScrollY = y;
			// A finished fling is followed by the snap, which runs through here again; once the
			// offset is 0, justify does nothing and the chain stops.
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			// Advancing by the whole-pixel step, not to the new Y, carries the fractions over to
			// the next move.
			lastTouchY += dy;
			doScroll(dy);
			break;
		}
		// After a fling, ACTION_UP is handled there and the snap comes when the fling ends; a
		// plain release snaps now.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private float getMaxItemWidth() {
		int length = adapter == null ? 0 : adapter.getMaximumLength();
		return paint.measureText("0") * Math.max(length, 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		// Width covers the items, the label and a gap of one text size plus padding; height is
		// five rows, for example 500 px for 50 px text.
		int width = (int) (getMaxItemWidth() + (label == null ? 0 : paint.measureText(label)))
				+ TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(TEXT_SIZE);
		int h = getItemHeight();
		float cy = getHeight() / 2f;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// This baseline centres the text between its ascent and descent on the middle line.
		float baseline = cy - (fm.ascent + fm.descent) / 2;
		float labelWidth = label == null ? 0 : paint.measureText(label) + TEXT_SIZE / 4;
		float cx = (getWidth() - labelWidth) / 2f;

		// 选中行的上下两条线
		paint.setColor(0xFF1E88C8);
		canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
		canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);

		int count = adapter == null ? 0 : adapter.getItemsCount();
		paint.setTextAlign(Paint.Align.CENTER);
		// Draws seven rows, one beyond each visible edge, so a row scrolling in is drawn; an empty
		// adapter draws none.
		for (int i = -VISIBLE_ITEMS / 2 - 1; count > 0 && i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			}
			// Out of range on a non-cyclic wheel, NumericWheelAdapter returns null and the row
			// stays blank.
			String text = adapter.getItem(index);
			if (text != null) {
				paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
				canvas.drawText(text, cx, baseline + i * h + scrollOffset, paint);
			}
		}
		if (label != null) {
			paint.setColor(0xFF333333);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, cx + getMaxItemWidth() / 2 + TEXT_SIZE / 4, baseline, paint);
		}
	}
}
