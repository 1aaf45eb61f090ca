/*
 * Fetches the whole body of a URL into memory and turns it into a Bitmap or a String, returning
 * null or the method's initial string instead of throwing when the load fails. Each loader wraps
 * the input in a BufferedInputStream, pumps it through copy into a BufferedOutputStream over a
 * ByteArrayOutputStream, flushes that wrapper, then decodes the collected bytes. Both streams are
 * closed in finally through closeStream. loadStringAsPC follows the same path over an
 * HttpURLConnection that sends a fixed desktop User-Agent header.
 */
package com.taldavel.ring.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络库辅助类
 */
public class NetUtils {
	// 读取缓存的缓冲区大小字节
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	
	/**
	 * 下载图片
	 * @param url 图片路径
	 * @return 如果成功，则返回Bitmap对象，否则null
	 */
	public static Bitmap loadBitmap(String url)
	{
		// Declared before try so finally can close whichever streams were opened; either can still
		// be null if opening the URL throws.
		InputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			// Without this flush, up to IO_BUFFER_SIZE trailing bytes could stay inside the
			// BufferedOutputStream and be missing from toByteArray below.
			out.flush();

			final byte[] data = dataStream.toByteArray();
			// decodeByteArray returns null when the bytes are not a decodable image, so callers
			// get null both for network failure and for bad data.
			final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			return bitmap;
		} catch (IOException e) {
			return null;
		} finally {
			closeStream(in);
			closeStream(out);
		}
	}
	/**
	 * Load all the textual contents from a URL
	 */
	public static String loadString(String url)
	{
		// Returned unchanged when an IOException occurs, so callers get this initial value instead
		// of an exception.
		String result = "";
		InputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			out.flush();

			final byte[] data = dataStream.toByteArray();
			result = new String(data);
			
			return result;
		} catch (IOException e) {
			return result;
		} finally {
			closeStream(in);
			closeStream(out);
		}
	}
	
	/**
	 * 以桌面浏览器的User-Agent读取URL的文本内容
	 */
	public static String loadStringAsPC(String url)
	{
		String retval = "";
		InputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			URL reqURL = new URL(url);
			HttpURLConnection urlConn = (HttpURLConnection) reqURL.openConnection();
		    String user_agent = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)";
		    
			urlConn.setRequestProperty("User-Agent", user_agent);
			urlConn.setDoInput(true);
			
			in = new BufferedInputStream(urlConn.getInputStream(), IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			out.flush();

			final byte[] data = dataStream.toByteArray();
			retval = new String(data);
			
			return retval;
		} catch (Exception e) {
			return retval;
		} finally {
			closeStream(in);
			closeStream(out);
		}
	}
	
	/**
	 * Tolerates null and drops close failures, so a failing close in a finally block cannot turn a
	 * finished load into a thrown exception.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Loops until read returns -1 and writes only the count actually read each time; empty input
	 * writes nothing. Neither stream is flushed or closed here, so the caller must flush before
	 * using the output.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
}
