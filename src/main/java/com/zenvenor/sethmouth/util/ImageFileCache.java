/*
 * Keeps downloaded bitmaps as PNG files on external storage. Each file is named from the url's
 * last two path segments plus a suffix. Reads refresh a file's modification time. The constructor
 * trims the folder once, oldest files first, when the cache is over 10 MB or free space is under
 * 10 MB.
 */
package com.zenvenor.sethmouth.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache {
	private static final int CACHE_SIZE = 10;
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	private static final String WHOLESALE_CONV = ".seth";
	private int MB = 1024 * 1024;
	private static final String CACHDIR = "sethmouth/imagecache";

	public ImageFileCache() {
		removeCache(getDirectory());
	}

	/**
	 * 是否达到最大缓存和 sd 剩余空间
	 */
	private boolean removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}
		if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			return false;
		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(WHOLESALE_CONV)) {
				dirSize += files[i].length();
			}
		}
		// The size counts only suffixed files, but removeFactor counts all entries: with 25 files
		// it is (int)(0.4 * 25 + 1) = 11, and only the suffixed ones among the 11 oldest are
		// deleted.
		if (dirSize > MB * CACHE_SIZE || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			int removeFactor = (int) ((0.4 * files.length) + 1);
			Arrays.sort(files, new FileLastModifSort());
			for (int i = 0; i < removeFactor; i++) {
				if (files[i].getName().contains(WHOLESALE_CONV)) {
					files[i].delete();
				}
			}
		}
		if (freeSpaceOnSd() <= CACHE_SIZE) {
			return false;
		}
		return true;
	}

	/**
	 * 根据 url 从文件缓存获取图片
	 */
	public Bitmap getImage(final String url) {
		final String path = getDirectory() + "/" + convertUrlToFileName(url) + WHOLESALE_CONV;
		File file = new File(path);
		if (file.exists()) {
			try {
				Bitmap bmp = BitmapFactory.decodeFile(path);
				// An undecodable file is deleted, so the next request falls through to the
				// network.
				if (bmp == null) {
					file.delete();
				} else {
					// Refreshing the timestamp keeps recently read images out of the oldest group
					// that removeCache deletes.
					updateFileTime(path);
					return bmp;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取缓存目录
	 * 
	 * @return
	 */
	private String getDirectory() {
		return getSDPath();
	}

	/**
	 * 保存图片
	 */
	public void saveImage(String url, Bitmap bitmap) {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				String fileDirectory = getSDPath();
				File dir = new File(fileDirectory);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String fileName = convertUrlToFileName(url) + WHOLESALE_CONV;
				File file = new File(fileDirectory + "/" + fileName);
				// An existing file is never overwritten; deleteImage must run first for an image
				// to be replaced.
				if (!file.exists()) {
					try {
						file.createNewFile();
						OutputStream outStream = new FileOutputStream(file);
						// PNG is lossless, so the quality argument of 100 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						outStream.flush();
						outStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSDPath() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		// Joining the parent and the name rebuilds the external storage path itself.
		String path = sdcardDir.getParent() + "/" + sdcardDir.getName();
		return path + "/" + CACHDIR;
	}

	private String convertUrlToFileName(String url) {
		String[] strs = url.split("/");
		return strs[strs.length - 2] + strs[strs.length - 1];
	}

	/**
	 * 修改文件的最后修改时间
	 * 
	 * @param path
	 */
	public void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	public void saveBmpToSd(Bitmap bm, String url) {
		if (bm == null) {
			return;
		}
		// The save is skipped when less than 10 MB is free, as measured by freeSpaceOnSd.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd())
			return;
		saveImage(url, bm);
	}

	/**
	 * 计算 sdcard 上的剩余空间
	 * 
	 */

	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available bytes divided by MB, then truncated: 2,000,000 blocks of 4096 bytes give
		// 7812.5, returned as 7812.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 删除文件
	 * 
	 * @param url
	 * @return
	 */
	public boolean deleteImage(String url) {
		boolean result = false;
		String path = getDirectory() + "/" + convertUrlToFileName(url) + WHOLESALE_CONV;
		File file = new File(path);
		if (file.exists())
			result = file.delete();
		return result;
	}

	private class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			// Sorts ascending by modification time, so the oldest files come first.
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
