/*
 * Loads bitmaps into views asynchronously, in two phases. addTask tags a view with its url, or
 * with a DownloadImageMode carrying a callback, and serves a memory-cache hit at once; otherwise
 * it queues the view in taskMap, and doTask later submits every queued view to a thread pool. Each
 * pool task reads the file cache, then downloads over HTTP, and posts the result to a TaskHandler.
 * The view's tag is the shared state that ties a result to the latest request for that view.
 */
package com.zenvenor.sethmouth.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadImage {
	private Map<String, View> taskMap;// 下载线程的集合
	private ExecutorService executorService;// 线程池
	private ImageMemoryCache imageMemoryCache;// 内存缓存
	private ImageFileCache imageFileCache;// sdcard 缓存
	private DownloadImageMode downloadImageMode;
	private int POOL_SIZE = 5;
	public DownloadImage() {
		int cpuNums = Runtime.getRuntime().availableProcessors();
        // The pool size scales with the core count: on 4 cores this is 5 * 4 = 20 threads.
        executorService = Executors.newFixedThreadPool(POOL_SIZE *  cpuNums);
		imageMemoryCache = new ImageMemoryCache();
		imageFileCache = new ImageFileCache();
		downloadImageMode = new DownloadImageMode();
		taskMap = new HashMap<String, View>();
	}

	// 添加下载任务
	public void addTask(String imgUrl, ImageView imageView) {
		addTask(imgUrl, imageView, null);
	}

	public void addTask(String imgUrl, View view, ImageCallback callback) {
		if (view == null || TextUtils.isEmpty(imgUrl)) return;

		if (callback != null) {
			// A fresh mode per call gives each view's tag its own url and callback; the field
			// keeps only the latest one, which the cache-hit branch below passes on.
			downloadImageMode = new DownloadImageMode();
			downloadImageMode.setCallback(callback);
			downloadImageMode.setImageUrl(imgUrl);
			view.setTag(downloadImageMode);
		} else {
			view.setTag(imgUrl);
		}
		// 获得内存中图片的bitmap
		Bitmap bitmap = imageMemoryCache.getBitmapFromCache(imgUrl);
		// 图片内存中已经存在
		if (bitmap != null) {
			if (callback != null)
				callback.imageLoaded(bitmap, downloadImageMode);
			else if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
			}
		} else {
			if (taskMap != null) {
				synchronized (taskMap) {
					// Keyed by the view's hash code, so a view queued again is not added twice;
					// its tag was already overwritten above, so doTask loads only its latest url.
					String mapKey = Integer.toString(view.hashCode());
					if (!taskMap.containsKey(mapKey)) {
						taskMap.put(mapKey, view);
					}
				}
			}
		}
	}

	// 开启异步线程去下载图片
	public void doTask(int maxWidth, int maxHeight) {
		if (taskMap != null) {
			synchronized (taskMap) {
				// Entries leave taskMap only when TaskHandler receives a result, so calling doTask
				// again before then submits the still-pending views a second time.
				Collection<View> views = taskMap.values();
				for (View view : views) {
					if (view != null) {
						Object object = view.getTag();
						String sTag = null;
						if (object instanceof DownloadImageMode)
							sTag = ((DownloadImageMode) object).getImageUrl();
						else
							sTag = (String) object;
						if (!TextUtils.isEmpty(sTag))
							loadImage(sTag, view, maxWidth, maxHeight);
					}
				}
			}
		}
	}

	// 开启线程去加载图片。
	private void loadImage(String url, View view, int maxWidth, int maxHeight) {
		try {
			// TaskHandler is built inside this call with Handler's no-argument constructor, so it
			// binds to the Looper of the thread calling doTask. On a thread without a Looper that
			// constructor throws, and the catch drops the load silently.
			loadImage(url, view, null, maxWidth, maxHeight);
		} catch (Exception | OutOfMemoryError ex) {}
	}

	private void loadImage(String url, View view, ImageCallback callback,int maxWidth, int maxHeight) {
		try {
			executorService.submit(new TaskWithResult(new TaskHandler(url,view, callback), url, maxWidth, maxHeight));
		} catch (Exception | OutOfMemoryError ex) {}
	}

	private Bitmap getBitmap(String url, int maxWidth, int maxHeight) {
		if (url.length() == 0) {
			url = "http://img.imagehost.example/Images/default.jpg";
		}
		boolean isTag = false;
		Bitmap bitmap = null;
		try {
			// 文件缓存中获取
			if (isTag == false) {
				// Runs on a pool thread: disk first, network second. A network result is written
				// to both caches. Any exception or OutOfMemoryError yields null, or the bitmap
				// already fetched if a later cache step threw.
				bitmap = imageFileCache.getImage(url);
				if (bitmap == null) {
					// 从网络获取图片
					bitmap = ImageGetForHttp.downloadBitmap(url);
					if (bitmap != null) {
						imageMemoryCache.addBitmapToCache(url, bitmap);
						imageFileCache.saveBmpToSd(bitmap, url);
					}
				} else {
					// 添加到内存缓存
					imageMemoryCache.addBitmapToCache(url, bitmap);
				}
			}
		} catch (Exception | OutOfMemoryError ex) {}
		return bitmap;

	}

	// 回调接口
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);

		public void imageLoaded(Bitmap imageBitmap, DownloadImageMode mode);
	}

	/**
	 * 回调handler
	 * 
	 */
	private class TaskHandler extends Handler {
		private View view;
		private String url;
		private ImageCallback callback;

		public TaskHandler(String url, View view, ImageCallback imageCallback) {
			this.url = url;
			this.view = view;
			this.callback = imageCallback;
		}

		@Override
		public void handleMessage(Message msg) {
			Object object = view.getTag();
			if (object instanceof DownloadImageMode) {
				DownloadImageMode mode = (DownloadImageMode) object;
				// Mode tags get the callback even when the bitmap is null, but only for the url the
				// view was last added with; an earlier load of a re-added view is dropped.
				if (url.equals(mode.getImageUrl())) {
					mode.getCallback().imageLoaded((Bitmap) msg.obj, mode);
					if (taskMap != null) {
						taskMap.remove(Integer.toString(view.hashCode()));
					}
				}
			} else if (object instanceof String) {
				if (callback != null) {
					// 加载附加了回调接口
					callback.imageLoaded((Bitmap) msg.obj, url);
				} else {
					// 加载普通加载了ui处理
					if (object.equals(url)) {
						// For string tags, a null bitmap leaves the view's current image
						// unchanged.
						if (msg.obj != null) {
							Bitmap bitmap = (Bitmap) msg.obj;
							if (bitmap != null) {
								if (view instanceof ImageView)
									((ImageView) view).setImageBitmap(bitmap);
							}
						}
					}
				}
				// For string tags the view leaves the queue once any result for it arrives,
				// whether or not the tag still matched.
				if (taskMap != null) {
					taskMap.remove(Integer.toString(view.hashCode()));
				}
			}
		}
	}

	/**
	 * 多线程任务
	 * 
	 */
	private class TaskWithResult implements Callable<String> {
		private String url;
		private Handler handler;
		private int maxWidth, maxHeight;

		public TaskWithResult(Handler handler, String url, int maxWidth,
				int maxHeight) {
			this.url = url;
			this.handler = handler;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
		}

		@Override
		public String call() throws Exception {
			// 获取图片
			Message message = handler.obtainMessage(0, getBitmap(url,maxWidth, maxHeight));
			handler.sendMessage(message);
			return url;
		}
	}

	// 移除相应的内存缓存和文件缓存
	public void deleteImageCache(String imgUrl) {
		// Clears both cache layers; loads already running still store their result in both caches
		// when they finish.
		imageMemoryCache.deleteBitmapFromCache(imgUrl);
		imageFileCache.deleteImage(imgUrl);
	}

}
