/*
 * Builds a date picker from four WheelViews found in the given view. Year runs 1990 to 2100, month
 * and hour are cyclic number wheels, and the cyclic day wheel gets a new range from updateDays
 * whenever year or month changes. Each index is an offset: year minus START_YEAR, the zero-based
 * month, and day minus 1. initDateTimePicker must run before getTime or getTime2.
 */
package com.zenvenor.sethmouth.myview;

import java.util.Calendar;
import java.util.Locale;

import android.view.View;

import com.zenvenor.sethmouth.R;

/**
 * 年月日(时)选择：view中要有WheelView year、month、day、hour
 */
public class WheelMain {
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private View view;
	private boolean hasTime;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	/** 屏幕高度，用来决定滚轮文字大小 */
	public int screenheight;

	public WheelMain(View view, boolean hasTime) {
		this.view = view;
		this.hasTime = hasTime;
	}

	/**
	 * @param month 从0开始的月份
	 * @param minute 没有分钟滚轮，不使用
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		if (screenheight > 0) {
			// The division comes first: a 1920 px screen gives 19 * 3 = 57 px.
			int textSize = screenheight / 100 * 3;
			wv_year.TEXT_SIZE = textSize;
			wv_month.TEXT_SIZE = textSize;
			wv_day.TEXT_SIZE = textSize;
			wv_hours.TEXT_SIZE = textSize;
		}

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		// The non-cyclic year wheel clamps out-of-range years, so 1980 shows 1990.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// Year and month are set first so the day range matches them; the day adapter exists only
		// after this call.
		updateDays();
		wv_day.setCurrentItem(day - 1);

		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(hour);
		wv_hours.setVisibility(hasTime ? View.VISIBLE : View.GONE);

		// 年或月变化时更新当月天数
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// The listeners are added last, so setting the initial items does not trigger them.
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// c.clear() drops the current time so only the given date counts; February 2024 gives 29,
		// and a selected day 31 moves to 29.
		c.set(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		wv_day.setAdapter(new NumericWheelAdapter(1, max));
		if (wv_day.getCurrentItem() >= max) {
			wv_day.setCurrentItem(max - 1);
		}
	}

	/** "yyyy-MM-dd HH:mm"（分钟为00），没有时间时为"yyyy-MM-dd" */
	public String getTime() {
		if (!hasTime) {
			return getTime2();
		}
		return getTime2() + String.format(Locale.US, " %02d:00", wv_hours.getCurrentItem());
	}

	/** "yyyy-MM-dd" */
	public String getTime2() {
		return String.format(Locale.US, "%d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}
}
