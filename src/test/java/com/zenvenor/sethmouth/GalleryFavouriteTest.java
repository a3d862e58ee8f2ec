/*
 * Drives the gallery, video and favourites screens end to end under Robolectric against the server
 * behind Constants.URL. Screens are opened with an "id" extra or reached by tapping a view, and
 * ready holds each one back until its requested content has arrived. Favourite tests first store a
 * user with logIn, then click the fav icon, check the toast, and reopen the detail to see the
 * state come back from the server. The gesture helpers build raw MotionEvents and dispatch them to
 * the pager, so its own touch handling decides between paging, zooming and panning. shown picks
 * the page on screen, and dx reads that page's matrix.
 */
package com.zenvenor.sethmouth;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.sethmouth.activity.FavListActivity;
import com.zenvenor.sethmouth.activity.LoginActivity;
import com.zenvenor.sethmouth.activity.NaturalTeethDetailActivity;
import com.zenvenor.sethmouth.activity.NewsInformationDetailActivity;
import com.zenvenor.sethmouth.activity.SettingActivity;
import com.zenvenor.sethmouth.activity.VideoPlayActivity;
import com.zenvenor.sethmouth.activity.ViewPagePhotoActivity;
import com.zenvenor.sethmouth.activity.ViewPagePhotoActivity2;
import com.zenvenor.sethmouth.data.Atlas;
import com.zenvenor.sethmouth.data.NewsDetail;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.util.Constants;
import com.zenvenor.sethmouth.util.DownloadImage;
import com.zenvenor.sethmouth.util.DownloadImageMode;
import com.zenvenor.sethmouth.util.ImageFileCache;
import com.zenvenor.sethmouth.util.ImageMemoryCache;
import com.zenvenor.sethmouth.util.ImageViewTouch;
import com.zenvenor.sethmouth.util.Tool;
import com.zenvenor.sethmouth.util.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The two galleries (paging, zoom, pan, favourite, share), the video player, the favourites list and the image loader with its caches. */
public class GalleryFavouriteTest extends AppTest {

	/** Stores the user as LoginActivity does; favourites are kept on the server under this id. */
	private static void logIn(int id) {
		RegisterData user = new RegisterData();
		user.setId(id);
		// The account is derived from the id, so 8101 gives "1398101", and each test's user stays
		// distinct.
		user.setAccount("139" + id);
		// The record is written to the app's own database helper, so screens that check for a
		// logged-in user find it there.
		SethmouthDBHelper.getInstance(RuntimeEnvironment.getApplication()).insertUserInfo(user);
	}

	/** Lets the app work until done holds (at most 10 s). */

	/** a once what it asked the server for has arrived: a gallery's images, a detail's content. */
	private static Activity ready(final Activity a) {
		// Both views are looked up once, before waiting. The pager is only cast when the screen is
		// a ViewPagePhotoActivity2, whose content is counted as its pager's children. Any other
		// screen counts as ready when it has no title view or the title has text. A screen that
		// finishes, such as an empty gallery, also ends the wait.
		final View pager = a.findViewById(R.id.viewPager), title = a.findViewById(R.id.title_textView);
		until(() -> a.isFinishing() || (a instanceof ViewPagePhotoActivity2 ? ((ViewGroup) pager).getChildCount() > 0
				: title == null || ((TextView) title).length() > 0));
		return a;
	}

	private static Activity open(Class<? extends Activity> cls, int id) {
		// setup runs the activity through create, start and resume, and then ready waits for its
		// content.
		return ready(Robolectric.buildActivity(cls, new Intent().putExtra("id", id)).setup().get());
	}

	/** Taps a view and gives the screen it opens. */
	private static Activity tap(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		// The click starts another activity. The screen given by next is then waited on exactly as
		// an opened one would be.
		return ready(next());
	}

	private static boolean faved(Activity a) {
		ImageView icon = (ImageView) a.findViewById(R.id.fav_icon);
		// The favourite state is read from the resource the icon was created from: only
		// R.drawable.faved counts as favourited, and any other image counts as not.
		return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.faved;
	}

