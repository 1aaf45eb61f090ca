/*
 * Keeps a file cache keyed by URL: each entry is a file named from Constants.calcHash of the URL
 * in the text or image cache directory, and counts as missing once its last-modified time is older
 * than the given age. Getters call isExpired first and read only fresh files; putters rewrite the
 * file, which resets its modification time and restarts the expiry clock. Text entries go through
 * TextFileUtils, while images are written as PNG and read back with BitmapFactory.
 */
package com.taldavel.ring.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taldavel.ring.data.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 文件缓存：文本和图片按URL的哈希值存入缓存目录，按修改时间判断过期
 */
public class FileCacheMan {
	/////////////////////////
	// 作为时间常量的辅助
	/////////////////////////
	public static final long ONE_SECOND = 1000;
	/**
	 * All values are milliseconds: 86400000 is 24*60*60*1000, and ONE_MONTH is 30 days, which
	 * needs the L suffix because it exceeds the int range.
	 */
	public static final long ONE_DAY    = 86400000;
	public static final long ONE_WEEK   = 604800000;
	public static final long ONE_MONTH  = 2592000000L;  // 默认常量
		
	/////////////////////////
	// 内部常量
	/////////////////////////
	private static final String IMAGE_CACHE_EXT = ".ic";
	private static final String TEXT_CACHE_EXT = ".tc";
	
	public static String getStringCache(String url, long expire) {
		String fName = Constants.get_CacheDir() + Constants.calcHash(url) + TEXT_CACHE_EXT;
		
		// Returns null both for a stale or missing file and when reading fails; readText returns
		// only the first line of the file.
		return isExpired(fName, expire) ? null : TextFileUtils.readText(fName);
	}
	
	public static void putStringCache(String url, String content) {
		String fName = Constants.get_CacheDir() + Constants.calcHash(url) + TEXT_CACHE_EXT;
		
		// createText makes sure the file exists, then writeText truncates it and writes the new
		// content.
		if (TextFileUtils.createText(fName)) {
			TextFileUtils.writeText(content, fName);
		}
	}
	
	public static Bitmap getImageCache(String url) {
		String fName = Constants.get_ImageCacheDir() + Constants.calcHash(url) + IMAGE_CACHE_EXT;
		
		// Images use a fixed one-month lifetime; decodeFile can still return null for a file that
		// is not a decodable image.
		return isExpired(fName, ONE_MONTH) ? null : BitmapFactory.decodeFile(fName);
	}
	
	public static void putImageCache(String url, Bitmap bmp) {
		String fName = Constants.get_ImageCacheDir() + Constants.calcHash(url) + IMAGE_CACHE_EXT;
		saveImage(fName, bmp);
	}
	
	private static boolean isExpired(String path, long expire) {
		boolean expired = false;
		
		File file = new File(path);
		if (!file.exists()) {  // 不存在 expired为true
			expired = true;
		}
		else {
			long lastModify = file.lastModified();
			// With expire of ONE_DAY, a file written 25 hours ago gives 90000000 >= 86400000 and
			// counts as expired; an expire of 0 makes every existing file expired.
			expired = System.currentTimeMillis() - lastModify >= expire;
		}
		
		return expired;
	}
	
	private static void saveImage(String path, Bitmap bmp) {
		if (bmp != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 100 does not change the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			OutputStream outputStream = null;
		    try {
		        File destFile = new File(path);
		        if (destFile.exists() && destFile.isFile()) {
		            destFile.delete();
		        }
		        outputStream = new FileOutputStream(path);
		        out.writeTo(outputStream);
		    } catch (Exception e) {
		    } finally {
		        if (outputStream != null) {
		            try {
		                outputStream.close();
		            } catch (Exception ex) {}
		        }
		    }
		}
	}
}
