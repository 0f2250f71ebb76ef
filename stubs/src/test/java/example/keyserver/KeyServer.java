/*
 * Stand-in for the activation-key server that com.torvomex.pay.VerifyHandler posts keys to, a
 * licence server that can't be had here. It always refuses: every request is answered 200 with a
 * body that is longer than, so never equal to, the key that was sent. It listens on 127.0.0.1 and
 * is reached as the JVM's HTTP proxy (http.proxyHost and http.proxyPort, set by start and cleared
 * by close), so the address in the code stays as it is.
 */
package example.keyserver;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class KeyServer implements Closeable {

	private final HttpServer server;
	private volatile String lastRequest;

	private KeyServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form;
			byte[] answer = ("refused " + form).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(answer);
			}
		});
		server.start();
	}

	public static KeyServer start() throws IOException {
		KeyServer keyServer = new KeyServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(keyServer.server.getAddress().getPort()));
		return keyServer;
	}

	/** The method, address and form of the last request, or null before the first. */
	public String lastRequest() {
		return lastRequest;
	}

	@Override
	public void close() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
