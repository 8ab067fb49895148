/*
 * Stub server: stands in for every remote host the app calls (their names point at 127.0.0.1
 * through stubs/hosts) and for the link library's local play service on 127.0.0.1:16991. Each
 * answer is made from the request and the data files in stubs/data.
 * Start: java stubs/server/stub/StubServer.java [stubs dir]   (port 80 needs root)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.Executors;

public class StubServer {

	private static boolean started;
	private final Path data;

	StubServer(Path stubsDir) {
		data = stubsDir.resolve("data");
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args.length > 0 ? args[0] : "stubs"));
		System.out.println("stub server on 127.0.0.1:80 and 127.0.0.1:16991");
	}

	/** Starts both ports once; a second call, or ports another process holds, are left as they are. */
	public static synchronized void start(Path stubsDir) throws IOException {
		if (started) {
			return;
		}
		started = true;
		StubServer stub = new StubServer(stubsDir);
		try {
			listen(80, stub::hosts);
			listen(16991, stub::play);
		} catch (java.net.BindException e) {
			System.out.println("stub server: " + e.getMessage() + ", taken as already running");
		}
	}

	interface Answer {
		void answer(HttpExchange ex) throws Exception;
	}

	private static void listen(int port, Answer answer) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-" + port);
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", ex -> {
			try {
				answer.answer(ex);
			} catch (Exception e) {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			ex.close();
		});
		server.start();
	}

	/** Port 80: picks the host's answer by the Host header. */
	void hosts(HttpExchange ex) throws Exception {
		String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		String last = path.substring(path.lastIndexOf('/') + 1);
		if ((host.equals("tv.tvonline.example") || host.equals("tv.channel-list.example")) && path.startsWith("/list")) {
			send(ex, 200, "text/xml", Files.readAllBytes(data.resolve("tvlist.xml")));
		} else if (host.equals("channels.example") && path.equals("/listonline.php")) {
			send(ex, 200, "text/html", Files.readAllBytes(data.resolve("online.html")));
		} else if (host.equals("uapk.tvonline.example")) {
			update(ex, path);
		} else if (host.startsWith("api") && path.startsWith("/live/epg/")) {
			text(ex, "text/xml", epg(path.split("/")[4], path.split("/")[6]));
		} else if (host.startsWith("api") && path.startsWith("/live/m3u/")) {
			text(ex, "application/vnd.apple.mpegurl", playlist("http://" + host + "/seg/" + path.split("/")[4] + "-" + path.split("/")[6], 10));
		} else if (host.equals("ip.tvonline.example")) {
			String client = ex.getRemoteAddress().getAddress().getHostAddress();
			text(ex, "text/plain", lookup("regions.txt", client, ""));
		} else if (host.equals("url.parser.example") && path.startsWith("/vlive/pptv/")) {
			String id = last.replace(".m3u8", "");
			if (!signed(id, query)) {
				text(ex, 403, "bad token");
			} else {
				text(ex, "text/plain", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1500000\nhttp://web-play.pptv.example/live/5/30/" + id + ".m3u8\n");
			}
		} else if (host.equals("jump.synacast.com")) {
			text(ex, "text/xml", "<root><channel>" + last + "</channel><server>web-play.pptv.example</server><bakhost>backup.pptv.example</bakhost></root>");
		} else if (host.equals("gslb.live.video123456.com")) {
			String stream = param(query, "stream_id");
			text(ex, "application/vnd.apple.mpegurl", playlist("http://play.letv.example/live/" + stream + "/", 10));
		} else if (host.equals("vsletv.source.example") && !signed("http://" + host + path, query)) {
			text(ex, 403, "bad token");
		} else if (!lookup("sources.txt", host, "").isEmpty()) {
			text(ex, "text/plain", lookup("sources.txt", host, "").replace("%s", last));
		} else if (path.endsWith("desc.m3u8")) {
			text(ex, "application/vnd.apple.mpegurl", playlist("", 10).replace(".ts\n", ".ts?key=" + last.length() + "\n"));
		} else if (path.contains(".ts")) {
			byte[] segment = ("segment " + path).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Range", "bytes 0-" + (segment.length - 1) + "/" + segment.length);
			send(ex, 200, "video/mp2t", segment);
		} else {
			text(ex, 404, "no such page: " + host + path);
		}
	}

	/** The update answer for the asking device's pid, and the APK it names. */
	void update(HttpExchange ex, String path) throws Exception {
		if (!ex.getRequestMethod().equals("POST")) {
			send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(data.resolve(path.substring(1))));
			return;
		}
		String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String pid = request.replaceAll("(?s).*\"pid\"\\s*:\\s*\"([^\"]*)\".*", "$1");
		String[] row = lookup("updates.txt", pid, null).split("\t");
		byte[] apk = Files.readAllBytes(data.resolve(row[3]));
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		String name = request.replaceAll("(?s).*\"apk_name\"\\s*:\\s*\"([^\"]*)\".*", "$1");
		text(ex, "application/json", "{\"status\":\"ok\",\"apk_name\":\"" + name + "\",\"action\":" + row[0]
				+ ",\"apk_code\":\"" + row[1] + "\",\"apk_vername\":\"" + row[2] + "\",\"apk_log\":\"" + row[4]
				+ "\",\"apk_url\":\"http://uapk.tvonline.example/" + row[3] + "\",\"apk_md5\":\"" + md5 + "\"}");
	}

	/** The day's schedule of epg.txt for the channel and date, each program's url its start in seconds. */
	String epg(String channel, String date) throws Exception {
		StringBuilder xml = new StringBuilder("<epg channel=\"" + channel + "\" date=\"" + date + "\">\n");
		for (String line : Files.readAllLines(data.resolve("epg.txt"))) {
			if (line.startsWith("#")) {
				continue;
			}
			String[] cols = line.split("\t");
			Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + cols[0]);
			xml.append("<program time=\"").append(cols[0]).append("\" title=\"").append(cols[1]).append("\"><url>")
					.append(start.getTime() / 1000).append("</url></program>\n");
		}
		return xml.append("</epg>\n").toString();
	}

	/** Port 16991, the link's local play service: fetches the base64 url and hands on its answer. */
	void play(HttpExchange ex) throws Exception {
		String url = new String(Base64.getMimeDecoder().decode(param(ex.getRequestURI().getRawQuery(), "url").replace(' ', '+')),
				StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		send(ex, connection.getResponseCode(), connection.getContentType(), body.toByteArray());
	}

	/** The token UrlParse.GGwlPlayerUrlToken makes: ts=seconds&token=md5(what + seconds). */
	static boolean signed(String what, String query) throws Exception {
		String ts = param(query, "ts");
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest((what + ts).getBytes(StandardCharsets.UTF_8))) {
			md5.append(String.format("%02x", b & 0xff));
		}
		return ts != null && md5.toString().equals(param(query, "token"));
	}

	static String playlist(String base, int seconds) {
		StringBuilder m3u = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + seconds + "\n");
		for (int i = 1; i <= 3; i++) {
			m3u.append("#EXTINF:").append(seconds).append(".000,\n").append(base).append("seg").append(i).append(".ts\n");
		}
		return m3u.toString();
	}

	/** The columns after the key of the data file row whose first column is key, or the * row. */
	String lookup(String file, String key, String otherwise) throws IOException {
		String fallback = otherwise;
		for (String line : Files.readAllLines(data.resolve(file))) {
			String[] cols = line.split("\t", 2);
			if (line.startsWith("#") || cols.length < 2) {
				continue;
			}
			if (cols[0].equals(key)) {
				return cols[1];
			}
			if (cols[0].equals("*")) {
				fallback = cols[1];
			}
		}
		return fallback;
	}

	static String param(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	static void text(HttpExchange ex, String type, String body) throws IOException {
		send(ex, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void text(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
