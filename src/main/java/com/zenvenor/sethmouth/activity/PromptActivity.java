/*
 * Shows a notice whose text is chosen by the integer "type" extra and closes when its pop_layout
 * is tapped.
 */
package com.zenvenor.sethmouth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.sethmouth.R;

/**
 * @ClassName: PromptActivity
 * @Description: 温馨提示，type 1 预约须知，type 2 就医须知，点击关闭
 */
public class PromptActivity extends BaseActivity {
	private LinearLayout mPopLayout;
	private TextView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt);
		findViewById();
		// A missing type defaults to 1; any value other than 1, not just 2, shows the second text.
		int type = getIntent().getIntExtra("type", 1);
		if (type == 1) {
			mContent.setText("1. 请如实填写姓名和联系电话，客服人员将与您联系确认。\n2. 预约时间须晚于当前时间。\n3. 如需更改或取消预约，请致电客服。");
		} else {
			mContent.setText("1. 就诊请携带身份证及既往病历资料。\n2. 初诊患者请提前到挂号处登记。\n3. 如有疑问，请致电客服热线咨询。");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Only pop_layout is wired to this listener, in findViewById.
		case R.id.pop_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mPopLayout = (LinearLayout) findViewById(R.id.pop_layout);
		mContent = (TextView) findViewById(R.id.textView3);
		mPopLayout.setOnClickListener(this);
	}
}
