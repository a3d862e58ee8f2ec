/*
 * Starts the app as a returning user through the welcome screen and checks the home tab hosted in
 * MainActivity's local activity manager, against the shared ClinicServer stub. Tests change the
 * stub's Clinic fields to make the server answer differently; restore puts the version back after
 * each test, and the missing-image test re-adds its path in a finally block. Intents from taps are
 * read with started, which takes them from the application's shadow. Some tests reach private
 * state by reflection: Tool's static downloadImage and the stub's set of paths.
 */
package com.zenvenor.sethmouth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.sethmouth.activity.DentalClickActivity;
import com.zenvenor.sethmouth.activity.DentalFrontierActivity;
import com.zenvenor.sethmouth.activity.LoginActivity;
import com.zenvenor.sethmouth.activity.MainActivity;
import com.zenvenor.sethmouth.activity.MainPageActivity;
import com.zenvenor.sethmouth.activity.MedicalGuideActivity;
import com.zenvenor.sethmouth.activity.NaturalTeethActivity;
import com.zenvenor.sethmouth.activity.NewsInformationActivity;
import com.zenvenor.sethmouth.activity.OnlineActivitiesActivity;
import com.zenvenor.sethmouth.activity.OnlineActivitiesDetailActivity;
import com.zenvenor.sethmouth.activity.PrizeInteractionActivity;
import com.zenvenor.sethmouth.activity.SettingActivity;
import com.zenvenor.sethmouth.activity.ViewPagePhotoActivity2;
import com.zenvenor.sethmouth.activity.WelcomActivity;
import com.zenvenor.sethmouth.myview.CustomViewPager;
import com.zenvenor.sethmouth.util.DownloadImage;
import com.zenvenor.sethmouth.util.Tool;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import stubserver.ClinicServer;
import stubserver.Clinic;

/** The home tab (banner, tiles), the update check, sharing, and the lists' image and paging rules. */
public class HomeTest extends AppTest {
	/**
	 * One Clinic is shared by every test that uses the stub, so any change made here must be
	 * undone.
	 */
	private final Clinic clinic = ClinicServer.shared().clinic;

	@After
	public void restore() {
		// Version "1.0" is what the update check must find for no dialog to appear.
		clinic.version = "1.0";
	}

