// Stand-in for the app maker's own server (the "IP" the app is handed), which can't be had: a small
// working replacement on the JDK's HTTP server, for tests and local runs only, one handler per
// path under /groove/. So far it hands out the settings file the app reads at start (its IP points
// every later maker call back here) and the GrooveFix, the client identity the music API
// (MusicServer) accepts. Start: stubs.MakerServer [port]; the app reaches it when
// -Dgroovemobile.server=127.0.0.1:PORT is set.
// The request board, statistics, reports and plans are MakerBoard's, on the same server (board).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class MakerServer {
	private final HttpServer server;
	/** The settings file's values besides IP (which is this server), by element name. */
	public final Map<String, String> settings = new LinkedHashMap<>();
	/** The request board, statistics, reports and plans. */
	public final MakerBoard board;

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
}
