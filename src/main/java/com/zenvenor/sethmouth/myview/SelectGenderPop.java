/*
 * Full-screen, focusable popup holding the gender radio group. The caller's
 * OnCheckedChangeListener receives selection changes, and lifting a finger on any area of the
 * content view that no child consumes closes the popup.
 */
package com.zenvenor.sethmouth.myview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.zenvenor.sethmouth.R;

/**
 * 选择性别popupwindow
 * 
 */
public class SelectGenderPop extends PopupWindow {

	private View mMenuView = null;
	private RadioGroup mRadioGroup;

	public SelectGenderPop(Context context, RadioGroup.OnCheckedChangeListener onChangelistener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_gender, null);


		// radioGroup1 must exist in select_gender and be a RadioGroup, otherwise the cast or the
		// listener call fails and the popup is never built.
		mRadioGroup = (RadioGroup) mMenuView.findViewById(R.id.radioGroup1);
		mRadioGroup.setOnCheckedChangeListener(onChangelistener);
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

		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，手指抬起时销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Dismissing on ACTION_UP lets the tap finish before the window closes; the return
				// true below is needed so the view keeps receiving the rest of the gesture after
				// ACTION_DOWN.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});

	}


}
