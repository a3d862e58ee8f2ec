/*
 * Hosts the app's four top-level screens as TabHost tabs, each an activity started by Intent and
 * tagged "1" to "4". The bottom RadioGroup picks a tab by tag in onCheckedChanged, so button ids
 * and tags must stay in step with the addTab calls.
 */
package com.zenvenor.sethmouth.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

import com.zenvenor.sethmouth.R;

/**
 * The main frame: four tabs (home, customer service, search, user centre) switched by the
 * bottom RadioGroup.
 */
public class MainActivity extends TabActivity implements OnCheckedChangeListener {
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabHost = getTabHost();
		addTab("1", MainPageActivity.class);
		addTab("2", DentstInteractionActivity.class);
		addTab("3", SearchActivity.class);
		addTab("4", UserCenterActivity.class);
		((RadioGroup) findViewById(R.id.main_tab)).setOnCheckedChangeListener(this);
	}

	/** Back goes to the current tab's own onKeyDown (press twice to exit) and stops here. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Only the key-down half is forwarded; the key-up event is consumed too, since
				// both paths return true.
				getCurrentActivity().onKeyDown(event.getKeyCode(), event);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void addTab(String tag, Class<?> cls) {
		// Each tab's content is a full activity started from an Intent for cls, and its indicator
		// text is just the tag.
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tag).setContent(new Intent(this, cls)));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id outside the four buttons leaves the current tab unchanged.
		switch (checkedId) {
		case R.id.radio_button1:
			mTabHost.setCurrentTabByTag("1");
			break;
		case R.id.radio_button2:
			mTabHost.setCurrentTabByTag("2");
			break;
		case R.id.radio_button3:
			mTabHost.setCurrentTabByTag("3");
			break;
		case R.id.radio_button4:
			mTabHost.setCurrentTabByTag("4");
			break;
		}
	}
}
