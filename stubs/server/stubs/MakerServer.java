// Stand-in for the app maker's own server (the "IP" the app is handed), which can't be had: a small
// working replacement on the JDK's HTTP server, for tests and local runs only, one handler per
// path under /groove/. It hands out the settings file the app reads at start (its IP points
// every later maker call back here), the GrooveFix, the client identity the music API
// (MusicServer) accepts, the update channels (release info, package file, update statistics),
// the start-up usage ping and the beta keys it holds. Start: stubs.MakerServer [port]; the app
// reaches it when -Dgroovemobile.server=127.0.0.1:PORT is set.
// The request board, statistics, reports and plans are MakerBoard's, on the same server (board).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MakerServer {
	private final HttpServer server;
	/** The settings file's values besides IP (which is this server), by element name. */
	public final Map<String, String> settings = new LinkedHashMap<>();
	/** The request board, statistics, reports and plans. */
	public final MakerBoard board;

	/** A release on an update channel; while its version is null the channel offers none. */
	public static class Release {
		public volatile String version;
		public volatile String note = "Fixes and improvements.";
		public volatile String date = "2014-01-01";
	}

	/** What get_update.php and update.apk offer, and what the beta channel (get_beta_update.php, beta/update.apk) offers. */
	public final Release release = new Release(), betaRelease = new Release();
	/** The forms of update_stats_update.php (after an update download) and update_server_stat.php (each start-up), as posted. */
	public final List<Map<String, String>> updateStats = new CopyOnWriteArrayList<>(), startups = new CopyOnWriteArrayList<>();
	/** Install ids in the order they first reported a start-up; the position is the user index. */
	public final List<String> users = new CopyOnWriteArrayList<>();
	/** How many update checks (either channel) have been answered. */
	public volatile int updateChecks;
	/** Beta keys handed out and not yet activated; activated keys with the install id they went to. */
	public final Set<String> betaKeys = ConcurrentHashMap.newKeySet();
	public final Map<String, String> activatedKeys = new ConcurrentHashMap<>();

	public MakerServer(int port) throws IOException {
		settings.put("Message", "Welcome! This is the local stand-in of the app maker's server.");
		settings.put("MessageID", "1");
		settings.put("AndroidStartMin", "10");
		settings.put("AndroidStartMax", "1000");
		settings.put("DeviceStartMin", "100");
		settings.put("DeviceStartMax", "5000");
		settings.put("AndroidUserMin", "10");
		settings.put("AndroidUserMax", "500");
		settings.put("DeviceUserMin", "50");
		settings.put("DeviceUserMax", "1000");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/groove/deep_settings.xml", this::settings);
		server.createContext("/groove/get_fix.php", this::fix);
		server.createContext("/groove/get_update.php", ex -> updateInfo(ex, release));
		server.createContext("/groove/get_beta_update.php", ex -> updateInfo(ex, betaRelease));
		server.createContext("/update.apk", ex -> updateFile(ex, release));
		server.createContext("/beta/update.apk", ex -> updateFile(ex, betaRelease));
		server.createContext("/groove/update_stats_update.php", this::updateStat);
		server.createContext("/groove/update_server_stat.php", this::startup);
		server.createContext("/groove/validate_beta_key.php", this::validateKey);
		server.createContext("/groove/activate_beta_key.php", this::activateKey);
		board = new MakerBoard(server);
		server.start();
	}

	/** host:port, the app's IP. */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MakerServer s = new MakerServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("App maker's server stub on http://" + s.address() + "  (app: -Dgroovemobile.server=" + s.address() + ")");
	}

	/** GET /groove/deep_settings.xml: one element per setting under DeepSettings, IP first. */
	private void settings(HttpExchange ex) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DeepSettings>\n");
		xml.append("\t<IP>").append(address()).append("</IP>\n");
		for (Map.Entry<String, String> e : settings.entrySet())
			xml.append("\t<" + e.getKey() + ">")
					.append(e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</" + e.getKey() + ">\n");
		xml.append("</DeepSettings>\n");
		MusicServer.send(ex, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** GET /groove/get_fix.php: the GrooveFix XML. */
	private void fix(HttpExchange ex) throws IOException {
		String xml = "<GrooveFix client=\"" + MusicServer.CLIENT + "\" clientRevision=\"" + MusicServer.REVISION
				+ "\" staticRandomizer=\"" + MusicServer.RANDOMIZER + "\"/>";
		MusicServer.send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POST /groove/get_update.php?id= (and get_beta_update.php): a UTF-8 byte-order mark, then a
	 * JSON array holding the channel's release {id, version, note, date}, or empty when it has none.
	 */
	private void updateInfo(HttpExchange ex, Release r) throws IOException {
		JsonArray list = new JsonArray();
		String version = r.version;
		if (version != null) {
			JsonObject o = new JsonObject();
			o.addProperty("id", 1);
			o.addProperty("version", version);
			o.addProperty("note", r.note);
			o.addProperty("date", r.date);
			list.add(o);
		}
		updateChecks++;
		byte[] json = list.toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
		body.write(json);
		MusicServer.send(ex, 200, "application/json; charset=UTF-8", body.toByteArray());
	}

	/**
	 * GET /update.apk (and beta/update.apk): the channel's package file, a small zip naming the
	 * package and version (not a signed Android package); 404 when the channel has no release.
	 */
	private void updateFile(HttpExchange ex, Release r) throws IOException {
		String version = r.version;
		if (version == null) {
			MusicServer.send(ex, 404, "text/plain", "No update".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(apk)) {
			zip.putNextEntry(new ZipEntry("release.txt"));
			zip.write(("com.app.groovemobile " + version + "\n").getBytes(StandardCharsets.UTF_8));
		}
		MusicServer.send(ex, 200, "application/vnd.android.package-archive", apk.toByteArray());
	}

	/** POST /groove/update_stats_update.php, form id, a_version, device, gm_version, old_version: kept. */
	private void updateStat(HttpExchange ex) throws IOException {
		updateStats.add(postedForm(ex));
		MusicServer.send(ex, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POST /groove/update_server_stat.php, form id, a_version, device, gm_version, date: counts
	 * the start-up and answers the install's user index (-1 without an id).
	 */
	private void startup(HttpExchange ex) throws IOException {
		Map<String, String> form = postedForm(ex);
		startups.add(form);
		if (form.get("id") != null && form.get("id").length() > 0)
			board.startup(form);
		String id = form.get("id");
		int index = -1;
		if (id != null && id.length() > 0)
			synchronized (users) {
				if (!users.contains(id))
					users.add(id);
				index = users.indexOf(id);
			}
		MusicServer.send(ex, 200, "text/plain", String.valueOf(index).getBytes(StandardCharsets.UTF_8));
	}

	/** POST /groove/validate_beta_key.php, form key: the verdict, "Key Is valid" for a held, unused key. */
	private void validateKey(HttpExchange ex) throws IOException {
		String key = postedForm(ex).get("key");
		String verdict = key != null && betaKeys.contains(key) ? "Key Is valid"
				: key != null && activatedKeys.containsKey(key) ? "This key has already been used" : "Unknown key";
		MusicServer.send(ex, 200, "text/plain", verdict.getBytes(StandardCharsets.UTF_8));
	}

	/** POST /groove/activate_beta_key.php, form key, id, a_version, device: gives a held key to the install. */
	private void activateKey(HttpExchange ex) throws IOException {
		Map<String, String> form = postedForm(ex);
		String key = form.get("key");
		boolean given = key != null && betaKeys.remove(key);
		if (given)
			activatedKeys.put(key, String.valueOf(form.get("id")));
		MusicServer.send(ex, 200, "text/plain", (given ? "Key activated" : "Unknown key").getBytes(StandardCharsets.UTF_8));
	}

	/** The url-encoded form a request posted. */
	private static Map<String, String> postedForm(HttpExchange ex) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}
}