	private static void clickFav(Activity a, String toast) {
		// The reset comes first so that the toast count and the latest text belong to this click
		// alone. The toast only arrives once the server has answered, hence the wait.
		ShadowToast.reset();
		a.findViewById(R.id.fav_icon).performClick();
		until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** A touch event with one pointer per (x, y) pair. */
	private static MotionEvent touch(long t, int action, float... xy) {
		// The values are read as x, y pairs, and an odd trailing value is ignored. For example,
		// (60, 100, 260, 300) gives n = 2, with pointer 0 at (60, 100) and pointer 1 at (260,
		// 300).
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			// Ids equal the indices, so an action such as ACTION_POINTER_DOWN | (1 << 8) names
			// pointer 1 through the action's pointer-index bits.
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			pc[i].pressure = 1;
		}
		// Every event shares down time 0, and t alone orders them. The touchscreen source and
		// finger tool type make the views treat the event as a finger touch.
		return MotionEvent.obtain(0, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private static void send(View v, MotionEvent... events) {
		for (MotionEvent e : events) {
			// The events go through dispatchTouchEvent on the pager rather than to one child, so
			// interception between the pager and its pages happens as it would on a device.
			v.dispatchTouchEvent(e);
		}
	}

	/** A finger drawn from right to left across the pager: the next page. */
	private static void swipe(View pager) {
		// The finger travels 280 px leftwards in 80 ms, which the pager must read as a swipe to
		// the following page.
		send(pager, touch(0, ACTION_DOWN, 300, 200), touch(20, ACTION_MOVE, 250, 200), touch(40, ACTION_MOVE, 150, 200),
				touch(60, ACTION_MOVE, 50, 200), touch(80, ACTION_UP, 20, 200));
	}

	/** Shares through the first platform of the share panel and gives what was shared. */
	private static String share(Activity a) {
		// The share panel opens as an alert dialog. The log is cleared only after it opens, so the
		// last ShareSDK entry comes from clicking item 0. If nothing is logged, get(-1) throws.
		a.findViewById(R.id.top_right_img).performClick();
		ShadowLog.reset();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
		return logs.get(logs.size() - 1).msg;
	}

	private static ImageViewTouch shown(Activity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		// The page on screen is the one whose left edge equals the pager's scroll offset. Every
		// child is cast to ImageViewTouch, and null comes back when no page is aligned.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageViewTouch iv = (ImageViewTouch) pager.getChildAt(i);
			if (iv.getLeft() == pager.getScrollX()) {
				return iv;
			}
		}
		return null;
	}

	private static float dx(ImageViewTouch iv) {
		float[] v = new float[9];
		iv.getImageViewMatrix().getValues(v);
		// MTRANS_X is the horizontal translation of the 3x3 image matrix, so a drag shifts it by
		// the distance the finger moved.
		return v[Matrix.MTRANS_X];
	}

	@Test
	public void relatedImagesOpenGalleryThatPagesZoomsPansAndSharesShownImage() {
		// Detail 206 has related images, and tapping the first one opens the server-loaded gallery
		// rather than the local-file one.
		Activity detail = open(NaturalTeethDetailActivity.class, 206);
		Activity gallery = tap(detail, R.id.relation_img_img1);
		assertTrue(gallery instanceof ViewPagePhotoActivity2);
		View root = gallery.getWindow().getDecorView();
		assertTrue(texts(root).toString(), texts(root).contains("1/3") && texts(root).contains("第1张"));
		View pager = gallery.findViewById(R.id.viewPager);
		final ImageViewTouch image = shown(gallery);
		// The shown page is captured before the gestures; later asserts read its scale and matrix
		// directly.
		until(() -> image.mBitmapDisplayed.getBitmap().getWidth() == 160); // the server's picture, not the placeholder

		// double tap: zoom in at the tap, again: back to fit
		send(pager, touch(1000, ACTION_DOWN, 100, 100), touch(1050, ACTION_UP, 100, 100),
				touch(1150, ACTION_DOWN, 100, 100), touch(1200, ACTION_UP, 100, 100));
		// Two taps at the same point 150 ms apart make a double tap, which zooms to mMaxZoom. The
		// second pair of taps brings the scale back to 1.
		assertEquals(image.mMaxZoom, image.getScale(), 0.01f);
		send(pager, touch(2000, ACTION_DOWN, 100, 100), touch(2050, ACTION_UP, 100, 100),
				touch(2150, ACTION_DOWN, 100, 100), touch(2200, ACTION_UP, 100, 100));
		assertEquals(1f, image.getScale(), 0.01f);

		// pinch: two fingers spreading apart; the zoom follows them from the moment the pinch is seen
		send(pager, touch(3000, ACTION_DOWN, 60, 100), touch(3010, ACTION_POINTER_DOWN | (1 << 8), 60, 100, 260, 300),
				touch(3020, ACTION_MOVE, 40, 80, 280, 320), touch(3030, ACTION_MOVE, 0, 40, 320, 360),
				touch(3040, ACTION_POINTER_UP | (1 << 8), 0, 40, 320, 360), touch(3050, ACTION_UP, 0, 40));
		// Idling 400 ms lets any scale still being applied finish before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The span between the fingers grows from 240√2 at the first move to 320√2 at the last.
		// The scale is measured from that first move, so it is 320 / 240 ≈ 1.33. It is not
		// measured from the pointer-down span of 200√2.
		assertEquals(320f / 240, image.getScale(), 0.05f);

		// drag: the zoomed image follows the finger
		float before = dx(image);
		send(pager, touch(4000, ACTION_DOWN, 160, 200), touch(4020, ACTION_MOVE, 140, 200), touch(4040, ACTION_MOVE, 120, 200),
				touch(4060, ACTION_UP, 120, 200));
		// The finger moved from x = 160 to x = 120, so the zoomed image's translation must drop by
		// 40, within 1 px.
		assertEquals(before - 40, dx(image), 1f);

		// back to fit, then a swipe turns to the second image, whose caption and counter show
		image.zoomTo(1f);
		// Zooming back to 1 first matters: at fit the horizontal swipe turns the page instead of
		// panning the image.
		swipe(pager);
		assertTrue(texts(root).toString(), texts(root).contains("2/3") && texts(root).contains("第2张"));
		String shared = share(gallery);
		// The share carries the URL of the image now shown (the _2 picture), not the first one
		// that opened the gallery.
		assertTrue(shared, shared.contains("imageUrl=" + Constants.URL + "/images/museum/207_2.jpg"));

		// paged to the last and back to the first: only the pages beside the shown one stay in the pager
		((ViewPager) pager).setCurrentItem(2, false);
		((ViewPager) pager).setCurrentItem(0, false);
		// With smoothScroll false the jumps are immediate. Back on page 0, only pages 0 and 1
		// remain as children.
		assertEquals(2, ((ViewPager) pager).getChildCount());
	}

	@Test
	public void atlasOfLocalFilesShowsTheFilesAndPagesAwayFromThem() throws IOException {
		NewsDetail detail = new NewsDetail();
		// Three PNGs, 60, 70 and 80 px wide and 40 px high, are written to the cache directory,
		// and each one is listed by path in the detail's atlas vector.
		for (int w = 60; w <= 80; w += 10) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), w + ".png");
			ImageIO.write(new BufferedImage(w, 40, BufferedImage.TYPE_INT_RGB), "png", f);
			Atlas atlas = new Atlas();
			atlas.setPath(f.getPath());
			detail.getVector().add(atlas);
		}
		// Here the gallery receives the list itself in the intent and no id, so its pages come
		// from the local files.
		Activity gallery = Robolectric.buildActivity(ViewPagePhotoActivity.class, new Intent().putExtra("tag", "2")
				.putExtra("list", detail).putExtra("bizId", 1).putExtra("source", "02")).setup().get();
		// The first page shows the 60 px file at its own width.
		assertEquals(60, shown(gallery).mBitmapDisplayed.getBitmap().getWidth());
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewPager);
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(0, false);
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void imageViewGivenANewUrlGetsOnlyThatUrlsImage() {
		// Both URLs are loaded into the same ImageView, the second replacing the first. The second
		// points at a path the server does not have.
		String old = Constants.URL + "/images/museum/201_3.jpg?reused", missing = Constants.URL + "/images/none/gone.jpg";
		final List<Bitmap> got = new ArrayList<Bitmap>();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		Tool.getImage(view, old, null);
		Tool.getImage(view, missing, new DownloadImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				got.add(imageBitmap);
			}

			@Override
			public void imageLoaded(Bitmap imageBitmap, DownloadImageMode mode) {
				got.add(imageBitmap);
			}
		});
		// The wait reads a fresh ImageMemoryCache instance, so it relies on that cache being
		// shared. It ends once the old image's download has finished and the callback has run.
		until(() -> new ImageMemoryCache().getBitmapFromCache(old) != null && !got.isEmpty());
		settle(300);
		// After settling, the callback has run exactly once, with null for the missing image. The
		// old URL's bitmap never reached the view's newer request.
		assertEquals(Collections.singletonList((Bitmap) null), got);
	}

	@Test
	public void imageFileCacheOverTenMegabytesLosesItsOldestFiles() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is reported as mounted and given space, so the file cache uses the SD
		// path that the test fills.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		File dir = new File(new ImageFileCache().getSDPath()); // where the app keeps its share icon
		for (int i = 0; i < 3; i++) {
			RandomAccessFile f = new RandomAccessFile(new File(dir, "museum20" + i + ".jpg.seth"), "rw");
			// 6 << 20 is 6 MiB per file, so 18 MiB in all, over the ten-megabyte limit.
			f.setLength(6 << 20);
			f.close();
			// Modification times of 1,000,000, 2,000,000 and 3,000,000 ms make museum200 the
			// oldest and museum202 the newest.
			new File(dir, "museum20" + i + ".jpg.seth").setLastModified(1000000L * (i + 1));
		}
		// Trimming is observed on construction: a new cache alone must remove files.
		new ImageFileCache();
		List<String> left = Arrays.asList(dir.list());
		// Only the newest file is left, because dropping just the oldest would still leave 12 MiB,
		// over the limit.
		assertTrue(left.toString(), left.contains("museum202.jpg.seth") && !left.contains("museum201.jpg.seth")
				&& !left.contains("museum200.jpg.seth"));
	}

	@Test
	public void atlasOfDetailPagesSharesShownImageAndIsFavouritedAsTheItem() {
		logIn(8101);
		// Tapping imageView1 of detail 201 opens the atlas gallery, ViewPagePhotoActivity, rather
		// than the related-images gallery.
		Activity gallery = tap(open(NaturalTeethDetailActivity.class, 201), R.id.imageView1);
		assertTrue(gallery instanceof ViewPagePhotoActivity);
		View root = gallery.getWindow().getDecorView();
		assertTrue(texts(root).toString(), texts(root).contains("1/3") && texts(root).contains("第1张"));
		swipe(gallery.findViewById(R.id.viewPager));
		assertTrue(texts(root).toString(), texts(root).contains("2/3") && texts(root).contains("第2张"));
		String shared = share(gallery);
		assertTrue(shared, shared.contains("imageUrl=" + Constants.URL + "/images/museum/201_2.jpg"));
		// The favourite applies to item 201, not to the page shown, so reopening from the detail
		// must show it.
		clickFav(gallery, "收藏成功");
		assertTrue(faved(gallery));

		// the detail reopened knows its atlas is a favourite and hands that on
		gallery = tap(open(NaturalTeethDetailActivity.class, 201), R.id.imageView1);
		assertTrue(faved(gallery));
		clickFav(gallery, "取消收藏成功");
		// A third opening confirms that the server dropped the favourite, and not just the icon.
		assertFalse(faved(tap(open(NaturalTeethDetailActivity.class, 201), R.id.imageView1)));
	}

	@Test
	public void galleryFavouriteNeedsLoginIsKeptForTheItemAndRemoved() {
		Activity gallery = tap(open(NaturalTeethDetailActivity.class, 211), R.id.relation_img_img2);
		gallery.findViewById(R.id.fav_icon).performClick();
		// With no stored user, the fav icon starts LoginActivity instead of sending a request.
		assertEquals(LoginActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

		logIn(8102);
		gallery = tap(open(NaturalTeethDetailActivity.class, 211), R.id.relation_img_img2);
		// Item 211 and user 8102 appear in no other test, so the gallery starts out unfavourited.
		assertFalse(faved(gallery));
		clickFav(gallery, "收藏成功");
		assertTrue(faved(gallery));
		gallery = tap(open(NaturalTeethDetailActivity.class, 211), R.id.relation_img_img2);
		assertTrue(faved(gallery));
		clickFav(gallery, "取消收藏成功");
		assertFalse(faved(tap(open(NaturalTeethDetailActivity.class, 211), R.id.relation_img_img2)));
	}

	@Test
	public void galleryWithoutImagesSaysSoAndCloses() {
		// bizId 102 has no images on the server, so the gallery shows a toast and finishes itself.
		// The until condition waits for that finish.
		Activity gallery = Robolectric.buildActivity(ViewPagePhotoActivity2.class, new Intent().putExtra("bizId", 102)
				.putExtra("source", "02").putExtra("section", "1").putExtra("title", "无图")).setup().get();
		until(gallery::isFinishing);
		assertEquals("暂无图集", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoOfDetailPlaysWithItsControls() {
		Activity player = tap(open(NewsInformationDetailActivity.class, 103), R.id.play_vedio);
		assertTrue(player instanceof VideoPlayActivity);
		ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.VideoView01));
		// The video URI is built from Constants.URL and the news id 103.
		assertEquals(Constants.URL + "/video/news/103.mp4", video.getVideoURIString());
		// The prepared callback is fired by hand, and the player answers it by starting playback.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.findViewById(R.id.PlayButton).performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// When playback completes, the player closes itself.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void favouritesListShowsANetworkFailure() {
		logIn(8104);
		ProxySelector net = ProxySelector.getDefault();
		// Every connection is sent through an HTTP proxy on local port 1, so the list request
		// fails. The finally block puts the real selector back so later tests can reach the
		// server.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			Activity list = Robolectric.buildActivity(FavListActivity.class).setup().get();
			until(() -> ShadowToast.shownToastCount() > 0);
			// The failure surfaces as the connect_error string in a toast, not as an empty list.
			assertEquals(list.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
		} finally {
			ProxySelector.setDefault(net);
		}
	}

	@Test
	public void favouritesListOpensEachAndDeletesTheChecked() {
		logIn(8103);
		Activity detail = open(NaturalTeethDetailActivity.class, 203);
		// Favouriting the article and then the gallery of its first related image gives the user
		// two rows.
		clickFav(detail, "收藏成功");
		clickFav(tap(detail, R.id.relation_img_img1), "收藏成功");

		// The list is reached the way a user reaches it, through the fav entry of the settings
		// screen.
		Activity list = tap(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.fav);
		assertTrue(list instanceof FavListActivity);
		final ListView rows = (ListView) list.findViewById(R.id.listView1);
		until(() -> rows.getCount() == 2);
		// populateItems makes the ListView create its row views so their texts can be read.
		shadowOf(rows).populateItems();
		assertTrue(texts(rows).containsAll(Arrays.asList("远古人类的牙齿", "哺乳动物的牙齿分化")));

		// newest first: the gallery, then the article, each in its own screen
		shadowOf(rows).performItemClick(0);
		Activity gallery = ready(next());
		assertEquals(ViewPagePhotoActivity2.class, gallery.getClass());
		assertTrue(texts(gallery.getWindow().getDecorView()).contains("1/3"));
		assertTrue(faved(gallery));
		shadowOf(rows).performItemClick(1);
		Activity article = ready(next());
		assertEquals(NaturalTeethDetailActivity.class, article.getClass());
		assertTrue(faved(article));

		// edit mode: tick both, delete
		list.findViewById(R.id.top_right).performClick();
		// Rows are populated again after edit mode is entered, so each row's ischeck box exists to
		// be clicked.
		shadowOf(rows).populateItems();
		for (int i = 0; i < 2; i++) {
			rows.getChildAt(i).findViewById(R.id.ischeck).performClick();
		}
		list.findViewById(R.id.delect).performClick();
		// Deletion is asynchronous, so the test waits for the list to empty. It then checks that
		// the header button's label is back and that the article is no longer favourited on the
		// server.
		until(() -> rows.getCount() == 0);
		assertEquals("编辑", ((TextView) list.findViewById(R.id.top_right)).getText().toString());
		assertFalse(faved(open(NaturalTeethDetailActivity.class, 203)));
	}
}
