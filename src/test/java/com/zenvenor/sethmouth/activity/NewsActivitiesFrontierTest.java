/*
 * Exercises the news, online activity and dental frontier lists opened from main page tiles,
 * together with their details, sharing, favourites, sign-up and paging against the in-process stub
 * server. Each list wraps its data adapter in a HeaderViewListAdapter. The helpers unwrap it to
 * count data rows, take the banner pager as the second header and read the load-more state from
 * the last footer. Several cases reach the server's data JsonObject by reflection to swap or
 * rename a table, and always put it back in finally, because the server instance is shared by all
 * tests.
 */
package com.zenvenor.sethmouth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.sethmouth.AppTest;
import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.data.NewsDetail;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Clinic;
import stubserver.ClinicServer;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/** News, online activities with sign-up, and the dental frontier, reached from the main page tiles. */
public class NewsActivitiesFrontierTest extends AppTest {


	/** Opens the main page (first tab of MainActivity), taps a tile and shows its list once loaded. */
	private static Activity tile(int id) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tiles belong to the main page, the activity the frame hosts under "1"; a list counts as
		// loaded once its wrapped adapter has rows.
		main.getLocalActivityManager().getActivity("1").findViewById(id).performClick();
		Activity screen = next();
		until(() -> rows(list(screen)).getCount() > 0);
		return screen;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView1);
	}

	private static ListAdapter rows(ListView l) {
		// The raw adapter also counts the headers and the footer; the wrapped one holds only data
		// rows, so row indexes match the data.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	private static View row(ListView l, int i) {
		return rows(l).getView(i, null, l);
	}

	private static String title(ListView l, int i) {
		return ((TextView) row(l, i).findViewById(R.id.list_title)).getText().toString();
	}

	/** The banner pager of a NewsDragListView (its second header). */
	private static ViewPager banner(ListView l) {
		// Position 0 is another header; the pager's own adapter fills after the reply, so the
		// helper waits for it.
		ViewPager pager = (ViewPager) l.getAdapter().getView(1, null, l);
		until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		return pager;
	}

	/** Shows banner page i and taps it. */
	private static Intent tapBanner(ListView l, int i) {
		ViewPager pager = banner(l);
		// Moving to the other page first (1 - i, with two banners) forces a real page change even
		// when i is already current.
		pager.setCurrentItem(1 - i);
		pager.setCurrentItem(i);
		// Child 0 is then clicked as the page now shown.
		pager.getChildAt(0).performClick();
		return started();
	}

	private static TextView footer(ListView l) {
		HeaderViewListAdapter hv = (HeaderViewListAdapter) l.getAdapter();
		// The footer is the last position of the header adapter; load_more_tv inside it shows the
		// load-more state.
		return (TextView) hv.getView(hv.getCount() - 1, null, l).findViewById(R.id.load_more_tv);
	}

	private static void touch(ListView l, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and x is fixed at 100; only y varies
		// between calls.
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		l.dispatchTouchEvent(e);
		e.recycle();
	}

	private static Intent started() {
		// getNextStartedActivity consumes the intent, so each call returns a different start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String webText(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	/** Picks the first platform in the share panel just shown; the text it was handed. */
	private static String share() {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
		// Takes the newest entry, because earlier shares in the same test leave older ones in the
		// log.
		return logs.get(logs.size() - 1).msg;
	}

	private static Activity detail(Intent intent) {
		// Builds the detail from a kept intent; it counts as loaded once the title view has text.
		Activity d = Robolectric.buildActivity(NewsInformationDetailActivity.class, intent).setup().get();
		until(() -> ((TextView) d.findViewById(R.id.title_textView)).length() > 0);
		return d;
	}

	private static int favIcon(Activity d) {
		// The drawable's source resource tells the saved icon from the unsaved one.
		return shadowOf(((ImageView) d.findViewById(R.id.fav_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void newsListDetailAndFavourite() {
		ListView l = list(tile(R.id.news_layout));
		assertEquals(10, rows(l).getCount());
		assertEquals("正确刷牙的五个步骤", title(l, 0));
		// The news list has two banners; the second opens the photo gallery with bizId 114.
		assertEquals(2, banner(l).getAdapter().getCount());
		Intent gallery = tapBanner(l, 1);
		assertEquals(ViewPagePhotoActivity2.class.getName(), gallery.getComponent().getClassName());
		assertEquals(114, gallery.getIntExtra("bizId", 0));
		assertEquals("02", gallery.getStringExtra("source"));
		assertEquals("1", gallery.getStringExtra("section"));

		row(l, 2).performClick();
		// The intent is kept so the same article can be reopened later in the test.
		Intent open = started();
		Activity d = detail(open);
		List<String> texts = texts(d.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("牙线与冲牙器怎么选"));
		// The date and the view counter follow the title in view order, so they are checked by
		// position after it.
		assertTrue(texts.toString(), texts.get(texts.indexOf("牙线与冲牙器怎么选") + 1).matches("2024\\.05\\.(29|30)"));
		assertTrue(texts.toString(), texts.get(texts.indexOf("牙线与冲牙器怎么选") + 2).matches("浏览次数:\\d+"));
		assertTrue(texts.toString(), texts.contains("牙线清洁邻面更彻底，冲牙器适合佩戴矫治器的人群。\n更多内容请咨询本院口腔科医生。"));
		d.findViewById(R.id.play_vedio).performClick();
		Intent video = started();
		assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("/video/news/103.mp4", video.getStringExtra("path"));
		d.findViewById(R.id.imageView1).performClick();
		Intent atlas = started();
		assertEquals(ViewPagePhotoActivity.class.getName(), atlas.getComponent().getClassName());
		// The image opens the atlas with all three pictures of article 103.
		assertEquals(3, ((NewsDetail) atlas.getSerializableExtra("list")).getVector().size());
		assertEquals("1", atlas.getStringExtra("tag"));
		assertEquals(103, atlas.getIntExtra("bizId", 0));
		assertEquals("02", atlas.getStringExtra("source"));
		d.findViewById(R.id.relation_artcles_item1_layout).performClick();
		Intent related = started();
		assertEquals(NewsInformationDetailActivity.class.getName(), related.getComponent().getClassName());
		assertEquals(101, related.getIntExtra("id", 0));
		d.findViewById(R.id.relation_img_img2).performClick();
		Intent relatedImg = started();
		assertEquals(ViewPagePhotoActivity2.class.getName(), relatedImg.getComponent().getClassName());
		assertEquals(104, relatedImg.getIntExtra("bizId", 0));
		d.findViewById(R.id.top_right_img).performClick();
		String shared = share();
		assertTrue(shared, shared.contains("title=牙线与冲牙器怎么选") && shared.contains("news/info.shtml?id=103"));

		// Favourite: a guest is sent to log in; a stored user saves it, sees it set again, and removes it.
		d.findViewById(R.id.fav_icon).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		// Storing a user in the local database is what lets the next tap count as logged in; no
		// login screen is driven.
		RegisterData user = new RegisterData();
		user.setId(6061);
		user.setAccount("13800000061");
		SethmouthDBHelper.getInstance(d).insertUserInfo(user);
		d.findViewById(R.id.fav_icon).performClick();
		until(() -> "收藏成功".equals(toast()));
		assertEquals("收藏成功", toast());
		// A fresh screen from the same intent shows the icon already saved.
		Activity again = detail(open);
		assertEquals(R.drawable.faved, favIcon(again));
		again.findViewById(R.id.fav_icon).performClick();
		until(() -> "取消收藏成功".equals(toast()));
		assertEquals(R.drawable.dock_collection, favIcon(again));
		// Removal shows both on the open screen and on a newly built one.
		assertEquals(R.drawable.dock_collection, favIcon(detail(open)));
	}

	@Test
	public void onlineActivitiesAndSignUp() {
		ListView l = list(tile(R.id.online_activities));
		assertEquals(10, rows(l).getCount());
		assertEquals(2, banner(l).getAdapter().getCount());
		// each banner opens its own activity (not always the first)
		assertEquals(514, tapBanner(l, 1).getIntExtra("id", 0));
		assertEquals(513, tapBanner(l, 0).getIntExtra("id", 0));

		row(l, 0).performClick();
		Activity d = next();
		until(() -> shadowOf((WebView) d.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>爱牙日免费口腔检查活动详情。</p><p>活动地点：本院门诊大厅。</p>", webText(d));
		d.findViewById(R.id.top_right_img).performClick();
		// On the activity detail the top-right button opens a popup menu, and its share item leads
		// to the same share panel.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.share).performClick();
		String shared = share();
		assertTrue(shared, shared.contains("title=爱牙日免费口腔检查") && shared.contains("activityInfo.shtml?id=501"));
		d.findViewById(R.id.top_right_img).performClick();
		// The menu is reopened, and the same PopupWindow's content is clicked, so the screen must
		// reuse one popup.
		menu.getContentView().findViewById(R.id.pop_signup).performClick();
		Activity s = next();
		assertEquals(SignUpActivity.class, s.getClass());

		fill(s, "13900000501");
		s.findViewById(R.id.commit).performClick();
		until(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("报名成功"));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("报名成功"));
		// The server keeps each sign-up as a map of form fields; the entry is found by its phone
		// number.
		Map<String, String> sent = ClinicServer.shared().clinic.signUps.stream()
				.filter(m -> "13900000501".equals(m.get("phoneNo"))).findFirst().get();
		assertEquals("501", sent.get("activityId"));
		assertEquals("张三", sent.get("username"));
		// The second radio shows 女 on the form and is sent as sex "1".
		assertEquals("1", sent.get("sex"));
		assertEquals("30", sent.get("age"));
		assertEquals("zs@example.cn", sent.get("email"));
		assertEquals("带孩子参加", sent.get("remark"));
		// userId is "0" because no user is stored in this case.
		assertEquals("0", sent.get("userId"));
	}

	/** Name, gender (through the popup), age, phone, e-mail and remark. */
	private static void fill(Activity s, String phone) {
		((TextView) s.findViewById(R.id.name)).setText("张三");
		s.findViewById(R.id.select_gender).performClick();
		// Gender is picked through a popup, not typed.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.radio1).performClick();
		assertEquals("女", ((TextView) s.findViewById(R.id.gender)).getText().toString());
		((TextView) s.findViewById(R.id.age)).setText("30");
		((TextView) s.findViewById(R.id.mobile)).setText(phone);
		((TextView) s.findViewById(R.id.email)).setText("zs@example.cn");
		((TextView) s.findViewById(R.id.dec)).setText("带孩子参加");
	}

	@Test
	public void signUpRefusesBadPhone() {
		Activity s = Robolectric.buildActivity(SignUpActivity.class,
				new Intent().putExtra("id", 503)).setup().get();
		int before = ClinicServer.shared().clinic.signUps.size();
		// A phone one digit short is refused on the device: toast, no new server record and no
		// dialog.
		fill(s, "1390000050");
		s.findViewById(R.id.commit).performClick();
		// Gives any request that might have gone out time to reach the server before the count is
		// compared.
		settle(300);
		assertEquals("电话号码不正确", toast());
		assertEquals(before, ClinicServer.shared().clinic.signUps.size());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void dentalFrontier() {
		ListView l = list(tile(R.id.dental_frontier));
		assertEquals(10, rows(l).getCount());
		// Row 1 is used so the detail's content is checked against a title other than the first.
		assertEquals("激光治疗牙周病", title(l, 1));
		row(l, 1).performClick();
		Activity d = next();
		assertEquals(FrontDetailActivity.class, d.getClass());
		until(() -> shadowOf((WebView) d.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL() != null);
		assertTrue(webText(d), webText(d).contains("激光治疗牙周病"));
	}

	@Test
	public void bannerThreadsEndWithTheirScreens() {
		for (Class<? extends Activity> c : Arrays.asList(NewsInformationActivity.class, OnlineActivitiesActivity.class)) {
			// Threads that appear through running(c) after setup belong to this screen; each of
			// them must end once it is destroyed.
			Set<Thread> before = running(c);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(c).setup();
			until(() -> !before.containsAll(running(c)));
			Set<Thread> mine = running(c);
			mine.removeAll(before);
			screen.pause().stop().destroy();
			until(() -> mine.stream().noneMatch(Thread::isAlive));
		}
	}

	/** The server's content (data.json as it now stands). */
	private static JsonObject data() throws Exception {
		// The field is private, so reflection is used to read the live object the server answers
		// from.
		Field data = Clinic.class.getDeclaredField("data");
		data.setAccessible(true);
		return (JsonObject) data.get(ClinicServer.shared().clinic);
	}

	/** Puts value in the place of the server's table; gives what it held. */
	private static JsonValue table(String table, JsonValue value) throws Exception {
		// Returns the earlier value so the caller can restore it in a finally block.
		JsonValue held = data().get(table);
		data().set(table, value);
		return held;
	}

	/** Taps load-more and waits until its answer is handled. */
	private static void more(ListView l) {
		((View) footer(l).getParent()).performClick();
		// The footer returns to 加载更多 once the answer has been handled, whether it failed or was
		// empty.
		until(() -> "加载更多".equals(footer(l).getText().toString()));
	}

	/** Renames the server's item of table titled from. */
	private static void rename(String table, String from, String to) throws Exception {
		for (JsonValue v : data().get(table).asArray()) {
			// Renames every item with that title, not only the first.
			if (from.equals(v.asObject().getString("title", ""))) {
				v.asObject().set("title", to);
			}
		}
	}

	/**
	 * On each of the three lists: a failed and an empty load-more are asked for again; load-more
	 * appends up to recordCount (12), then stops; a pull refreshes page 0 with what the server now
	 * holds, and the banners (news, activities) are shown once.
	 */
	@Test
	public void paging() throws Exception {
		// Parallel arrays: table t is the server table behind tile t.
		String[] tables = { "news", "activities", "front" };
		int[] tiles = { R.id.news_layout, R.id.online_activities, R.id.dental_frontier };
		for (int t = 0; t < tiles.length; t++) {
			ListView l = list(tile(tiles[t]));
			String first = title(l, 0);
			assertEquals(10, rows(l).getCount());
			// Only news and activities have banners; the wait makes sure they have loaded before
			// paging.
			if (t < 2) {
				banner(l);
			}
			// With Json.NULL as the table, the server fails the request and the connect_error
			// toast shows; an empty array then returns an empty page. After either, the list must
			// still ask again.
			JsonValue held = table(tables[t], Json.NULL);
			try {
				more(l);
				assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connect_error), toast());
				table(tables[t], new JsonArray());
				more(l);
			} finally {
				// Restored even when an assertion fails, since later cases use the same server.
				table(tables[t], held);
			}
			((View) footer(l).getParent()).performClick();
			// This load-more gets the last two rows: 10 + 2 = 12, the recordCount, so nothing was
			// skipped by the failed and empty tries.
			until(() -> rows(l).getCount() == 12);
			assertEquals(first, title(l, 0));
			// At 12 the footer switches to 已全部加载, and a further tap leaves it unchanged.
			assertEquals("已全部加载", footer(l).getText().toString());
			((View) footer(l).getParent()).performClick();
			assertEquals("已全部加载", footer(l).getText().toString());

			// A down at y 10, then moves in 50 px steps to 600, drag the list far enough to
			// trigger a refresh on release.
			touch(l, MotionEvent.ACTION_DOWN, 10);
			for (int y = 50; y <= 600; y += 50) {
				touch(l, MotionEvent.ACTION_MOVE, y);
			}
			// The rename comes before the release, so the refresh fetches the new title.
			rename(tables[t], first, first + "（更新）");
			try {
				touch(l, MotionEvent.ACTION_UP, 600);
				// A refresh replaces the list with page 0, back to 10 rows.
				until(() -> rows(l).getCount() == 10);
				assertEquals(first + "（更新）", title(l, 0));
				if (t < 2) {
					// The pager still holds two children: the refresh doesn't add the banners
					// again.
					assertEquals(2, banner(l).getChildCount());
				}
			} finally {
				rename(tables[t], first + "（更新）", first);
			}
			((View) footer(l).getParent()).performClick();
			// Paging works again after the refresh, reaching 12 once more.
			until(() -> rows(l).getCount() == 12);
			assertEquals(12, rows(l).getCount());
		}
	}
}
