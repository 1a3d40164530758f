// Stand-in for the game's server that ServerLink talks to (a game's server, not to be had here):
// answers the switch as it was started with, and prints each call it receives (game, channel, text).
// Start: java stubs/server/linkserver/LinkServer.java PORT on|off
package linkserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinkServer {
	/** What was received, in order: "path game/channel text". */
	public final List<String> received = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public LinkServer(int port, boolean on) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String line = exchange.getRequestURI().getPath().substring(1) + " " + query.get("game") + "/"
					+ query.get("channel") + " " + query.get("text");
			received.add(line);
			System.out.println("server <- " + line);
			byte[] answer = (on ? "on" : "off").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new LinkServer(Integer.parseInt(args[0]), "on".equals(args[1]));
		System.out.println("server: listening on port " + args[0] + ", switch " + args[1]);
	}
}
