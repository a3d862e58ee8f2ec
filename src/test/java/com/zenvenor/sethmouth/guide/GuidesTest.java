/*
 * Covers the tooth museum and medical guide screens with their three tabbed fragments, plus the
 * department popup, expert filtering, notices, related articles, favourites and banner carousels.
 * Helpers find views by their shown text and climb to a parent that takes taps, so clicks land
 * where a user's finger would. The shared stub server's tables are edited in place through
 * reflection and restored in finally blocks. Carousels are identified as threads running an
 * anonymous inner class of a Fragment in the activity package, which lets cases check that
 * destroying a screen ends them.
 */
package com.zenvenor.sethmouth.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvenor.sethmouth.AppTest;
import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.activity.ExpertIntroductionActivity;
import com.zenvenor.sethmouth.activity.MainActivity;
import com.zenvenor.sethmouth.activity.MedicalGuideActivity;
import com.zenvenor.sethmouth.activity.MedicalGuideDetailActivity;
import com.zenvenor.sethmouth.activity.NaturalTeethActivity;
import com.zenvenor.sethmouth.activity.NaturalTeethDetailActivity;
import com.zenvenor.sethmouth.activity.PromptActivity;
import com.zenvenor.sethmouth.activity.ViewPagePhotoActivity2;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.myview.CustomViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import stubserver.Clinic;
import stubserver.ClinicServer;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/** Tooth museum, medical guide, notices, experts and departments. */
public class GuidesTest extends AppTest {
	/** The departments of the replacement server (data.json), in its order. */
	private static final List<String> DEPARTMENTS = Arrays.asList("口腔内科", "口腔外科", "口腔修复科", "口腔正畸科",
			"牙周科", "儿童口腔科", "种植科");

	/** Runs the main looper until ok holds or 10 s have passed; gives ok. */

	/** The next activity the app starts, shown, waiting for the server if need be. */
	private static Activity started() {
		// A lambda may only capture effectively final locals, so a one-element array holds the
		// activity that next() gave while polling.
		Activity[] a = new Activity[1];
		until(() -> (a[0] = next()) != null);
		return a[0];
	}

