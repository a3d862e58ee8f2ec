/*
 * Static helpers shared across the app: preference reads and writes in one private store, file and
 * image utilities, input validators and a background chat login. The image loaders hand every
 * request to one lazily created DownloadImage, optionally with a ViewCallback that transforms the
 * decoded bitmap before it is set on the view. loginXmpp reads the username and password kept
 * through setStringShared and drives the XmppUtils singleton. Most helpers swallow errors and
 * return null, "" or false, so callers must test the result.
 */
package com.zenvenor.sethmouth.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenvenor.sethmouth.service.XmppService;

/**
 * 工具类
 */
public class Tool {

	/**
	 * One preference file for every key, so XmppUtils.sendOnLine reads the same "username" that
	 * loginXmpp uses.
	 */
	private static final String SHARED_NAME = "sethmouth";

	// 所有图片加载共用一个下载器(共用内存缓存), 须在有Looper的线程(主线程)调用
	private static DownloadImage downloadImage;

	// 解析json, 空串或格式不对时返回null
	public static JSONObject parseFromJson(String json) {
		// isEmpty covers null and ""; the trim check also turns whitespace-only input into null
		// before JSONObject would throw.
		if (TextUtils.isEmpty(json) || json.trim().length() == 0) return null;
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return null;
		}
	}

	// 取保存的字符串, 未保存时返回""
	public static String getStringShared(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void setStringShared(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk when this returns.
		sp.edit().putString(key, value).commit();
	}

	// 保存图片(PNG)到 dir/name, 文件夹不存在时创建
	public static void saveBitmap(String dir, Bitmap bitmap, String name) {
		try {
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(dir + "/" + name);
			// PNG is lossless, so the quality 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 应用根目录, 以"/"结尾
	public static String getRootFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/sethmouth/";
	}

	// 压缩图片的存放目录
	public static String getCopyFilePath() {
		return getRootFilePath() + "copy/";
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 当前时间, 可作文件名
	public static String formatDay_now() {
		// Fourteen digits from year down to second, so two calls in the same second give the same
		// name.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static String longToString(long time) {
		// Same pattern as StringToDate, so a value formatted here parses back, losing only the
		// seconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	// 选择的预约时间, 格式同 WheelMain.getTime()
	public static Date StringToDate(String time) {
		try {
			// A text that does not match the pattern, or null, throws inside parse and comes back
			// as null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	// 复制文件, 目标文件夹不存在时创建; rewrite 为 true 时覆盖
	public static void copyfile(File from, File to, boolean rewrite) throws IOException {
		// A missing source or a directory is skipped silently, with no exception.
		if (!from.isFile()) return;
		if (to.exists()) {
			if (!rewrite) return;
			to.delete();
		}
		// Dereferences the parent, so the target path must contain a directory part.
		to.getParentFile().mkdirs();
		writeStream(new FileInputStream(from), to);
	}

	private static void writeStream(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the stream, which stops the loop; the 8 KB buffer
			// bounds memory for any file size.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			// Closes the caller's input stream as well, so callers hand it over and must not reuse
			// it.
			in.close();
			out.close();
		}
	}

	// 压缩图片: 长边不超过800, JPEG质量80, 覆盖原文件
	public static void compressFile(File file) throws IOException {
		String path = file.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the size without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the long side fits, e.g. 3000×2000 gives 3000, 1500, then 750
		// at sample 4, so it decodes at about 750×500; a file that cannot be decoded reports 0 and
		// keeps sample 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > 800) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Undecodable files are left unchanged.
		if (bitmap == null) return;
		// The output is written over the same path after decoding has finished reading it.
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		bitmap.recycle();
	}

	// 下载聊天图片: content 为服务器上的图片路径, 保存到 path
	public static void toFile(String content, String path) throws Exception {
		// content is appended to Constants.URL as is, so it must be a path relative to that base.
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.URL + content).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 throws an IOException carrying the code, before anything
			// is written to path.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			File file = new File(path);
			file.getParentFile().mkdirs();
			writeStream(conn.getInputStream(), file);
		} finally {
			// Runs even when the status check or the write throws.
			conn.disconnect();
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	// 本地图片按宽度等比缩放, 失败时返回null (后两个参数未用)
	public static Drawable getBitmapByWidth(String localPath, int width, int arg2, int arg3) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localPath, options);
			// A file that cannot be decoded reports no width and returns null here.
			if (options.outWidth <= 0) return null;
			// The decoder rounds inSampleSize down to a power of two, e.g. a 1000 px wide image at
			// width 300 asks for 3 and decodes at half size; scaleToWidth then gives the exact
			// width. A width of 0 divides by zero and the catch returns null.
			options.inSampleSize = Math.max(options.outWidth / width, 1);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
			if (bitmap == null) return null;
			return new BitmapDrawable(scaleToWidth(bitmap, width));
		} catch (Exception | OutOfMemoryError e) {
			return null;
		}
	}

	private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		// Integer math keeps the aspect ratio, e.g. 640×480 at width 320 gives 240; max keeps at
		// least one row for very wide images.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	private static void loadImage(ImageView imageView, String url, int width, int height,
			DownloadImage.ImageCallback callback) {
		// Created on first use and kept, so every later request shares its memory cache.
		if (downloadImage == null) {
			downloadImage = new DownloadImage();
		}
		downloadImage.addTask(url, imageView, callback);
		// Width and height are passed through for every request; getImage passes 0 for both.
		downloadImage.doTask(width, height);
	}

	public static void getImage(ImageView imageView, String url, DownloadImage.ImageCallback callback) {
		loadImage(imageView, url, 0, 0, callback);
	}

	public static void getImage(ImageView imageView, String url, int width, int height,
			DownloadImage.ImageCallback callback) {
		loadImage(imageView, url, width, height, callback);
	}

	// 图片按宽度等比缩放后显示
	public static void getImageForWith(final ImageView imageView, String url, final int width,
			DownloadImage.ImageCallback callback) {
		if (callback == null) {
			callback = new ViewCallback(imageView) {
				@Override
				Bitmap convert(Bitmap bitmap) {
					// A width of 0 or less keeps the downloaded bitmap at its own size.
					return width > 0 ? scaleToWidth(bitmap, width) : bitmap;
				}
			};
		}
		loadImage(imageView, url, width, 0, callback);
	}

	// 头像, 裁成圆形显示
	public static void getHeadImage(ImageView imageView, String url, DownloadImage.ImageCallback callback) {
		if (callback == null) {
			callback = new ViewCallback(imageView) {
				@Override
				Bitmap convert(Bitmap bitmap) {
					// The square side is the short edge; the shader has no offset, so the circle
					// covers the top-left square, e.g. the left 480 columns of a 640×480 picture.
					int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
					Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					// CLAMP repeats edge pixels outside the bitmap, which the circle never reaches
					// since it fits inside size×size.
					paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
					new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
					return output;
				}
			};
		}
		loadImage(imageView, url, 0, 0, callback);
	}

	// 下载完成后把转换过的图片设到 view 上
	private static abstract class ViewCallback implements DownloadImage.ImageCallback {
		private ImageView imageView;

		ViewCallback(ImageView imageView) {
			this.imageView = imageView;
		}

		abstract Bitmap convert(Bitmap bitmap);

		/**
		 * Only the DownloadImageMode overload below updates the view; this one does nothing.
		 */
		@Override
		public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
		}

		@Override
		public void imageLoaded(Bitmap imageBitmap, DownloadImageMode mode) {
			// A failed download leaves the view's current image unchanged.
			if (imageBitmap != null) {
				imageView.setImageBitmap(convert(imageBitmap));
			}
		}
	}

	/**
	 * 计算字数: 一个汉字算一个, 两个英文字母或数字算一个
	 */
	public static long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			// Codes 1 to 126 count half, everything else including code 0 counts one; the sum is
			// rounded half up, e.g. "ab" plus one Chinese character gives 2 and "abc" gives 1.5,
			// which rounds to 2.
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	// 手机号
	public static boolean isMobileNO(String mobile) {
		// Eleven digits, a 1 followed by 3 to 9 in the second place; null is rejected instead of
		// throwing.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	// 固定电话, 可带区号
	public static boolean isPhone(String phone) {
		// Optional 3 or 4 digit area code starting with 0 and an optional hyphen, then 7 or 8
		// digits, e.g. 010-12345678 or 12345678.
		return phone != null && phone.matches("^(0\\d{2,3}-?)?\\d{7,8}$");
	}

	public static boolean isEmail(String email) {
		// The domain needs at least one dot, so a@b fails.
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	// 身份证后四位: 三位数字, 最后一位数字或X
	public static boolean isIDnum(String num) {
		// Lowercase x is accepted as well.
		return num != null && num.matches("^\\d{3}[\\dXx]$");
	}

	// 密码: 6-16位字母或数字
	public static boolean isPasword(String password) {
		return password != null && password.matches("^[A-Za-z0-9]{6,16}$");
	}

	// XmppService 是否在运行
	public static boolean isWorked(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by the service's class name in the list of running services.
		for (RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (XmppService.class.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// 用保存的用户名密码在后台线程重新登录聊天服务器并上线
	public static void loginXmpp(Context context) {
		final String username = getStringShared(context, "username");
		final String password = getStringShared(context, "password");
		// Nothing is stored yet, so no thread is started.
		if (username.length() == 0) return;
		new Thread() {
			public void run() {
				try {
					// createConnection closes any earlier connection first, so login always runs
					// on a fresh one.
					XmppUtils.getInstance().createConnection();
					XmppUtils.getInstance().getConnection().login(username, password, "wsc");
					Presence presence = new Presence(Presence.Type.available);
					presence.setFrom(username);
					XmppUtils.getInstance().getConnection().sendPacket(presence);
				} catch (Exception e) {
					// Failures only print; the caller gets no result and can check
					// XmppUtils.isLogin later.
					e.printStackTrace();
				}
			}
		}.start();
	}

	// jid 中 '@' 前的用户名
	public static String getJidToUsername(String jid) {
		int index = jid.indexOf('@');
		// A jid without '@' comes back whole, e.g. li@host gives li.
		return index < 0 ? jid : jid.substring(0, index);
	}
}
