/*
 * Drives the search tab and the dental tips screen through Robolectric against the stub server.
 * Helpers wait for the tag row to fill, type or tap a keyword, wait for the started result list,
 * and open rows through the list's own adapter. Each test builds a fresh MainActivity, so no
 * screen state carries between cases. Results are read back from the Serializable "obj" extra the
 * list screen was started with, not from its views. The waits poll in 50 ms steps for at most 100
 * rounds, so a reply that never comes ends the wait and the assertion that follows fails instead
 * of hanging.
 */
package com.zenvenor.sethmouth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvenor.sethmouth.activity.ClinicalDepartmentsDetailActivity;
import com.zenvenor.sethmouth.activity.DentalClickActivity;
import com.zenvenor.sethmouth.activity.ExpertIntroductionActivity;
import com.zenvenor.sethmouth.activity.FrontDetailActivity;
import com.zenvenor.sethmouth.activity.MainActivity;
import com.zenvenor.sethmouth.activity.MedicalGuideActivity;
import com.zenvenor.sethmouth.activity.NewsInformationDetailActivity;
import com.zenvenor.sethmouth.activity.OnlineActivitiesDetailActivity;
import com.zenvenor.sethmouth.activity.SearchActivity;
import com.zenvenor.sethmouth.activity.PromptActivity;
import com.zenvenor.sethmouth.activity.SearchResultActivity;
import com.zenvenor.sethmouth.activity.SearchResultDetailActivity;
import com.zenvenor.sethmouth.data.DepartmentDataItem;
import com.zenvenor.sethmouth.data.SearchResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The search tab, the dental tips screen and the tooth info screen. */
public class SearchTest extends AppTest {

	/** Runs the looper until the layout_group of a holds tags, and answers their texts. */
	private static List<String> tags(Activity a) {
		ViewGroup group = (ViewGroup) a.findViewById(R.id.layout_group);
		// Stops after 100 rounds of settle(50), so tags that never arrive end the wait and the
		// caller's comparison fails rather than blocking.
		for (int i = 0; i < 100 && group.getChildCount() == 0; i++) {
			settle(50);
		}
		return texts(group);
	}