	/** Starts the main frame on tab radio (radio_button1-4) and gives that tab's screen. */
	private static Activity mainTab(int radio) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(radio).performClick();
		// Gives the tab 100 ms to start its hosted activity before it is read.
		settle(100);
		return main.getCurrentActivity();
	}

	/** Taps the view showing text under root, or the nearest of its parents that takes taps. */
	private static void tap(View root, String text) {
		until(() -> shown(root, text) != null);
		View v = shown(root, text);
		// Climbs from the matching text view to the first ancestor with a click listener, which
		// assumes some ancestor takes taps.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View shown(View root, String text) {
		return find(root, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
	}

	/** The first shown view under view that is what. */
	private static View find(View view, Predicate<View> what) {
		// Depth first in child order; isShown covers all ancestors, so nothing under a hidden
		// parent ever matches.
		if (view.isShown() && what.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View v = find(((ViewGroup) view).getChildAt(i), what);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Shows tab i of the guide screen by its indicator and waits until its content shows all texts. */
	private static void showTab(Activity guide, int i, String... texts) {
		TabHost tabs = guide.findViewById(android.R.id.tabhost);
		// Clicks the tab indicator as a user would; with no texts given, the wait ends at once.
		tabs.getTabWidget().getChildTabViewAt(i).performClick();
		until(() -> texts(tabs.getTabContentView()).containsAll(Arrays.asList(texts)));
	}

	/** Taps the guide's top-right button and gives the texts of the popup it shows. */
	private static List<String> departmentPopup(Activity guide) {
		guide.findViewById(R.id.top_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup shows at once but fills only after the reply, so the helper waits for text.
		until(() -> !texts(popup.getContentView()).isEmpty());
		return texts(popup.getContentView());
	}

	private static void storeUser() {
		// Storing this user in the local database makes the favourite taps act as a logged-in
		// user.
		RegisterData user = new RegisterData();
		user.setId(1);
		user.setUsername("张三");
		user.setMobile("13800000000");
		SethmouthDBHelper.getInstance(RuntimeEnvironment.getApplication()).insertUserInfo(user);
	}

	@Test
	public void museum() {
		storeUser();
		mainTab(R.id.radio_button1).findViewById(R.id.natural_teeth).performClick();
		Activity museum = started();
		// honour (section 3), art (2), evolution (1): each its banner set over its list
		showTab(museum, 0, "荣誉展厅", "口腔医学发展史");
		showTab(museum, 1, "艺术展厅导览", "古代的牙刷");
		showTab(museum, 2, "牙齿进化展厅", "远古人类的牙齿");
		// Both screens offer the same department list, in server order.
		assertEquals(DEPARTMENTS, departmentPopup(museum));

		// the banner opens its gallery
		((ViewGroup) find(museum.findViewById(R.id.fragment3), x -> x instanceof CustomViewPager)).getChildAt(0)
				.performClick();
		// The museum's third-tab banner opens the photo gallery with bizId 205.
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ViewPagePhotoActivity2.class.getName(), gallery.getComponent().getClassName());
		assertEquals(205, gallery.getIntExtra("bizId", 0));
		assertEquals("01", gallery.getStringExtra("source"));

		// a row opens its detail: title, related article, favourite
		tap(museum.findViewById(R.id.fragment3), "远古人类的牙齿");
		Activity detail = next();
		assertTrue(detail instanceof NaturalTeethDetailActivity);
		View page = detail.getWindow().getDecorView();
		// The detail counts as loaded once it shows both its title and its related article.
		until(() -> texts(page).containsAll(Arrays.asList("远古人类的牙齿", "鲨鱼牙齿的更替")));
		detail.findViewById(R.id.fav_icon).performClick();
		until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Fragment containers in tab order, indexed by tab number.
	 */
	private static final int[] TABS = { R.id.fragment1, R.id.fragment2, R.id.fragment3 };

	/** The server's rows of table (data.json): a case changes them and puts them back. */
	private static JsonArray table(String name) throws Exception {
		Field data = Clinic.class.getDeclaredField("data");
		data.setAccessible(true);
		// Returns the live array rather than a copy, so edits change what the server answers.
		return ((JsonObject) data.get(ClinicServer.shared().clinic)).get(name).asArray();
	}

	/** The first row of rows in section of type (0 list, 1 banner). */
	private static JsonObject row(JsonArray rows, int section, int type) {
		for (JsonValue v : rows) {
			if (v.asObject().getInt("section", 0) == section && v.asObject().getInt("type", 0) == type) {
				return v.asObject();
			}
		}
		// Fails with section/type in the message, e.g. 3/1 when section 3 has no banner.
		throw new AssertionError(section + "/" + type);
	}

	/** Pulls a list down from its top and lets go. */
	private static void pull(View list) {
		((ListView) list).scrollListBy(-10000);
		// After the scroll to the top, the list is given time to settle before the drag starts.
		settle(100);
		long t = SystemClock.uptimeMillis();
		for (int y = 10; y <= 610; y += 50) {
			// y 10 is the down, 610 the up and 60 to 560 the moves: thirteen events making a 600
			// px pull.
			int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 610 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
			// Calls onTouchEvent directly, so parents can't intercept the drag.
			list.onTouchEvent(e);
			e.recycle();
		}
	}

	/** The live loops of the banner fragments' carousels. */
	private static Set<Thread> carousels() {
		Set<Thread> out = new HashSet<>();
		Thread.getAllStackTraces().forEach((t, stack) -> {
			for (StackTraceElement f : stack) {
				// Matches frames such as ...activity.SomeFragment$1.run, the loop an anonymous
				// Runnable in a fragment runs.
				if (f.getClassName().matches(".*\\.activity\\.\\w+Fragment\\$\\d+") && f.getMethodName().equals("run")) {
					out.add(t);
				}
			}
		});
		return out;
	}

	/**
	 * Each banner list of the museum and the guide, given a second banner: after a refresh the rows
	 * show their new titles, the pager holds one view per banner and a tap opens the banner shown; a
	 * swipe before the reply of a refresh that drops the second banner is handled is safe.
	 */
	@Test
	public void bannersThroughRefresh() throws Exception {
		for (int tab = 0; tab < 3; tab++) {
			// Museum tab t shows section 3 - t, so tab 0 is section 3 and tab 2 is section 1.
			banners(NaturalTeethActivity.class, "museum", tab, 3 - tab);
		}
		// The guide's tabs 0 and 2 show expo sections 1 and 3; tab 1 has no banner.
		banners(MedicalGuideActivity.class, "expo", 0, 1);
		banners(MedicalGuideActivity.class, "expo", 2, 3);
	}

	private static void banners(Class<? extends Activity> cls, String name, int tab, int section) throws Exception {
		JsonArray rows = table(name);
		JsonObject first = row(rows, section, 0);
		String title = first.getString("title", "");
		// The copy gets the first banner's id plus 50, e.g. 205 becomes 255, so a tap can tell the
		// two banners apart.
		int id = row(rows, section, 1).getInt("id", 0) + 50;
		rows.add(new JsonObject(row(rows, section, 1)).set("id", id));
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
		try {
			// The tab counts as loaded once its first list row's title shows.
			showTab(screen.get(), tab, title);
			View content = screen.get().findViewById(TABS[tab]);
			ViewPager pager = (ViewPager) find(content, x -> x instanceof CustomViewPager);
			until(() -> pager.getAdapter().getCount() == 2);
			// a finger on the banner holds the carousel still
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
			settle(100);
			// With the carousel held still, page 1, the added banner, stays current.
			pager.setCurrentItem(1);
			// The title is changed on the server before the pull, so only a real refresh can show
			// it.
			first.set("title", title + "（新）");
			pull(content.findViewById(R.id.listView1));
			until(() -> texts(content).contains(title + "（新）"));
			assertEquals(2, pager.getChildCount());
			pager.getChildAt(0).performClick();
			// The clicked child opens the added banner, whose bizId is the id plus 50.
			assertEquals(id, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("bizId", 0));

			// Dropping the added banner, then swiping while that reply waits, checks that the
			// pager copes with a page about to vanish; it ends with one page and one child.
			rows.remove(rows.size() - 1);
			pull(content.findViewById(R.id.listView1));
			Thread.sleep(1000); // the reply is in, not yet handled
			pager.setCurrentItem(0);
			pager.setCurrentItem(1);
			until(() -> pager.getAdapter().getCount() == 1);
			assertEquals(1, pager.getChildCount());
		} finally {
			first.set("title", title);
			// The copy is removed only if it is still last, since the try may already have removed
			// it.
			if (rows.get(rows.size() - 1).asObject().getInt("id", 0) == id) {
				rows.remove(rows.size() - 1);
			}
			screen.pause().stop().destroy();
		}
	}

	/** Leaving the museum or the guide ends its carousels; replies (failures) that come after it are dropped. */
	@Test
	public void bannersEndWithTheirScreen() throws Exception {
		Set<Thread> before = carousels();
		for (String name : new String[] { "museum", "expo" }) {
			Class<? extends Activity> cls = "museum".equals(name) ? NaturalTeethActivity.class : MedicalGuideActivity.class;
			// The museum runs three carousels and the guide two, one per banner list.
			int n = "museum".equals(name) ? 3 : 2;
			Set<Thread> mine = new HashSet<>();
			JsonArray rows = table(name);
			// A bare number appended to the table makes the reply a failure, which must be dropped
			// once the screen is gone.
			rows.add(Json.value(0));
			try {
				// the server, held, answers after the screen is gone
				synchronized (ClinicServer.shared().clinic) {
					// Setup runs while the server's lock is held, so the requests made at start
					// wait behind it.
					ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
					until(() -> {
						// Collected across polls, since the carousel threads may start at
						// different times.
						mine.addAll(carousels());
						mine.removeAll(before);
						return mine.size() >= n;
					});
					assertEquals(n, mine.size());
					screen.pause().stop().destroy();
				}
				// With the lock released, the late replies arrive during this second and meet a
				// destroyed screen.
				settle(1000);
			} finally {
				rows.remove(rows.size() - 1);
			}
			until(() -> mine.stream().noneMatch(Thread::isAlive));
		}
	}

	/** A load-more the server fails is asked for again by the next one: the guide's first tab gets all its rows. */
	@Test
	public void loadMoreAfterFailure() throws Exception {
		JsonArray rows = table("expo");
		int n = rows.size();
		// Eight copies of section 1's first list row, ids 390 to 397, give the first tab a second
		// page; it then holds 12 list rows.
		for (int i = 0; i < 8; i++) {
			rows.add(new JsonObject(row(rows, 1, 0)).set("id", 390 + i));
		}
		ActivityController<MedicalGuideActivity> guide = Robolectric.buildActivity(MedicalGuideActivity.class).setup();
		try {
			ListView list = guide.get().findViewById(R.id.fragment1).findViewById(R.id.listView1);
			HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
			until(() -> all.getWrappedAdapter().getCount() == 10);
			TextView more = all.getView(all.getCount() - 1, null, list).findViewById(R.id.load_more_tv);
			// A bare number in the table makes this load-more fail.
			rows.add(Json.value(0));
			((View) more.getParent()).performClick();
			until(() -> "加载更多".equals(more.getText().toString()));
			// Once the footer reads 加载更多 again, the bad row is removed and the same tap asks for
			// the same page again; reaching 12 shows the failed page wasn't counted as loaded.
			rows.remove(rows.size() - 1);
			((View) more.getParent()).performClick();
			until(() -> all.getWrappedAdapter().getCount() == 12);
		} finally {
			while (rows.size() > n) {
				// Removes every row added past the original size, both the copies and any leftover
				// bad row.
				rows.remove(n);
			}
			guide.pause().stop().destroy();
		}
	}

	@Test
	public void medicalGuide() {
		storeUser();
		mainTab(R.id.radio_button1).findViewById(R.id.medical_guide).performClick();
		Activity guide = started();
		// The guide opened from the main page starts on its first tab.
		assertEquals(0, ((TabHost) guide.findViewById(android.R.id.tabhost)).getCurrentTab());
		// specialists (expo section 1), departments, address (expo section 3)
		showTab(guide, 0, "口腔专家义诊周", "口腔专家访谈：牙周病的预防");
		assertEquals(DEPARTMENTS, departmentPopup(guide));
		// clinical departments: every expert, then those of the department chosen in the popup
		showTab(guide, 1, "王医生", "李医生", "擅长：根管治疗", "口腔内科");
		View experts = guide.findViewById(R.id.fragment2);
		departmentPopup(guide);
		// Choosing a department in the popup narrows the list to that department's experts.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "口腔内科");
		until(() -> !texts(experts).contains("李医生"));
		assertTrue(texts(experts).containsAll(Arrays.asList("王医生", "周医生")));
		tap(experts, "王医生");
		Activity expert = next();
		assertTrue(expert instanceof ExpertIntroductionActivity);
		WebView web = expert.findViewById(R.id.webView1);
		until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The expert introduction renders its HTML after the reply, so the wait is for the load
		// call.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("王医生"));
		showTab(guide, 2, "展会现场", "口腔器械博览会");
		tap(guide.findViewById(R.id.fragment3), "口腔器械博览会");
		Activity detail = next();
		assertTrue(detail instanceof MedicalGuideDetailActivity);
		until(() -> texts(detail.getWindow().getDecorView()).contains("口腔器械博览会"));
	}

	/** A museum and an expo detail show their second related article too, and it opens. */
	@Test
	public void secondRelatedArticle() {
		// Each case: detail class, the id it opens with, the title of its second related article
		// and the id that article opens.
		Object[][] cases = { { NaturalTeethDetailActivity.class, 201, "哺乳动物的牙齿分化", 203 },
				{ MedicalGuideDetailActivity.class, 306, "口腔材料展", 308 } };
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Activity detail = Robolectric.buildActivity((Class<Activity>) c[0], new Intent().putExtra("id", (int) c[1]))
					.setup().get();
			View second = detail.findViewById(R.id.relation_artcles_item2_layout);
			until(() -> texts(second).contains(c[2]));
			second.performClick();
			Intent related = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// A related article opens the same detail class it came from.
			assertEquals(((Class<?>) c[0]).getName(), related.getComponent().getClassName());
			assertEquals(c[3], related.getIntExtra("id", 0));
		}
	}

	@Test
	public void notices() {
		storeUser();
		Activity page = mainTab(R.id.radio_button1);
		page.findViewById(R.id.medical_guide).performClick();
		Activity guide = next();
		// No texts are given, so the tab switches without waiting.
		showTab(guide, 2);
		// On the third tab the top-right button opens the notice screen.
		guide.findViewById(R.id.top_right).performClick();
		Activity notice = next();
		assertTrue(notice instanceof PromptActivity);
		assertTrue(texts(notice.getWindow().getDecorView()).toString().contains("就诊请携带身份证"));
		// Tapping the notice's outer layout closes it.
		notice.findViewById(R.id.pop_layout).performClick();
		assertTrue(notice.isFinishing());
		// from booking, type 1
		page.findViewById(R.id.online_booking).performClick();
		// The booking screen's top-right button opens another notice, with different text.
		next().findViewById(R.id.top_right).performClick();
		assertTrue(texts(next().getWindow().getDecorView()).toString().contains("预约时间须晚于当前时间"));
	}

	@Test
	public void departmentAndExpertFromSearch() {
		Activity search = mainTab(R.id.radio_button3);
		// keyword, title of the screen, a line of the introduction (which wins over the remark)
		String[][] cases = { { "口腔内科", "口腔内科", "门诊时间" }, { "王医生", "专家简介", "口腔内科主任医师" } };
		for (String[] c : cases) {
			((EditText) search.findViewById(R.id.keywords_edit)).setText(c[0]);
			search.findViewById(R.id.search).performClick();
			// The hit in the result list is tapped by its title, which equals the keyword in both
			// cases.
			tap(started().getWindow().getDecorView(), c[0]);
			Activity detail = next();
			WebView web = detail.findViewById(R.id.webView1);
			until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			// Each detail sets its own screen title, which need not be the keyword.
			assertEquals(c[1], ((TextView) detail.findViewById(R.id.title)).getText().toString());
			String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
			assertTrue(html, html.contains(c[2]));
		}
	}
}
