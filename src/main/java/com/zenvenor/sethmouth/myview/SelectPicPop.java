/*
 * Full-screen popup offering two avatar choices, photograph and album, with the caller's single
 * click listener attached to both views. Lifting a finger on an area of the content view that no
 * child consumes closes the popup.
 */
package com.zenvenor.sethmouth.myview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.sethmouth.R;

/**
 * 选择头像popupwindow
 * 
 */
public class SelectPicPop extends PopupWindow {
	private View mMenuView = null;
	private TextView mPhotograph = null;
	private TextView mChooseFromAlbum = null;

	public SelectPicPop(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_pic, null);
		mPhotograph = (TextView) mMenuView.findViewById(R.id.radio2);
		mChooseFromAlbum = (TextView) mMenuView.findViewById(R.id.radio3);
		// 设置按钮监听
		mPhotograph.setOnClickListener(itemsOnClick);
		// Both views share one listener, so the caller must tell them apart by view id (radio2 or
		// radio3).
		mChooseFromAlbum.setOnClickListener(itemsOnClick);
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

		// Setting a background drawable on the popup gives the translucent dark backdrop behind
		// the full-screen layout.
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，手指抬起时销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Dismisses only on ACTION_UP; consuming every event with true is what keeps the
				// UP event coming after DOWN.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});

	}

}
