/*
 * Builds the folder paths for the text and image caches on external storage and names each cache
 * file by hashing its URL. As the tests show, a text entry's path is get_CacheDir() +
 * calcHash(url) + ".tc".
 */
package com.taldavel.ring.data;

import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where FileCacheMan keeps its cache files, apart from the downloaded ringtones.
 */
public class Constants {
	/**
	 * Both cache folders sit under a hidden ".ringcache" folder. Each path ends in '/', so callers
	 * can append a file name directly.
	 */
	private static final String CACHE_DIR = "/.ringcache/text/";
	private static final String IMAGE_CACHE_DIR = "/.ringcache/image/";

	public static String get_CacheDir() {
		return makeDir(CACHE_DIR);
	}

	public static String get_ImageCacheDir() {
		return makeDir(IMAGE_CACHE_DIR);
	}

	// Names a URL's cache file: the MD5 of the URL in hex.
	public static String calcHash(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// "%032x" pads with leading zeros, so every name is exactly 32 hex digits, even when
			// the digest begins with zero bytes. Signum 1 keeps the number non-negative.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}

	// The folder exists when the cache uses it.
	private static String makeDir(String dir) {
		String path = Environment.getExternalStorageDirectory().getPath() + dir;
		// The result of mkdirs is ignored, and the path is returned even if the folder could not
		// be made.
		new File(path).mkdirs();
		return path;
	}
}
