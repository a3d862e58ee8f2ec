/*
 * Robolectric tests of the account screens against the shared stub clinic server: they click
 * views, type into fields and read toasts, dialogs and started intents. Helpers create accounts
 * straight on the server through the app's HttpClientUtil, or also store a logged-in user in the
 * local database the way the login screen does. Results are checked both in the local database
 * through user() and on the server through a fresh login in server(). Every test uses a new phone
 * number so the runs share the server's state without clashing.
 */
package com.zenvenor.sethmouth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvenor.sethmouth.activity.AboutActivity;
import com.zenvenor.sethmouth.activity.ForgetPasswordActivity;
import com.zenvenor.sethmouth.activity.LoginActivity;
import com.zenvenor.sethmouth.activity.MainActivity;
import com.zenvenor.sethmouth.activity.ModifyMessageActivity;
import com.zenvenor.sethmouth.activity.ModifyPasswordActivity;
import com.zenvenor.sethmouth.activity.RegisterActivity;
import com.zenvenor.sethmouth.activity.ResetPasswordActivity;
import com.zenvenor.sethmouth.activity.SelectCityActivity;
import com.zenvenor.sethmouth.activity.SettingActivity;
import com.zenvenor.sethmouth.activity.UserCenterActivity;
import com.zenvenor.sethmouth.data.City;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Constants;
import com.zenvenor.sethmouth.util.ImageGetForHttp;
import com.zenvenor.sethmouth.util.Tool;
import com.zenvenor.sethmouth.util.XmppRunnable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import stubserver.Clinic;
import stubserver.ClinicServer;

