/*
 * Checks start-up: the splash delay and the first-run guide, what the boot writes to the local
 * database and image cache, the main frame's four tabs, and the two-press back exit. splash()
 * builds the welcome screen and advances the main looper by hand, so the delay is measured
 * exactly. The first-run flag lives in the "first_pref" shared preferences, so within one test the
 * second splash() sees what the first run stored.
 */
package com.zenvenor.sethmouth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.zenvenor.sethmouth.activity.AppGuideActivity;
import com.zenvenor.sethmouth.activity.MainActivity;
import com.zenvenor.sethmouth.activity.MainPageActivity;
import com.zenvenor.sethmouth.activity.SearchActivity;
import com.zenvenor.sethmouth.activity.WelcomActivity;
import com.zenvenor.sethmouth.data.City;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTest {

	private static Activity splash() {
		Robolectric.buildActivity(WelcomActivity.class).setup();
		// At 1900 ms nothing has started yet; another 200 ms passes the 2 s mark, so the next
		// started activity is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull("the splash stays 2 s", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return next();
	}

	private static List<String> names(List<City> cities) {
		List<String> out = new ArrayList<String>();
		for (City c : cities) {
			out.add(c.getCity());
		}
		return out;
	}

	@Test
	public void bootFillsTheProvinceTableAndSavesTheIcon() {
		// The tables are filled before any activity is built, so the helper can be read directly.
		SethmouthDBHelper db = SethmouthDBHelper.getInstance(RuntimeEnvironment.getApplication());
		// Provinces come back in insertion order, not sorted.
		assertEquals(List.of("北京市", "天津市", "河北省", "上海市", "江苏省", "河南省"), names(db.selectProvince()));
		// selectCity takes the province code as a string; "13" yields exactly these two cities.
		assertEquals(List.of("石家庄市", "唐山市"), names(db.selectCity("13")));
		assertEquals(110000, db.selectProvince().get(0).getCityCode());
		// The launcher icon is written under sethmouth/imagecache on external storage; a non-empty
		// file shows the write finished.
		File icon = new File(Environment.getExternalStorageDirectory(), "sethmouth/imagecache/ic_launcher");
		assertTrue(icon.length() > 0);
	}

	@Test
	public void firstRunShowsTheGuideThenTheMainFrame() {
		Activity guide = splash();
		assertTrue(guide instanceof AppGuideActivity);
		guide.findViewById(R.id.btn_start_experience1).performClick();
		assertTrue(guide.isFinishing());
		// Reads with default true, so a missing key fails the assertion just as an unchanged flag
		// would.
		assertFalse(guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("is_first_in2", true));
		Activity main = next();
		assertTrue(main instanceof MainActivity);

		// the second run goes straight to the main frame
		assertTrue(splash() instanceof MainActivity);
	}

	@Test
	public void mainFrameSwitchesItsFourTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = main.getTabHost();
		// The frame opens on its first tab, the main page.
		assertTrue(main.getCurrentActivity() instanceof MainPageActivity);
		main.findViewById(R.id.radio_button3).performClick();
		// Tab tags are the numbers as strings, "3" for the third radio button.
		assertEquals("3", tabs.getCurrentTabTag());
		assertTrue(main.getCurrentActivity() instanceof SearchActivity);
		main.findViewById(R.id.radio_button4).performClick();
		// Compared by simple name, since these classes aren't imported here.
		assertEquals("UserCenterActivity", main.getCurrentActivity().getClass().getSimpleName());
		main.findViewById(R.id.radio_button2).performClick();
		assertEquals("DentstInteractionActivity", main.getCurrentActivity().getClass().getSimpleName());
	}

	@Test
	public void backOnAMainTabWarnsThenExitsOnTheSecondPress() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_button3).performClick();
		Activity tab = main.getCurrentActivity();
		// The first back only warns with a toast; neither the tab nor the frame finishes.
		back(main);
		assertEquals("再次点击返回键将退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(tab.isFinishing() || main.isFinishing());
		// the second reaches the tab's own finish() (on Android it ends the frame too; here it only marks the tab)
		back(main);
		assertTrue(tab.isFinishing());
	}

	private static void back(Activity a) {
		// Sends a full down and up pair through the decor view, so the activity's key handling
		// sees a complete back press.
		View decor = a.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