	/** Starts the app as a returning user (no guide) and answers its main screen. */
	private static MainActivity main() {
		// The preference marks the guide as already seen. Idling 2100 ms then runs the welcome
		// screen's delayed work, which starts MainActivity.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("is_first_in2", false).commit();
		Robolectric.buildActivity(WelcomActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		MainActivity main = (MainActivity) next();
		settle(300);
		return main;
	}

	private static MainPageActivity home() {
		// The home tab is registered under id "1" in MainActivity's local activity manager, and
		// the settings tab under "4".
		return (MainPageActivity) main().getLocalActivityManager().getActivity("1");
	}

	/** Lets the app work until cond holds (at most 10 s). */

	private static boolean loaded(View image) {
		// Only a BitmapDrawable counts as loaded. A null view or any other drawable counts as not
		// loaded.
		return image != null && ((ImageView) image).getDrawable() instanceof BitmapDrawable;
	}

	private static Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void bannerShowsAdsAndTapsAndTilesOpenTheirScreens() {
		MainPageActivity home = home();
		CustomViewPager pager = (CustomViewPager) home.findViewById(R.id.viewpager);
		until(() -> loaded(pager.getChildAt(0)));
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((ViewGroup) home.findViewById(R.id.tabs)).getChildCount());
		ImageView first = (ImageView) pager.getChildAt(0);
		// The first banner bitmap is exactly as wide as the screen.
		assertEquals(home.getResources().getDisplayMetrics().widthPixels,
				((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

		// Each row holds the screen, its id, source and section. The first ad opens an activity
		// detail by "id", and the rest open galleries by "bizId" with no section or source checked
		// as null for the first.
		Object[][] expected = { { OnlineActivitiesDetailActivity.class, 501, null, null },
				{ ViewPagePhotoActivity2.class, 101, "02", "1" }, { ViewPagePhotoActivity2.class, 205, "01", "2" },
				{ ViewPagePhotoActivity2.class, 306, "03", "3" } };
		for (int i = 0; i < expected.length; i++) {
			pager.setCurrentItem(i, false);
			pager.getChildAt(0).performClick();
			Intent intent = started();
			assertEquals(((Class<?>) expected[i][0]).getName(), screen(intent));
			assertEquals(expected[i][1], intent.getIntExtra(i == 0 ? "id" : "bizId", 0));
			assertEquals(expected[i][2], intent.getStringExtra("source"));
			assertEquals(expected[i][3], intent.getStringExtra("section"));
		}

		Object[][] tiles = { { R.id.online_activities, OnlineActivitiesActivity.class },
				{ R.id.prize_interaction, PrizeInteractionActivity.class },
				{ R.id.online_booking, LoginActivity.class }, { R.id.news_layout, NewsInformationActivity.class },
				{ R.id.dental_click, DentalClickActivity.class }, { R.id.medical_guide, MedicalGuideActivity.class },
				{ R.id.dental_frontier, DentalFrontierActivity.class },
				{ R.id.natural_teeth, NaturalTeethActivity.class } };
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			// With no user stored, online_booking leads to LoginActivity.
			assertEquals(((Class<?>) tile[1]).getName(), screen(started()));
		}
	}

	@Test
	public void bannerThreadEndsWithTheMainScreen() {
		Set<Thread> before = running(MainPageActivity.class);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The threads present before the build are excluded, so only the ones appearing with this
		// MainActivity are waited on after destroy.
		until(() -> !before.containsAll(running(MainPageActivity.class)));
		Set<Thread> mine = running(MainPageActivity.class);
		mine.removeAll(before);
		main.pause().stop().destroy();
		until(() -> mine.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void updateDialogOnlyForAnotherVersionAndOpensItsUrl() {
		View tabs = home().findViewById(R.id.tabs);
		until(() -> ((ViewGroup) tabs).getChildCount() > 0);
		// Two seconds give the update check time to answer. With the matching version, no dialog
		// may appear.
		settle(2000);
		assertNull(ShadowDialog.getLatestDialog());

		// Only a version different from the app's shows the dialog, and a fresh home screen runs
		// the check again.
		clinic.version = "2.0";
		home();
		until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("2.0版本"));
		dialog.findViewById(R.id.update).performClick();
		assertFalse(dialog.isShowing());
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The update button closes the dialog and opens the stub's download URL with ACTION_VIEW.
		assertEquals(ClinicServer.shared().baseUrl() + "/download/sethmouth.apk", browser.getDataString());
	}

	@Test
	public void shareHandsTheContentToThePickedPlatform() {
		MainActivity main = main();
		main.findViewById(R.id.radio_button4).performClick();
		settle(300);
		main.getLocalActivityManager().getActivity("4").findViewById(R.id.setting).performClick();
		Activity setting = next();
		assertEquals(SettingActivity.class, setting.getClass());
		setting.findViewById(R.id.share).performClick();
		ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("QQ", panel.getItems()[2].toString());
		// Item 2 of the share panel is QQ. The test reads the first ShareSDK log entry, which
		// holds the title, text, URL and image path handed over.
		panel.clickOnItem(2);
		String log = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
		assertTrue(log, log.startsWith("QQ title=示例口腔-您的私人专属牙医 "));
		assertTrue(log, log.contains("text=示例口腔-您的私人专属牙医 http://app.dental.example"));
		assertTrue(log, log.contains(" url=http://app.dental.example"));
		// The shared image is the launcher icon, read from the app's imagecache folder.
		assertTrue(log, log.contains("/sethmouth/imagecache/ic_launcher"));
	}

	/** The frontier list, whose first cover is missing on the server. */
	@Test
	@SuppressWarnings("unchecked")
	public void listKeepsPlaceholderForMissingImage() throws Exception {
		String missing = "/images/front/401.jpg";
		Field paths = Clinic.class.getDeclaredField("paths");
		paths.setAccessible(true);
		Field cached = Tool.class.getDeclaredField("downloadImage");
		cached.setAccessible(true);
		// Clearing Tool's static loader and the cached file for this URL keeps a copy from an
		// earlier test from filling the missing cover.
		cached.set(null, null);
		new DownloadImage().deleteImageCache(ClinicServer.shared().baseUrl() + missing);
		((Set<String>) paths.get(clinic)).remove(missing);
		try {
			home().findViewById(R.id.dental_frontier).performClick();
			Activity frontier = next();
			ListView list = (ListView) frontier.findViewById(R.id.listView1);
			HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
			// The list is ready once it has more than three positions and position 2 shows a
			// bitmap. The extra 500 ms gives the missing cover time to fail.
			until(() -> adapter.getCount() > 3 && loaded(adapter.getView(2, null, list).findViewById(R.id.list_imageView)));
			settle(500);
			// Adapter positions here include the header views. Position 1 is checked as the
			// missing cover, which must keep R.drawable.big_default, and position 2 as a loaded
			// cover.
			ImageView missed = (ImageView) adapter.getView(1, null, list).findViewById(R.id.list_imageView);
			ImageView shown = (ImageView) adapter.getView(2, null, list).findViewById(R.id.list_imageView);
			assertEquals(R.drawable.big_default, shadowOf(missed.getDrawable()).getCreatedFromResId());
			assertTrue(loaded(shown));
		} finally {
			((Set<String>) paths.get(clinic)).add(missing);
		}
	}
}
