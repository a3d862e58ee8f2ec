/*
 * Builds a full-screen, focusable popup around the inflated search layout over a translucent dark
 * backdrop, and closes it on the first touch event that reaches that layout itself.
 */
package com.zenvenor.sethmouth.myview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zenvenor.sethmouth.R;

/**
 * 搜索popupwindow
 * 
 */
public class SearchPopupWindow extends PopupWindow {
	private View mMenuView = null;

	public SearchPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the layout root's own size params are not applied; the
		// setWidth and setHeight calls below size the window instead.
		mMenuView = inflater.inflate(R.layout.search, null);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		// 0xb0000000 is ARGB: alpha 0xb0 (176 of 255) over black, which gives the dimmed backdrop.
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，触摸即销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener only runs for touches no child view consumes; dismissing on the
				// first event means the popup closes on ACTION_DOWN, before the finger lifts.
				dismiss();
				return true;
			}
		});

	}

}
