/*
 * Drives the chat features end to end. Real XMPP connections play the agents, and the app's
 * activities and services are built through Robolectric. Messages and uploads go through the
 * ClinicServer stub. Every agent connection, service controller and activity controller a test
 * creates is recorded in the lists, so tearDown can close them. openChat is the common path:
 * register, log in, drop the chat connection, open kefu1 from the agents list, run the services it
 * starts and wait for the check flag. Message bodies are JSON with msgContent, msgType and sayJid,
 * where msgType 0 is text and 1 an image path.
 */
package com.zenvenor.sethmouth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvenor.sethmouth.activity.ChatMessageActivity;
import com.zenvenor.sethmouth.activity.LoginActivity;
import com.zenvenor.sethmouth.activity.MainActivity;
import com.zenvenor.sethmouth.activity.OnlineBookingActivity;
import com.zenvenor.sethmouth.activity.ViewPagePhoto;
import com.zenvenor.sethmouth.data.ChatMsg;
import com.zenvenor.sethmouth.data.Kefu;
import com.zenvenor.sethmouth.service.CheckConnectService;
import com.zenvenor.sethmouth.util.Tool;
import com.zenvenor.sethmouth.util.XmppUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ClinicServer;

/** Chat with customer service: agents are played by plain XMPP clients against the same prosody. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTest {
	/**
	 * Also the XMPP user name, so agents address the app as USER@zzidc. Logging in elsewhere with
	 * it takes over the app's session.
	 */
	private static final String USER = "13900001111";
	/**
	 * Every agent connection, including the second login in the dropped-connection test, so
	 * tearDown disconnects it even after a failed assertion.
	 */
	private final List<XMPPConnection> agents = new ArrayList<>();
	/**
	 * One controller per service class, filled by service().
	 */
	private final List<ServiceController<?>> services = new ArrayList<>();
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@After
	public void tearDown() {
		for (ServiceController<?> s : services) {
			s.destroy();
		}
		for (ActivityController<?> a : screens) {
			a.pause().stop().destroy();
		}
		for (XMPPConnection a : agents) {
			a.disconnect();
		}
		XmppUtils.getInstance().closeConn();
	}

	@Test
	public void agentsOnlineOrOfflineAskedAgainAfter30s() throws Exception {
		register();
		agent("kefu1");
		ListView list = agentList();
		// Three agents, but only kefu1 is logged in, so row 0 shows online and row 1 offline.
		// offline() reads this from the drawable each row's icon was created from.
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(offline(list, 0));
		assertTrue(offline(list, 1));
		// kefu2 comes online: shown once the list is asked again, 30 s after the screen opened
		agent("kefu2");
		settle(1000);
		// One second later row 1 is still offline because the list has not been asked again. The
		// 40 s limit below waits past the 30 s refresh.
		assertTrue(offline(list, 1));
		until(40000, () -> !offline(list, 1));
		// a guest is sent to log in
		tap(list, 0);
		// With no stored user, tapping an online agent starts LoginActivity instead of the chat.
		Activity login = next();
		assertTrue(login instanceof LoginActivity);
		login(login);
		// online: the chat with that agent
		tap(list, 0);
		// The intent is only checked, not built. It carries the tapped agent's KefuItem as the obj
		// extra.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("kefu1", ((Kefu.KefuItem) chat.getSerializableExtra("obj")).getJid());
		// offline: the dialog, whose button opens booking
		tap(list, 2);
		// Row 2 is an offline agent, whose tap shows a dialog rather than starting a chat.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.ok_textView).performClick();
		assertTrue(next() instanceof OnlineBookingActivity);
	}

	@Test
	public void chatSendsReceivesWarnsAndCloses() throws Exception {
		XMPPConnection kefu1 = agent("kefu1");
		// The collector is made before the chat opens so no message the app sends is missed.
		PacketCollector got = kefu1.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ChatMessageActivity chat = openChat();
		assertTrue(texts(chat.getWindow().getDecorView()).contains("您好，欢迎咨询，我们的客服和医生将尽快为您解答。"));

		send(chat, "智齿疼怎么办");
		// The agent's address gets the domain zzidc, the same service name connect() uses.
		Message out = (Message) got.nextResult(10000);
		assertEquals("kefu1@zzidc", out.getTo());
		JSONObject body = new JSONObject(out.getBody());
		assertEquals("智齿疼怎么办", body.getString("msgContent"));
		assertEquals(0, body.getInt("msgType"));
		assertEquals(USER, body.getString("sayJid"));
		// The sent text must also appear in the app's own message list.
		until(5000, () -> texts(chat.getWindow().getDecorView()).contains("智齿疼怎么办"));

		// msgType 0 makes this a text reply.
		reply(kefu1, "请来院拍片", 0);
		until(10000, () -> texts(chat.getWindow().getDecorView()).contains("请来院拍片"));
		// a broadcast from outside the app does not reach the chat
		ChatMsg forged = new ChatMsg();
		forged.setMsg("伪造的消息");
		forged.setType(2);
		// Same action and extras as a chat update, but sent from the test's context. The forged
		// text must not reach the list.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.steelnet.change")
				.putExtra("receiverString", "update_chat_list").putExtra("obj", forged));
		settle(500);
		assertFalse(texts(chat.getWindow().getDecorView()).contains("伪造的消息"));

		// Whitespace-only input is refused with a toast, not sent.
		send(chat, "  ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		// Back asks first and leaves the screen open
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both halves of the key press are dispatched, as a real Back press would be.
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog close = ShadowDialog.getLatestDialog();
		assertTrue(close.isShowing());
		assertFalse(chat.isFinishing());
		// Cancel in the close dialog finishes the chat, stops CheckConnectService and disconnects
		// the app's XMPP connection, as the asserts below check.
		close.findViewById(R.id.cancel_xmpp).performClick();
		assertTrue(chat.isFinishing());
		assertEquals(CheckConnectService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertFalse(XmppUtils.getInstance().getConnection().isConnected());
	}

	@Test
	public void imagesUploadedSentFetchedAndOpened() throws Exception {
		XMPPConnection kefu1 = agent("kefu1");
		PacketCollector got = kefu1.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		// Marks external storage mounted so the picture can be written under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatMessageActivity chat = openChat();
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/tooth.png");
		picture.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(picture)) {
			// A 1600×1200 source. The checks below expect an 800-wide JPEG upload, half the width.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// Album answers every query with this path, so the picked URI resolves to the file just
		// written.
		Album.path = picture.getPath();
		// Registers Album under the media authority that the content URI handed back below uses.
		Robolectric.setupContentProvider(Album.class, "media");

		chat.findViewById(R.id.add_iv).performClick();
		chat.findViewById(R.id.selectphoto_btn).performClick();
		// The gallery start is only captured. receiveResult then hands the chosen URI back to the
		// chat's onActivityResult.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// the compressed copy is uploaded and its server path sent as an image message
		Message out = (Message) nextResult(got);
		JSONObject body = new JSONObject(out.getBody());
		assertEquals(1, body.getInt("msgType"));
		String path = body.getString("msgContent");
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decodes only the header: type and size without the pixels.
		o.inJustDecodeBounds = true;
		// msgContent holds a server path, resolved against the stub server's base URL.
		byte[] uploaded = fetch(ClinicServer.shared().baseUrl() + path);
		BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, o);
		assertEquals("image/jpeg", o.outMimeType);
		assertEquals(800, o.outWidth);
		// The user's own image row; tapping it opens the photo viewer.
		row(chat, R.id.right_img_rlt).performClick();
		assertPhoto(next());

		// the agent's image message is fetched by its path and shown; a tap opens it
		reply(kefu1, path, 1);
		// Both the row and its loaded image must be there before the tap.
		until(10000, () -> row(chat, R.id.left_img_rlt) != null
				&& ((ImageView) row(chat, R.id.left_img_rlt).findViewById(R.id.left_img)).getDrawable() != null);
		row(chat, R.id.left_img_rlt).performClick();
		assertPhoto(next());
	}

	@Test
	public void droppedConnectionLoggedInAgain() throws Exception {
		XMPPConnection kefu1 = agent("kefu1");
		PacketCollector got = kefu1.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ChatMessageActivity chat = openChat();
		// Kept so the connection made after the reconnect can be told apart from this one.
		XMPPConnection dropped = XmppUtils.getInstance().getConnection();
		// the same account and resource logging in elsewhere makes the server drop the app's session
		XMPPConnection other = connect();
		other.login(USER, "123456", "wsc");
		// Recorded before anything else can fail, so tearDown disconnects it.
		agents.add(other);
		until(5000, () -> !dropped.isConnected());
		other.disconnect();
		// After the other session leaves, the app has 25 s to notice and log in again. It must do
		// so on a new connection object.
		until(25000, () -> XmppUtils.getInstance().isLogin());
		assertNotEquals(dropped, XmppUtils.getInstance().getConnection());
		send(chat, "还在吗");
		// The message reaches the agent through the new connection.
		assertEquals("还在吗", new JSONObject(((Message) got.nextResult(10000)).getBody()).getString("msgContent"));
	}

	/** The album's media provider: answers the picked picture's file path. */
	public static class Album extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider itself. It must be set before
		 * setupContentProvider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The caller must ask for exactly one column, because addRow throws when the array
			// length differs from the projection's.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Only query is used; the other methods answer nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Like AppTest.until but with the caller's limit and 100 ms rounds.
	 */
	private static void until(long ms, BooleanSupplier ok) {
		long end = System.currentTimeMillis() + ms;
		while (!ok.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			settle(100);
		}
	}

	private static Object nextResult(PacketCollector c) {
		long end = System.currentTimeMillis() + 15000;
		Object p;
		// pollResult never blocks, so the looper settles between polls. After 15 s a null result
		// fails the assertion.
		while ((p = c.pollResult()) == null && System.currentTimeMillis() < end) {
			settle(100);
		}
		assertNotNull(p);
		return p;
	}

	private static XMPPConnection connect() throws Exception {
		// Local server on port 5222, service name zzidc, no TLS. Reconnection is off so a dropped
		// agent stays dropped.
		ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", 5222, "zzidc");
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		c.setReconnectionAllowed(false);
		XMPPConnection x = new XMPPConnection(c);
		x.connect();
		return x;
	}

	/** An agent logged in with its password of data.json. */
	private XMPPConnection agent(String jid) throws Exception {
		XMPPConnection x = connect();
		// The password is the jid plus -pass, and the resource is desk.
		x.login(jid, jid + "-pass", "desk");
		agents.add(x);
		return x;
	}

	private static void reply(XMPPConnection agent, String content, int type) throws Exception {
		// The body mirrors the app's outgoing format, with the type argument as msgType: 0 for
		// text, 1 for an image path.
		Message m = new Message(USER + "@zzidc", Message.Type.chat);
		m.setBody(new JSONObject().put("msgContent", content).put("type", 0).put("sayName", "客服小张")
				.put("sayPic", "").put("sayJid", "kefu1").put("msgType", type).toString());
		agent.sendPacket(m);
	}

	/** Signs the test's user up at the replacement server (an existing account is kept). */
	private static void register() throws Exception {
		// With output enabled the request is a POST of the form fields below.
		HttpURLConnection c = (HttpURLConnection) new URL(ClinicServer.shared().baseUrl() + "/iface/user/register.shtml")
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("account=" + USER + "&password=abc123&username=tester").getBytes("UTF-8"));
		// Reading the reply sends the request and waits for it. getInputStream throws on an HTTP
		// error status, failing the test.
		c.getInputStream().close();
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void login(Activity login) {
		((EditText) login.findViewById(R.id.account)).setText(USER);
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.login).performClick();
		// Login counts as done only when the app's XMPP session reports logged in, within 15 s.
		until(15000, () -> XmppUtils.getInstance().isLogin());
	}

	/** Main tab 2, the agents' list once it has come. */
	private ListView agentList() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		screens.add(main);
		// The second radio button shows the tab whose local activity id is 2. Its list is filled
		// asynchronously, so the adapter is awaited.
		main.get().findViewById(R.id.radio_button2).performClick();
		ListView list = (ListView) main.get().getLocalActivityManager().getActivity("2").findViewById(R.id.listView1);
		until(10000, () -> list.getAdapter() != null);
		return list;
	}

	private static boolean offline(ListView list, int i) {
		// getView without a convertView builds a fresh row, so the icon reflects the adapter's
		// current data.
		ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.imageView1);
		// A row counts as offline when its icon was created from R.drawable.hui.
		return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.hui;
	}

	private static void tap(ListView list, int i) {
		// Passes a fresh row view, with i as both position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Logged in, taps the online kefu1; the chat logs in and starts its services until the listener is on. */
	private ChatMessageActivity openChat() throws Exception {
		register();
		login(Robolectric.buildActivity(LoginActivity.class).setup().get());
		// as after a new start of the app: the user is stored, the chat is not logged in
		XmppUtils.getInstance().closeConn();
		tap(agentList(), 0);
		ActivityController<ChatMessageActivity> screen = Robolectric.buildActivity(ChatMessageActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		screens.add(screen);
		ChatMessageActivity chat = screen.get();
		until(10000, () -> XmppUtils.getInstance().isLogin());
		Intent start;
		// Robolectric only queues service starts, so each queued intent is built and started here.
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service(start);
		}
		// Waits until the stored flag under CheckConnectService's tag reads "1". The extra settle
		// lets posts still pending run.
		until(10000, () -> "1".equals(Tool.getStringShared(chat, CheckConnectService.checkConnectService_tag)));
		settle(500);
		return chat;
	}

	/** Creates and starts a service the app started, each class once (XmppService starts CheckConnectService). */
	@SuppressWarnings("unchecked")
	private void service(Intent intent) throws Exception {
		// A class already built is skipped, so a repeated start never creates a second instance.
		for (ServiceController<?> s : services) {
			if (s.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				return;
			}
		}
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		// Uses flags 0 and start id 1. Services this one starts in turn are built by the recursion
		// below.
		services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
		Intent more;
		while ((more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service(more);
		}
	}

	private static void send(ChatMessageActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message_edt)).setText(text);
		chat.findViewById(R.id.send_iv).performClick();
		// Lets the send run briefly on the looper before the caller checks.
		settle(200);
	}

	/** The shown chat row view with that id, or null. */
	private static View row(ChatMessageActivity chat, int id) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			// A match counts only when its parent is visible, so a hidden layout holding the same
			// id is skipped.
			if (v != null && ((View) v.getParent()).getVisibility() == View.VISIBLE) {
				return v;
			}
		}
		return null;
	}

	private static void assertPhoto(Activity photo) {
		assertTrue(photo instanceof ViewPagePhoto);
		ViewGroup pager = (ViewGroup) photo.findViewById(R.id.viewPager);
		// Lets the pager fill its first page before its bitmap is checked.
		settle(200);
		// Fails with a ClassCastException if the first page's drawable is not a BitmapDrawable.
		assertNotNull(((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap());
	}
}
