/*
 * Shows a swipeable first-run guide made of three inflated pages, each with its own start button.
 * The pages are inflated once in onCreate and kept in mViews. The pager adapter only adds and
 * removes those same instances, so no page is rebuilt while swiping. Any start button ends the
 * guide.
 */
package com.zenvenor.sethmouth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenvenor.sethmouth.R;

import java.util.ArrayList;

/**
 * First-run guide: three pages; a start button stores that the guide was seen and opens the main
 * screen.
 */
public class AppGuideActivity extends BaseActivity {
	private ArrayList<View> mViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_guide);
		// The two arrays are paired by index: page i's button is looked up inside page i's own
		// view, so they must keep the same length and order.
		int[] layouts = { R.layout.img1_layout, R.layout.img2_layout, R.layout.img3_layout };
		int[] buttons = { R.id.btn_start_experience1, R.id.btn_start_experience2, R.id.btn_start_experience3 };
		for (int i = 0; i < layouts.length; i++) {
			View v = View.inflate(this, layouts[i], null);
			v.findViewById(buttons[i]).setOnClickListener(this);
			mViews.add(v);
		}
		((ViewPager) findViewById(R.id.viewpager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewGroup) container).addView(mViews.get(position));
				return mViews.get(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewGroup) container).removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// commit() writes synchronously, so the flag is stored before MainActivity starts;
		// finish() keeps the guide off the back stack.
		getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("is_first_in2", false).commit();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
