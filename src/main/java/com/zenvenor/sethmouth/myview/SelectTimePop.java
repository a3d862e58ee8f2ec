/*
 * Full-screen popup showing the time-selection layout, whose confirm button calls the caller's
 * click listener. A touch that no child view consumes closes the popup at once.
 */
package com.zenvenor.sethmouth.myview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenvenor.sethmouth.R;

/**
 * 选择时间popupwindow
 * 
 */
public class SelectTimePop extends PopupWindow {
												
	private View mMenuView = null;
	private Button mButton;

	public SelectTimePop(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_time, null);

		// select_time_sure must be a Button in select_time, otherwise the cast or
		// setOnClickListener fails during construction.
		mButton = (Button) mMenuView.findViewById(R.id.select_time_sure);
		mButton.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		 
		// ARGB value with alpha 0xb0 over black, the same dimmed backdrop as the other pickers.
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		this.setBackgroundDrawable(dw);
		
		// 触摸即销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismisses on the first event, ACTION_DOWN, unlike the gender and picture
				// pickers, which wait for ACTION_UP.
				dismiss();
				return true;
			}
		});

	}

}