	private static void tapTag(Activity a, String text) {
		ViewGroup group = (ViewGroup) a.findViewById(R.id.layout_group);
		// Clicks every child whose text equals text, so a repeated tag is clicked once per copy
		// and an unknown text clicks nothing; every child is cast to TextView, so the group may
		// hold only text tags.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((TextView) group.getChildAt(i)).getText().toString().equals(text)) {
				group.getChildAt(i).performClick();
			}
		}
	}

	private static void type(Activity a, String keyword) {
		((EditText) a.findViewById(R.id.keywords_edit)).setText(keyword);
		a.findViewById(R.id.search).performClick();
	}

	/** The screen the app starts next, waiting for the server's reply. */
	private static Activity await() {
		// Peeks rather than takes, so the pending start is left for next() to consume.
		for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
			settle(50);
		}
		return next();
	}

	private static SearchResult result(Activity list) {
		// The list screen carries the whole server reply under "obj"; keyword and hits are checked
		// there.
		return (SearchResult) list.getIntent().getSerializableExtra("obj");
	}

	/** Opens hit i of the result list through the list's own row. */
	private static Activity open(Activity list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// Builds row i fresh and clicks it, relying on the click handler attached to the row view,
		// so the list needn't be laid out or scrolled.
		lv.getAdapter().getView(i, null, lv).performClick();
		return next();
	}

	private static SearchActivity searchTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// radio_button3 switches the frame to its third tab, whose hosted activity is the search
		// screen; StartTest checks the same mapping.
		main.findViewById(R.id.radio_button3).performClick();
		return (SearchActivity) main.getCurrentActivity();
	}

	@Test
	public void typedKeywordListsHitsMarkedAndEachTypeOpensItsScreen() {
		SearchActivity search = searchTab();
		// The hot tags in server order; later cases tap them by text.
		assertEquals(List.of("智齿", "种植牙", "洗牙", "牙痛", "口腔专家", "医院地址"), tags(search));

		// Spaces only count as no keyword: a toast appears and nothing is started.
		type(search, "  ");
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		type(search, "牙");
		Activity list = await();
		assertTrue(list instanceof SearchResultActivity);
		// The box is cleared once a search has gone out.
		assertEquals("", ((EditText) search.findViewById(R.id.keywords_edit)).getText().toString());
		assertEquals("牙", result(list).getKeyword());
		assertFalse(list.findViewById(R.id.empty).isShown());
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		TextView title = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_title);
		Spanned marked = (Spanned) title.getText();
		// spans[0] needs at least one highlight; if the title had none, the index would throw.
		ForegroundColorSpan[] spans = marked.getSpans(0, marked.length(), ForegroundColorSpan.class);
		// The first colour span begins where the keyword first occurs, e.g. a title with 牙 at
		// index 2 has its span start at 2.
		assertEquals(title.getText().toString().indexOf('牙'), marked.getSpanStart(spans[0]));

		// Indexed by hit type minus one, so type 1 expects the online activity detail and type 6
		// the expert introduction.
		Class<?>[] screens = { OnlineActivitiesDetailActivity.class, NewsInformationDetailActivity.class,
				FrontDetailActivity.class, SearchResultDetailActivity.class, ClinicalDepartmentsDetailActivity.class,
				ExpertIntroductionActivity.class };
		List<SearchResult.SearchResultItem> hits = result(list).getList();
		// Type 4 hits open the tooth knowledge detail and type 5 hits open a department.
		for (int type = 1; type <= 6; type++) {
			int i = 0;
			// Finds the first hit of each type; the reply must hold all six types, or i runs past
			// the list and get throws.
			while (hits.get(i).getType() != type) {
				i++;
			}
			Activity screen = open(list, i);
			assertEquals(screens[type - 1], screen.getClass());
			// Departments receive a whole DepartmentDataItem built from the hit's id and title;
			// every other type receives only an int "id".
			if (type == 5) {
				DepartmentDataItem dept = (DepartmentDataItem) screen.getIntent().getSerializableExtra("obj");
				assertEquals(hits.get(i).getId(), dept.getId());
				assertEquals(hits.get(i).getTitle(), dept.getName());
			} else {
				assertEquals(hits.get(i).getId(), screen.getIntent().getIntExtra("id", 0));
			}
		}
	}

	@Test
	public void tagsSearchOrOpenTheGuideAndNoHitShowsTheEmptyList() {
		SearchActivity search = searchTab();
		// tapTag doesn't wait, so the tags must have arrived first.
		tags(search);
		tapTag(search, "智齿");
		Activity list = await();
		assertEquals("智齿", result(list).getKeyword());
		// A tag search returns hits of mixed kinds, in server order.
		assertEquals(List.of("智齿一定要拔吗", "口腔外科", "李医生"), titles(result(list)));

		// This tag opens the medical guide directly instead of searching, with "rid" 4 and the
		// first tab selected.
		tapTag(search, "口腔专家");
		MedicalGuideActivity guide = (MedicalGuideActivity) next();
		assertEquals(4, guide.getIntent().getIntExtra("rid", 0));
		assertEquals(0, ((TabHost) guide.findViewById(android.R.id.tabhost)).getCurrentTab());
		// The address tag also opens the guide, this time on its third tab (index 2).
		tapTag(search, "医院地址");
		guide = (MedicalGuideActivity) next();
		assertEquals(2, ((TabHost) guide.findViewById(android.R.id.tabhost)).getCurrentTab());
		// On that tab the top-right button starts the notice screen.
		guide.findViewById(R.id.top_right).performClick();
		assertTrue(next() instanceof PromptActivity);

		// No hits still opens the list screen, which hides the list and shows its empty view.
		type(search, "没有这个词");
		list = await();
		assertTrue(result(list).getList().isEmpty());
		assertTrue(list.findViewById(R.id.empty).isShown());
		assertFalse(list.findViewById(R.id.listView1).isShown());
	}

	/**
	 * Hit titles in reply order, for comparison with a fixed list.
	 */
	private static List<String> titles(SearchResult r) {
		List<String> out = new ArrayList<String>();
		for (SearchResult.SearchResultItem it : r.getList()) {
			out.add(it.getTitle());
		}
		return out;
	}

	@Test
	public void dentalTipsSearchToothKnowledgeAndTheToothInfoIsShownAndShared() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main page is the activity the frame hosts under "1"; its dental_click tile opens the
		// tips screen.
		main.getLocalActivityManager().getActivity("1").findViewById(R.id.dental_click).performClick();
		Activity tips = next();
		assertTrue(tips instanceof DentalClickActivity);
		assertEquals("牙科点击", ((TextView) tips.findViewById(R.id.title)).getText().toString());
		// The tips screen has its own tags, different from the search tab's.
		assertEquals(List.of("牙周炎", "矫正", "儿童"), tags(tips));

		// An empty keyword gets the same toast as a blank one.
		type(tips, "");
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		// a typed word searches the tooth knowledge only
		type(tips, "牙");
		List<SearchResult.SearchResultItem> hits = result(await()).getList();
		// Six hits, all of type 4: a typed search here covers tooth knowledge only.
		assertEquals(6, hits.size());
		for (SearchResult.SearchResultItem it : hits) {
			assertEquals(4, it.getType());
		}
		// A tag with no hits still opens an empty result list.
		tapTag(tips, "矫正");
		assertTrue(result(await()).getList().isEmpty());

		tapTag(tips, "牙周炎");
		Activity list = await();
		assertEquals(List.of("牙痛"), titles(result(list)));
		Activity detail = open(list, 0);
		assertTrue(detail instanceof SearchResultDetailActivity);
		WebView web = (WebView) detail.findViewById(R.id.webView1);
		// The detail writes its HTML only after the server replies, so the loop waits until
		// loadDataWithBaseURL has been called.
		for (int i = 0; i < 100 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
			settle(50);
		}
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("牙痛多由龋齿、牙髓炎或牙周炎引起"));

		detail.findViewById(R.id.top_right).performClick();
		// The share panel is a dialog; picking its first item logs the shared fields under the
		// ShareSDK tag.
		AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(panel).clickOnItem(0);
		String shared = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
		// Each field is followed by a space in the message, so "title=" and "url=" are matched up
		// to that space; the url joins Constants.URL with the tooth content page for id 601.
		assertTrue(shared, shared.contains("title=牙痛 ")
				&& shared.contains("url=" + com.zenvenor.sethmouth.util.Constants.URL + "/iface/hospitalGuide/toothContent.shtml?id=601 "));

		// Back on the tips screen finishes that screen.
		tips.findViewById(R.id.back).performClick();
		assertTrue(tips.isFinishing());
	}
}
