/*
 * The support ViewPager, whose setOnPageChangeListener adapts the app's OnPageChangeListener to
 * the support one. The adapter remembers the last selected page so that onPageSelected can also
 * report the page that was left, while scroll callbacks pass through unchanged.
 */
package com.zenvenor.sethmouth.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support ViewPager with a page change listener that is also told the previously selected
 * page.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/** prePosition is the page selected before this one. */
		void onPageSelected(int position, int prePosition);

		void onPageScrollStateChanged(int state);
	}

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			// Starts from the page current when the listener is set, so set it after the initial
			// page is chosen; from page 0, selecting 2 and then 1 reports (2, 0) and then (1, 2).
			private int mPrePosition = getCurrentItem();

			@Override
			public void onPageSelected(int position) {
				// Reads the old value before overwriting it, so the listener gets the page that
				// was actually left.
				int prePosition = mPrePosition;
				mPrePosition = position;
				listener.onPageSelected(position, prePosition);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}
}
