/*
 * Caches bitmaps by URL in two tiers: an access-ordered hard map capped at 40 entries, and a
 * static soft-reference map shared by every instance. Lookups try the hard map first, then the
 * soft map, and move a live soft hit back into the hard map; entries evicted from the hard map go
 * into the soft map. The hard map is locked on itself, and the soft map is a concurrent map.
 */
package com.zenvenor.sethmouth.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片内存缓存类（硬引用 + 软引用）
 */
public class ImageMemoryCache {
	// 硬引用缓存容量 
	private static final int HARD_CACHE_CAPACITY = 40;
	// 软引用缓存
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			20);

	@SuppressWarnings("serial")
	private HashMap<String, Bitmap> hashMap = new LinkedHashMap<String, Bitmap>(
			20, 0.75f, true) {
		// This runs after each put; with access order on, eldest is the least recently used entry,
		// so the 41st entry pushes it into the soft map before it is dropped.
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				/**当HashMap大小超过硬引用的最大个数时，使用软引用
				 * HashMap该方法的默认实现，当当前对象的put方法执行后该方法返回true 时，
				 * HashMap会自动将近期最少使用的节点删除
				 * */
				mSoftBitmapCache.put(eldest.getKey(),
						new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};

	/**
	 * 从缓存中获取图片
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		// 先从硬引用缓存中获取
		if (hashMap != null && hashMap.size() > 0) {
			synchronized (hashMap) {
				// 若该已经缓存过，则直接从缓存中取出该对象
				try {
					bitmap = hashMap.get(url);
					if (bitmap != null) {
						// 将获取的图片移到LinkedHashMap中最近使用的位置
						hashMap.remove(url);
						hashMap.put(url, bitmap);
						return bitmap;
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

		}

		// 若硬引用缓存中找不到，到软引用缓存中找
		if (mSoftBitmapCache != null && !TextUtils.isEmpty(url)) {
			SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
			if (bitmapReference != null) {
				try {
					bitmap = bitmapReference.get();
					// A null referent means the collector cleared the bitmap, and the else branch
					// then drops the stale key.
					if (bitmap != null) {
						// 将获取的图片放回硬引用缓存
						synchronized (hashMap) {
							// This put can itself evict another entry into the soft map.
							hashMap.put(url, bitmap);
						}
						mSoftBitmapCache.remove(url);
						mSoftBitmapCache.put(url, new SoftReference<Bitmap>(
								bitmap));
						return bitmap;
					} else
						mSoftBitmapCache.remove(url);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 将图片增加到缓存中
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (hashMap) {
				hashMap.put(url, bitmap);
				mSoftBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
	}

	/** 删除缓存中指定的图片 */
	public void deleteBitmapFromCache(String url) {
		synchronized (hashMap) {
			if (hashMap.containsKey(url))
				hashMap.remove(url);
		}
		if (mSoftBitmapCache.containsKey(url))
			mSoftBitmapCache.remove(url);

	}
}
