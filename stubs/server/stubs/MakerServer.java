// Stand-in for the app maker's own server (the "IP" the app is handed), which can't be had: a small
// working replacement on the JDK's HTTP server, for tests and local runs only, one handler per
// path under /groove/. So far it hands out the GrooveFix, the client identity the music API
// (MusicServer) accepts. Start: stubs.MakerServer [port]; the app takes 127.0.0.1:PORT as its IP.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MakerServer {
	private final HttpServer server;

	public MakerServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/groove/get_fix.php", this::fix);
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
		System.out.println("App maker's server stub on http://" + s.address());
	}

	/** GET /groove/get_fix.php: the GrooveFix XML. */
	private void fix(HttpExchange ex) throws IOException {
		String xml = "<GrooveFix client=\"" + MusicServer.CLIENT + "\" clientRevision=\"" + MusicServer.REVISION
				+ "\" staticRandomizer=\"" + MusicServer.RANDOMIZER + "\"/>";
		MusicServer.send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}
}
