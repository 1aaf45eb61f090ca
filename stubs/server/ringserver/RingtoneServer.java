/*
 * Replacement for the ringtone server that the app's URLs name, which can't be had here
 * (../shared/ringtone-api.md). It reads a catalogue file of tab-separated ringtones and computes
 * every answer from it. The JVM's proxy setting sends the app's requests here with their whole URL,
 * so it answers by path for both hosts.
 *   java stubs/server/ringserver/RingtoneServer.java [port] [catalogue]
 */
package ringserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class RingtoneServer {
	// Catalogue columns, in file order.
	private static final String[] FIELDS = {"key", "title", "artist", "author", "category",
			"rating", "download", "size", "date"};
	private static final int KEY = 0, TITLE = 1, ARTIST = 2, AUTHOR = 3, CATEGORY = 4, SIZE = 7;
	private static final String MP3_HOST = "http://s.ringtones.example";

	private final List<String[]> mRingtones = new ArrayList<String[]>();
	private final HttpServer mServer;

	public RingtoneServer(int port, String catalogue) throws IOException {
		for (String line : Files.readAllLines(Paths.get(catalogue), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#"))
				mRingtones.add(line.split("\t"));
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		RingtoneServer server = new RingtoneServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
				args.length > 1 ? args[1] : "stubs/catalogue.tsv");
		System.out.println("Ringtone server on 127.0.0.1:" + server.getPort()
				+ "; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		byte[] body = null;
		String type = "application/json";

		if (path.equals("/category/list/")) {
			Set<String> categories = new LinkedHashSet<String>();
			for (String[] rt : mRingtones)
				categories.add(rt[CATEGORY]);
			List<String> quoted = new ArrayList<String>();
			for (String c : categories)
				quoted.add(quote(c));
			body = ("[" + String.join(",", quoted) + "]").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/ringtone/search/")) {
			body = search(query).getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/ringtone/show/")) {
			String[] rt = find(path.substring("/ringtone/show/".length()));
			if (rt != null)
				body = toJson(rt).getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/mp3/")) {
			String[] rt = find(path.substring("/mp3/".length()).replace(".mp3", ""));
			type = "audio/mpeg";
			// The audio body is only a run of zero bytes as long as the catalogue's size column,
			// not real MP3 data as the ringtone host serves, though it is still labelled
			// audio/mpeg.
			if (rt != null)
				body = new byte[Integer.parseInt(rt[SIZE])];
		} else if (!path.startsWith("/ringtone/") && !path.startsWith("/category/")) {
			body = thumbnail(path);
			type = "image/png";
		}

		ex.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	// q matches title or artist in any case; category and author match whole; count and start page.
	private String search(Map<String, String> query) {
		String q = query.get("q");
		List<String> found = new ArrayList<String>();
		for (String[] rt : mRingtones) {
			if (q != null && !rt[TITLE].toLowerCase().contains(q.toLowerCase())
					&& !rt[ARTIST].toLowerCase().contains(q.toLowerCase()))
				continue;
			if (query.containsKey("category") && !rt[CATEGORY].equals(query.get("category")))
				continue;
			if (query.containsKey("author") && !rt[AUTHOR].equals(query.get("author")))
				continue;
			found.add(toJson(rt));
		}
		int start = Math.min(found.size(), Integer.parseInt(query.getOrDefault("start", "0")));
		int count = Integer.parseInt(query.getOrDefault("count", "10"));
		return "[" + String.join(",", found.subList(start, Math.min(found.size(), start + count))) + "]";
	}

	private String[] find(String key) {
		for (String[] rt : mRingtones) {
			if (rt[KEY].equals(key))
				return rt;
		}
		return null;
	}

	private static String toJson(String[] rt) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < FIELDS.length; i++) {
			boolean number = FIELDS[i].equals("rating") || FIELDS[i].equals("download")
					|| FIELDS[i].equals("size");
			sb.append(quote(FIELDS[i])).append(':').append(number ? rt[i] : quote(rt[i])).append(',');
		}
		sb.append("\"image\":").append(quote("thumb/" + rt[KEY] + ".png"));
		sb.append(",\"mp3\":").append(quote(MP3_HOST + "/mp3/" + rt[KEY] + ".mp3"));
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	// A small PNG of one colour made from the path, so that each image tells itself apart.
	private static byte[] thumbnail(String path) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(path.hashCode() & 0xffffff).getRGB();
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++)
				img.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
