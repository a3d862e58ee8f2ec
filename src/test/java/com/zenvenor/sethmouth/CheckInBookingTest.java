/*
 * Tests the prize page's daily check-in and the booking form against the ClinicServer stub. A
 * logged-in user is made by registering a fresh account over HTTP and writing the reply to the
 * app's user database. A guest is simply the state with no stored user. Main-page tiles are tapped
 * in the tab with local activity id 1, and the started intent is then built into the activity
 * under test. The booking tests compare what the stub's shared clinic.bookings list received with
 * the form's input, using the list size taken before the commit.
 */
package com.zenvenor.sethmouth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.sethmouth.activity.LoginActivity;
import com.zenvenor.sethmouth.activity.MainActivity;
import com.zenvenor.sethmouth.activity.OnlineActivitiesActivity;
import com.zenvenor.sethmouth.activity.OnlineBookingActivity;
import com.zenvenor.sethmouth.activity.PrizeInteractionActivity;
import com.zenvenor.sethmouth.activity.PromptActivity;
import com.zenvenor.sethmouth.activity.RegisterActivity;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.myview.WheelView;
import com.zenvenor.sethmouth.util.Constants;
import com.zenvenor.sethmouth.util.Tool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ClinicServer;

/** The daily check-in and the online booking. */
public class CheckInBookingTest extends AppTest {
	private static SethmouthDBHelper db() {
		return SethmouthDBHelper.getInstance(RuntimeEnvironment.getApplication());
	}


	/** Registers a new account on the server and stores it as LoginActivity stores a logged-in user. */
	private static RegisterData logIn() {
		// Appends nanoTime mod 10^8 plus 10^8, a nine-digit number. For example a remainder of
		// 12345678 gives 139112345678, so each call makes a different account.
		String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
		Map<String, String> p = new HashMap<String, String>();
		p.put("account", phone);
		p.put("username", "张三");
		p.put("sex", "0");
		p.put("mobile", phone);
		p.put("address", "北京市");
		p.put("cardId", "1234");
		p.put("password", "abc123");
		// The server's reply, not the map, supplies the user. Storing it makes it the user the
		// app's pages read.
		RegisterData user = new RegisterData().parseFromJson(Tool.parseFromJson(new HttpClientUtil().post(Constants.REGISTER, p, "UTF-8")));
		db().insertUserInfo(user);
		return user;
	}

	/** Taps a tile of the main page and answers the intent it starts. */
	private static Intent tile(int id) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tile's click only queues the start; the intent is returned for the caller to build.
		main.getLocalActivityManager().getActivity("1").findViewById(id).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String startedName() {
		// Consumes the queued start; a null intent fails with an exception.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void guestIsSentToLogInAndACheckInRaisesCountAndPoints() {
		ActivityController<PrizeInteractionActivity> c = Robolectric.buildActivity(PrizeInteractionActivity.class,
				tile(R.id.prize_interaction)).setup();
		PrizeInteractionActivity prize = c.get();
		// With no stored user only the unlogged layout shows.
		assertTrue(prize.findViewById(R.id.unlogin_layout).isShown());
		assertFalse(prize.findViewById(R.id.login_layout).isShown());
		// The prompt arrives from the server, so it is awaited.
		until(() -> text(prize, R.id.textView3).equals("注册后每日签到可获得积分，积分可兑换洁牙等服务。"));
		prize.findViewById(R.id.register_button).performClick();
		assertEquals(RegisterActivity.class.getName(), startedName());
		prize.findViewById(R.id.top_right).performClick();
		assertEquals(OnlineActivitiesActivity.class.getName(), startedName());
		prize.findViewById(R.id.signup).performClick();
		assertEquals(LoginActivity.class.getName(), startedName());

		// back from logging in
		RegisterData user = logIn();
		// Pausing and resuming makes the page read the stored user again, as on returning from
		// login.
		c.pause().resume();
		assertTrue(prize.findViewById(R.id.login_layout).isShown());
		assertFalse(prize.findViewById(R.id.unlogin_layout).isShown());
		assertEquals(user.getAccount(), text(prize, R.id.account));
		// A fresh account starts at 0 check-ins, fetched from the server.
		until(() -> text(prize, R.id.sigun_num).equals("0次"));
		settle(200);
		// The button is enabled once that state has arrived.
		assertTrue(prize.findViewById(R.id.signup_login).isEnabled());

		prize.findViewById(R.id.signup_login).performClick();
		until(() -> text(prize, R.id.sigun_num).equals("1次"));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertFalse(prize.findViewById(R.id.signup_login).isEnabled());
		// One check-in adds one point to the locally stored user.
		assertEquals(1, db().selectUserInfo().getPoint());
	}