/** The account: log in, register, forgotten and changed password, profile, settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {
	/**
	 * The stub's state is shared with the running server: codes holds the verification code sent
	 * to each phone, and version is the release it reports, which settings changes and puts back.
	 */
	private static final Clinic CLINIC = ClinicServer.shared().clinic;
	/**
	 * A random start keeps numbers apart between runs against the same server.
	 */
	private static int seq = new Random().nextInt(90000000);

	@Test
	public void logInFromUserCenter() throws Exception {
		String phone = phone();
		// Only on the server: nothing is stored locally, so the user center starts logged out.
		account(phone);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		UserCenterActivity center = userCenter(main);
		assertTrue(shown(center, R.id.login_layout));
		assertFalse(shown(center, R.id.userinfo_layout));
		// The tips text comes from the server; waiting for it keeps that request from finishing in
		// the middle of the login steps.
		until(() -> text(center, R.id.tips_tv).length() > 0);
		click(center, R.id.login_button);
		LoginActivity login = (LoginActivity) next();
		// Empty account and empty password are rejected on the screen; the wrong password goes to
		// the server and comes back as its error.
		assertEquals(login.getString(R.string.please_input_account), toastAfter(login, R.id.login));
		type(login, R.id.account, phone);
		assertEquals(login.getString(R.string.please_input_login_password), toastAfter(login, R.id.login));
		type(login, R.id.password, "abc999");
		assertEquals("账号或密码错误", toastAfter(login, R.id.login));
		assertFalse(login.isFinishing());
		// A failed login stores no user.
		assertNull(user());
		type(login, R.id.password, "abc123");
		click(login, R.id.login);
		loggedIn(login);
		assertEquals(phone, user().getAccount());
		// Pausing and resuming makes the user center read the stored user again.
		main.pause().resume();
		assertTrue(shown(center, R.id.userinfo_layout));
		// The middle four digits are masked, e.g. 13900012345 shows as 139****2345.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(center, R.id.mobile_tv));
	}

	@Test
	public void register() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.register);
		RegisterActivity reg = (RegisterActivity) next();
		until(() -> text(reg, R.id.tips_tv).length() > 0);
		String phone = phone();
		// Replacing the leading 1 with 2 gives a number isMobileNO rejects.
		type(reg, R.id.phone, "2" + phone.substring(1));
		assertEquals(reg.getString(R.string.no_phone_num), toastAfter(reg, R.id.get_code_button));
		type(reg, R.id.phone, phone);
		click(reg, R.id.get_code_button);
		until(() -> shown(reg, R.id.edit_code_layout));
		// Back on the code step goes back to the phone step, the screen stays
		reg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		reg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shown(reg, R.id.get_code_layout));
		assertFalse(reg.isFinishing());
		click(reg, R.id.get_code_button);
		until(() -> shown(reg, R.id.edit_code_layout));
		// the second code does not start a second countdown: one a second
		int left = Integer.parseInt(text(reg, R.id.refresh_tv).replaceAll("\\D", ""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(left - 1, Integer.parseInt(text(reg, R.id.refresh_tv).replaceAll("\\D", "")));
		String code = CLINIC.codes.get(phone);
		// Chooses a code sure to differ from the one the stub sent.
		type(reg, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
		assertEquals(reg.getString(R.string.code_input_error), toastAfter(reg, R.id.next_step_button));
		type(reg, R.id.edit_code, code);
		click(reg, R.id.next_step_button);
		assertTrue(shown(reg, R.id.userinfo_layout));

		click(reg, R.id.gender_layout);
		// radio1 is the second choice; picking it must close the popup and show the gender.
		PopupWindow gender = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		gender.getContentView().findViewById(R.id.radio1).performClick();
		assertFalse(gender.isShowing());
		assertEquals("女", text(reg, R.id.gender));
		click(reg, R.id.select_city);
		ShadowActivity.IntentForResult select = shadowOf(reg).getNextStartedActivityForResult();
		// Result code 1 is what pickCity checks SelectCityActivity returns.
		shadowOf(reg).callOnActivityResult(select.requestCode, 1, pickCity(select.intent));
		assertEquals("唐山市", text(reg, R.id.city));

		type(reg, R.id.name, "李四");
		type(reg, R.id.age, "30");
		type(reg, R.id.mobile, phone);
		type(reg, R.id.num, "12a4");
		assertEquals("身份证后四位无效", toastAfter(reg, R.id.register_button));
		type(reg, R.id.num, "123X");
		// Three characters is below the six isPasword needs.
		type(reg, R.id.password, "abc");
		assertEquals(reg.getString(R.string.password_input_error), toastAfter(reg, R.id.register_button));
		type(reg, R.id.password, "abc123");
		type(reg, R.id.passwordagin, "abc124");
		assertEquals(reg.getString(R.string.password_input_diffrent), toastAfter(reg, R.id.register_button));
		type(reg, R.id.passwordagin, "abc123");
		// a network failure shows the connect error and keeps the screen
		ProxySelector net = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.getScheme().startsWith("http")
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			assertEquals(reg.getString(R.string.connect_error), toastAfter(reg, R.id.register_button));
		} finally {
			// Restored even if the assertion fails, so later requests reach the stub again.
			ProxySelector.setDefault(net);
		}
		assertFalse(reg.isFinishing());
		// Opened before registering so the test can check that a completed registration finishes
		// it too.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(reg, R.id.register_button);
		until(reg::isFinishing);
		RegisterData user = user();
		// Sex 1 is the female choice made above; the ID tail keeps its uppercase X.
		assertEquals(Arrays.asList(phone, "李四", 1, "唐山市", "123X"),
				Arrays.asList(user.getAccount(), user.getUsername(), user.getSex(), user.getAddress(), user.getCardId()));
		assertTrue(setting.isFinishing());
		// The local user carries the id the server assigned.
		assertEquals(user.getId(), server(phone, "abc123").getInt("id"));
	}

	@Test
	public void forgottenPassword() throws Exception {
		String phone = phone();
		account(phone);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_password);
		ForgetPasswordActivity forget = (ForgetPasswordActivity) next();
		// Four digits is not a phone number; the next phone() number has no account.
		type(forget, R.id.editText1, "1234");
		assertEquals("手机号码不存在", toastAfter(forget, R.id.commit));
		type(forget, R.id.editText1, phone());
		assertEquals("该账号未注册", toastAfter(forget, R.id.commit));
		type(forget, R.id.editText1, phone);
		click(forget, R.id.commit);
		// The dialog holding R.id.ok appears only after the server has handled the request.
		until(() -> dialogWith(R.id.ok) != null);
		dialogWith(R.id.ok).findViewById(R.id.ok).performClick();
		assertTrue(forget.isFinishing());
	}

	@Test
	public void changePassword() throws Exception {
		String phone = phone();
		signedIn(phone);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.modify_password);
		ModifyPasswordActivity modify = (ModifyPasswordActivity) next();
		type(modify, R.id.old_password, "abc999");
		assertEquals("原密码错误", toastAfter(modify, R.id.next_step));
		type(modify, R.id.old_password, "abc123");
		click(modify, R.id.next_step);
		// The old password is checked on the server, so the reset screen starts later.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ResetPasswordActivity reset = (ResetPasswordActivity) next();
		type(reset, R.id.new_password, "abc");
		assertEquals(reset.getString(R.string.password_input_error), toastAfter(reset, R.id.commit));
		type(reset, R.id.new_password, "xyz789");
		type(reset, R.id.new_password_agin, "xyz788");
		assertEquals(reset.getString(R.string.password_input_diffrent), toastAfter(reset, R.id.commit));
		type(reset, R.id.new_password_agin, "xyz789");
		click(reset, R.id.commit);
		until(() -> dialogWith(R.id.sure) != null);
		// By the time the success dialog shows, the settings and check screens are already
		// finishing.
		assertTrue(setting.isFinishing() && modify.isFinishing());
		dialogWith(R.id.sure).findViewById(R.id.sure).performClick();
		assertTrue(reset.isFinishing());
		// The new password must log in, which proves the server stored it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account, phone);
		type(login, R.id.password, "xyz789");
		click(login, R.id.login);
		loggedIn(login);
	}

	@Test
	public void profile() throws Exception {
		// Mounted external storage is needed for the camera file path used below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String phone = phone();
		signedIn(phone);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		UserCenterActivity center = userCenter(main);
		assertEquals("张三", text(center, R.id.name_tv));
		List<Intent> editors = new ArrayList<Intent>();
		List<Integer> types = new ArrayList<Integer>();
		// Each row starts an editor; its intents are kept so they can be built into editors below.
		for (int row : new int[] { R.id.nickname, R.id.name, R.id.age, R.id.phone, R.id.email, R.id.num }) {
			click(center, row);
			editors.add(started());
			types.add(editors.get(editors.size() - 1).getIntExtra("type", 0));
		}
		// The type extra per row; index 4 is e-mail (type 5) and index 5 is the ID number (type
		// 7).
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7), types);
		// the editors of the checked fields: e-mail and ID number
		String[][] edits = { { "4", "a@b", "邮箱不存在", "li@example.com" }, { "5", "12a4", "请输入正确的身份证后四位", "5678" } };
		for (String[] e : edits) {
			ModifyMessageActivity edit = Robolectric.buildActivity(ModifyMessageActivity.class,
					editors.get(Integer.parseInt(e[0]))).setup().get();
			type(edit, R.id.editText1, e[1]);
			assertEquals(e[2], toastAfter(edit, R.id.top_right));
			type(edit, R.id.editText1, e[3]);
			click(edit, R.id.top_right);
			until(edit::isFinishing);
		}
		// Both the local copy and the server hold the new values.
		assertEquals(Arrays.asList("li@example.com", "5678"), Arrays.asList(user().getEmail(), user().getCardId()));
		JSONObject server = server(phone, "abc123");
		assertEquals(Arrays.asList("li@example.com", "5678"), Arrays.asList(server.getString("email"), server.getString("cardId")));
		main.pause().resume();
		assertEquals("li@example.com", text(center, R.id.email_tv));

		click(center, R.id.select_gender);
		View genders = popup();
		// The account was created with sex 0, so the first choice starts checked.
		assertTrue(((RadioButton) genders.findViewById(R.id.radio0)).isChecked());
		genders.findViewById(R.id.radio1).performClick();
		// Waits because the change is saved through the server before it is stored.
		until(() -> user().getSex() == 1);
		assertEquals("女", text(center, R.id.gender));
		click(center, R.id.address);
		// Request code 1 is the one the user center uses for the city screen.
		shadowOf(center).callOnActivityResult(1, 1, pickCity(started()));
		until(() -> "唐山市".equals(user().getAddress()));
		assertEquals("唐山市", text(center, R.id.address_tv));
		server = server(phone, "abc123");
		assertEquals(Arrays.asList(1, "唐山市"), Arrays.asList(server.getInt("sex"), server.getString("address")));

		// head image: the album's pick and the camera's photo both go to the crop screen
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		new Canvas(photo).drawColor(Color.rgb(200, 60, 40));
		click(center, R.id.head_img);
		popup().findViewById(R.id.radio2).performClick();
		Intent camera = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		final String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// Written where the camera intent asked, standing in for the camera app.
		try (FileOutputStream out = new FileOutputStream(path)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Answers every query on the media authority with one row holding an album path;
		// MatrixCursor needs one value per column, so the app must ask for a single column.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(columns);
				c.addRow(new Object[] { "/sdcard/DCIM/album.jpg" });
				return c;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri u) {
				return null;
			}

			public Uri insert(Uri u, ContentValues v) {
				return null;
			}

			public int delete(Uri u, String s, String[] a) {
				return 0;
			}

			public int update(Uri u, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
		click(center, R.id.head_img);
		popup().findViewById(R.id.radio3).performClick();
		assertEquals(Intent.ACTION_PICK, started().getAction());
		// Request code 101 is the album pick; its Uri must be passed on unchanged to the crop
		// screen.
		shadowOf(center).callOnActivityResult(101, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, started().getData());
		// a later photo goes to the app's own file, not over the album's picture
		click(center, R.id.head_img);
		popup().findViewById(R.id.radio2).performClick();
		// After the album pick, the camera still writes to the app's own file.
		assertEquals(path, ((Uri) started().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Request code 100 is the camera; a null intent is enough because the photo is already in
		// the file.
		shadowOf(center).callOnActivityResult(100, Activity.RESULT_OK, null);
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cut;
		// Reads the file the crop screen was given and scales it to 150×150, as a crop result
		// would.
		try (FileInputStream in = new FileInputStream(crop.getData().getPath())) {
			cut = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), 150, 150, true);
		}
		// Request code 103 is the crop; the bitmap goes in the data extra.
		shadowOf(center).callOnActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		until(() -> !user().getPic().isEmpty());
		Bitmap uploaded = ImageGetForHttp.downloadBitmap(Constants.URL + user().getPic());
		// The center pixel of the uploaded picture must match what was cropped.
		assertEquals(cut.getPixel(75, 75), uploaded.getPixel(75, 75));
		assertEquals(user().getPic(), server(phone, "abc123").getString("pic"));
		ImageView head = center.findViewById(R.id.head_img);
		// The head view must end up with the 150-pixel picture once the download finishes.
		until(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 150);
	}

	@Test
	public void settings() throws Exception {
		signedIn(phone());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		UserCenterActivity center = userCenter(main);
		click(center, R.id.setting);
		SettingActivity setting = (SettingActivity) next();
		assertTrue(shown(setting, R.id.logout_button));

		click(setting, R.id.about);
		WebView about = ((AboutActivity) next()).findViewById(R.id.webView1);
		until(() -> shadowOf(about).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("口腔医疗"));

		// With the stub's current version the app reports it is up to date.
		assertEquals("已是最新版本", toastAfter(setting, R.id.update_layout));
		String version = CLINIC.version;
		// Raising the version makes the stub offer an update; it is put back in the finally block.
		CLINIC.version = "2.0";
		try {
			click(setting, R.id.update_layout);
			until(() -> dialogWith(R.id.update) != null);
		} finally {
			CLINIC.version = version;
		}
		assertTrue(texts(dialogWith(R.id.update).getWindow().getDecorView()).contains("2.0版本"));
		dialogWith(R.id.update).findViewById(R.id.update).performClick();
		Intent download = started();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download opens a link on the same server.
		assertTrue(download.getDataString().startsWith(Constants.URL));

		click(setting, R.id.tel_layout);
		Intent dial = started();
		assertEquals(Arrays.asList(Intent.ACTION_DIAL, "tel:400-0000-000"), Arrays.asList(dial.getAction(), dial.getDataString()));

		// Logging out clears the stored user and closes settings; after resume the user center
		// shows the login layout again.
		click(setting, R.id.logout_button);
		assertTrue(setting.isFinishing());
		assertNull(user());
		main.pause().resume();
		assertTrue(shown(center, R.id.login_layout));
		assertFalse(shown(center, R.id.userinfo_layout));
	}

	@Test
	public void validators() {
		// The second list fails, e.g. 12912345678 has 2 in the second place, and the empty string
		// is checked too.
		check(Tool::isMobileNO, new String[] { "13912345678", "18600000000" },
				new String[] { "12912345678", "1391234567", "139123456789", "1391234567a", "" });
		check(Tool::isIDnum, new String[] { "1234", "123X", "123x" }, new String[] { "12a4", "X123", "123", "12345" });
		check(Tool::isPasword, new String[] { "abc123", "ABCDEF", "1234567890abcdef" },
				new String[] { "abc12", "1234567890abcdefg", "abc 123", "abc12!" });
		check(Tool::isEmail, new String[] { "li@example.com", "a.b+c@mail.example.cn" },
				new String[] { "a@b", "li.example.com", "li@@example.com", "li @example.com" });
	}

	private static void check(Predicate<String> rule, String[] good, String[] bad) {
		for (String s : good) {
			// The input is the assertion message, so a failure names it.
			assertTrue(s, rule.test(s));
		}
		for (String s : bad) {
			assertFalse(s, rule.test(s));
		}
	}

	/** A phone number no test used. */
	private static String phone() {
		// Eight digits after 139, wrapped by the modulo, e.g. seq 12345 gives 13900012345.
		return String.format("139%08d", seq++ % 100000000);
	}

	private static Map<String, String> form(String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		// Reads pairs, e.g. form("a", "1", "b", "2") gives {a=1, b=2}; an odd count throws on the
		// last key.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	/** An account with password abc123 made on the server as the register screen makes it. */
	private static void account(String phone) {
		// profile relies on these values: the name 张三 and sex 0.
		new HttpClientUtil().post(Constants.REGISTER, form("account", phone, "username", "张三", "sex", "0", "mobile",
				phone, "address", "北京市", "cardId", "1234", "password", "abc123"), "UTF-8");
	}

	/** The account, stored as logged in the way LoginActivity stores it. */
	private static void signedIn(String phone) {
		account(phone);
		// The login reply goes through the same parsing the app uses before it is stored.
		String reply = new HttpClientUtil().post(Constants.LOGIN, form("account", phone, "password", "abc123"), "UTF-8");
		SethmouthDBHelper.getInstance(RuntimeEnvironment.getApplication())
				.insertUserInfo(new RegisterData().parseFromJson(Tool.parseFromJson(reply)));
	}

	/** The user as the server holds it now. */
	private static JSONObject server(String phone, String password) throws Exception {
		// The user's fields are under the reply's result object.
		return new JSONObject(new HttpClientUtil().post(Constants.LOGIN, form("account", phone, "password", password),
				"UTF-8")).getJSONObject("result");
	}

	/** The stored user, or null. */
	private static RegisterData user() {
		return SethmouthDBHelper.getInstance(RuntimeEnvironment.getApplication()).selectUserInfo();
	}

	/** Waits for the login to close the screen and for its chat-server login to end. */
	private static void loggedIn(LoginActivity login) {
		until(login::isFinishing);
		// Waits until no live thread is an XmppRunnable, so this test's chat login does not
		// overlap the next test.
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof XmppRunnable));
		settle(50);
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static UserCenterActivity userCenter(ActivityController<MainActivity> main) {
		click(main.get(), R.id.radio_button4);
		// The fourth tab hosts the user center under the id "4".
		return (UserCenterActivity) main.get().getLocalActivityManager().getActivity("4");
	}

	/** In SelectCityActivity: 河北省, then 唐山市 (assets/gbt.xls); its result. */
	private static Intent pickCity(Intent intent) {
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
		ListView list = select.findViewById(R.id.listView1);
		// The first level comes from the assets sheet; clicking index 2 opens that province's
		// cities, then index 1 picks the second city and finishes.
		assertEquals(Arrays.asList("北京市", "天津市", "河北省", "上海市", "江苏省", "河南省"), items(list));
		list.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("石家庄市", "唐山市"), items(list));
		list.performItemClick(null, 1, 1);
		assertTrue(select.isFinishing());
		assertEquals(1, shadowOf(select).getResultCode());
		return shadowOf(select).getResultIntent();
	}

	private static List<String> items(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((City) list.getAdapter().getItem(i)).getCity());
		}
		return out;
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The latest dialog if it is showing and holds the view id. */
	private static Dialog dialogWith(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null while the latest dialog is hidden or lacks the view, so until can poll for it.
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** Clicks the view and gives the text of the toast that follows. */
	private static String toastAfter(Activity a, int id) {
		// The count is taken before the click, so an older toast is never mistaken for the reply.
		int n = ShadowToast.shownToastCount();
		click(a, id);
		until(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

}
