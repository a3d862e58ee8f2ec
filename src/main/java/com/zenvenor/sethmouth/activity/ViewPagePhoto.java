/*
 * Pages through local image files given as a path array, starting at a chosen index, and closes on
 * any image tap. Each page is an ImageView decoded when the pager instantiates it and removed when
 * the pager destroys it.
 */
package com.zenvenor.sethmouth.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvenor.sethmouth.R;

/**
 * 本地图片浏览（聊天图片），extra "list" 为本地路径数组，"index" 为起始页，点击图片关闭
 */
public class ViewPagePhoto extends BaseActivity {
	private ViewPager mViewPager;
	private String[] mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpage);
		// Read before the adapter is set, because getCount uses its length; the launcher must
		// supply it.
		mList = getIntent().getStringArrayExtra("list");
		findViewById();
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		finish();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ViewPagePhoto.this);
			// 按屏幕宽度缩小解码，避免大图占用内存
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mList[position], o);
			// The first decode only reads the size. The sample factor is image width over screen
			// width by integer division, floored at 1. A 2160-pixel-wide image on a 1080-pixel
			// screen gives 2, and an 800-pixel one gives 0, so 1.
			o.inSampleSize = Math.max(1, o.outWidth / getResources().getDisplayMetrics().widthPixels);
			o.inJustDecodeBounds = false;
			iv.setImageBitmap(BitmapFactory.decodeFile(mList[position], o));
			iv.setOnClickListener(ViewPagePhoto.this);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