	@Test
	public void aSecondCheckInTheSameDayIsRefusedWithTheServersMessage() {
		logIn();
		PrizeInteractionActivity first = Robolectric.buildActivity(PrizeInteractionActivity.class).setup().get();
		until(() -> text(first, R.id.sigun_num).equals("0次"));
		first.findViewById(R.id.signup_login).performClick();
		until(() -> text(first, R.id.sigun_num).equals("1次"));

		// the same day again: tapped before the state arrives
		PrizeInteractionActivity again = Robolectric.buildActivity(PrizeInteractionActivity.class).setup().get();
		// The tap comes right after setup, so the refusal depends on the server's answer, not on a
		// disabled button.
		again.findViewById(R.id.signup_login).performClick();
		until(() -> "今天已签到".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1次", text(again, R.id.sigun_num));
		assertFalse(again.findViewById(R.id.signup_login).isEnabled());
		// The refusal leaves the points at 1.
		assertEquals(1, db().selectUserInfo().getPoint());
	}

	private static PopupWindow picker(Activity booking) {
		booking.findViewById(R.id.select_time).performClick();
		// The popup is the latest one shown in the application.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop;
	}

	private static void pick(PopupWindow pop, Calendar day, int hour) {
		((WheelView) pop.getContentView().findViewById(R.id.year)).setCurrentItem(day.get(Calendar.YEAR) - 1990);
		((WheelView) pop.getContentView().findViewById(R.id.month)).setCurrentItem(day.get(Calendar.MONTH));
		((WheelView) pop.getContentView().findViewById(R.id.day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
		((WheelView) pop.getContentView().findViewById(R.id.hour)).setCurrentItem(hour);
		// Confirming applies the wheels; a valid time closes the popup.
		pop.getContentView().findViewById(R.id.select_time_sure).performClick();
	}

	@Test
	public void bookingSendsTheStoredUserTheChosenComplaintThePickedHourAndTheRemark() {
		// A guest tapping the booking tile is sent to log in first.
		assertEquals(LoginActivity.class.getName(), tile(R.id.online_booking).getComponent().getClassName());
		RegisterData user = logIn();
		Activity booking = Robolectric.buildActivity(OnlineBookingActivity.class, tile(R.id.online_booking)).setup().get();
		assertEquals("张三", text(booking, R.id.name));
		assertEquals(user.getMobile(), text(booking, R.id.mobile));

		booking.findViewById(R.id.top_right).performClick();
		Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PromptActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals(1, prompt.getIntExtra("type", 0));

		booking.findViewById(R.id.question).performClick();
		ListView questions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		until(() -> questions.getAdapter() != null);
		// The six complaints load asynchronously into the dialog's list. Clicking row 1 sets the
		// question field.
		assertEquals(6, questions.getAdapter().getCount());
		questions.getAdapter().getView(1, null, questions).performClick();
		assertEquals("牙龈出血", text(booking, R.id.question));

		((EditText) booking.findViewById(R.id.dec)).setText("刷牙出血ok");
		assertEquals("5/200", text(booking, R.id.tishi));

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		PopupWindow pop = picker(booking);
		pick(pop, tomorrow, 9);
		// %tF gives the calendar's yyyy-MM-dd date, followed by the hour. Both the field and the
		// server's bookingTime must match this exactly.
		String time = String.format("%tF 09:00", tomorrow);
		assertFalse(pop.isShowing());
		assertEquals(time, text(booking, R.id.select_time));

		List<Map<String, String>> bookings = ClinicServer.shared().clinic.bookings;
		// The list is shared by the server across tests, so only the entry at index before is new.
		int before = bookings.size();
		booking.findViewById(R.id.commit).performClick();
		// The commit is asynchronous; the page finishes after the server accepts.
		until(booking::isFinishing);
		assertEquals("预约信息已成功提交，稍后客服人员会与您联系确认", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, bookings.size());
		// Map equality demands exactly these six keys, with userId as the stored user's id in
		// text.
		assertEquals(Map.of("username", "张三", "phone", user.getMobile(), "bookingTime", time, "diseases", "牙龈出血",
				"remark", "刷牙出血ok", "userId", "" + user.getId()), bookings.get(before));
	}

	@Test
	public void aGuestsBookingIsSentWithUserIdZero() {
		Activity booking = Robolectric.buildActivity(OnlineBookingActivity.class).setup().get();
		((EditText) booking.findViewById(R.id.name)).setText("李四");
		((EditText) booking.findViewById(R.id.mobile)).setText("13900000000");
		((TextView) booking.findViewById(R.id.question)).setText("牙龈出血");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pick(picker(booking), tomorrow, 9);
		List<Map<String, String>> bookings = ClinicServer.shared().clinic.bookings;
		int before = bookings.size();
		booking.findViewById(R.id.commit).performClick();
		until(booking::isFinishing);
		// With no stored user the booking carries userId "0".
		assertEquals("0", bookings.get(before).get("userId"));
	}

	@Test
	public void emptyFieldsAreWarnedAndThePickerRefusesATimeNotAfterNow() {
		logIn();
		Activity booking = Robolectric.buildActivity(OnlineBookingActivity.class).setup().get();
		int before = ClinicServer.shared().clinic.bookings.size();
		// Name is checked before phone, and phone before time, so each case trips only the field
		// it leaves out. A single space counts as an empty phone.
		String[][] cases = { { "", "13900000000", "请填写姓名" }, { "李四", " ", "请填写联系电话" },
				{ "李四", "13900000000", "请选择预约时间" } };
		for (String[] k : cases) {
			((EditText) booking.findViewById(R.id.name)).setText(k[0]);
			((EditText) booking.findViewById(R.id.mobile)).setText(k[1]);
			booking.findViewById(R.id.commit).performClick();
			assertEquals(k[2], ShadowToast.getTextOfLatestToast());
		}

		// the picker starts at the current hour, which is not after now; nor is yesterday
		Calendar now = Calendar.getInstance();
		PopupWindow pop = picker(booking);
		// Confirming the initial value, the current hour, is refused as not after now.
		pop.getContentView().findViewById(R.id.select_time_sure).performClick();
		assertEquals("预约时间大于当前时间", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion sees a new toast and not this one.
		ShadowToast.reset();
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pick(pop, yesterday, 23);
		assertEquals("预约时间大于当前时间", ShadowToast.getTextOfLatestToast());
		// A refused time keeps the popup open and leaves the field empty.
		assertTrue(pop.isShowing());
		assertEquals("", text(booking, R.id.select_time));
		settle(200);
		// None of the refused commits reached the server.
		assertEquals(before, ClinicServer.shared().clinic.bookings.size());
	}
}
