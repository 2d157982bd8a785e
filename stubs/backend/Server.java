/*
 * Replaces the app's back-end: a small HTTP server (the JDK's com.sun.net.httpserver and
 * Jackson) that keeps its state in memory, seeded from the data files under backend/.
 * Every endpoint answers from that state.
 */
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The server. Paths are routed by their name without the leading "/" and without ".action"
 * ("user/login"); a route key ending in "/*" takes every path under that folder, and "" is the
 * root (the upload host). Start with {@link #start(int)} or from the command line:
 * {@code java backend.Server [port]}.
 */
public class Server {

	/** Default port (the app's setting server_url = http://127.0.0.1:18080/). */
	public static final int DEFAULT_PORT = 18080;

	private final HttpServer http;
	private final HeaderCaseFront front;
	private final ExecutorService pool;
	private final String baseUrl;
	private final Map<String, Endpoint> routes = new LinkedHashMap<String, Endpoint>();

	private static volatile String publicBaseUrl = "http://127.0.0.1:" + DEFAULT_PORT + "/";

	private Server(int port) throws IOException {
		String configured = System.getProperty("PUBLIC_BASE_URL", System.getenv("PUBLIC_BASE_URL"));
		if (configured != null && !configured.isEmpty()) {
			baseUrl = configured.endsWith("/") ? configured : configured + "/";
		} else {
			baseUrl = "http://127.0.0.1:" + port + "/";
		}
		publicBaseUrl = baseUrl;
		Store.get();
		register(routes);
		// the JDK server listens on a free port behind the front, which takes the public port
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		pool = Executors.newFixedThreadPool(8);
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		front = new HeaderCaseFront(port, http.getAddress().getPort());
	}

	/** Registers every endpoint: this server's domains, then the content domains. */
	static void register(Map<String, Endpoint> routes) {
		UserEndpoints.register(routes);
		ClassEndpoints.register(routes);
		OrgEndpoints.register(routes);
		ConfigEndpoints.register(routes);
		PartnerEndpoints.register(routes);
		UploadEndpoints.register(routes);
		ContentEndpoints.register(routes);
	}

	/** Starts a server on 127.0.0.1:port and returns it. */
	public static Server start(int port) throws IOException {
		Server s = new Server(port);
		s.http.start();
		s.front.start();
		return s;
	}

	/** Stops the server. */
	public void stop() {
		front.stop();
		http.stop(0);
		pool.shutdownNow();
	}

	/** The port it listens on. */
	public int getPort() {
		return front.getPort();
	}

	/** The public base URL (PUBLIC_BASE_URL, with a trailing slash). */
	public static String baseUrl() {
		return publicBaseUrl;
	}

	/** Puts all state back to the seed: tables, stored files, sessions and verification codes. */
	public static void reset() {
		Store.reset();
		ContentEndpoints.prepare();
		Sessions.clear();
		VerifyCodes.clear();
	}

	/** The last verification code issued for a mobile (for tests), or null. */
	public static String lastVerifyCode(String mobile) {
		return VerifyCodes.last(mobile);
	}

	/** Turns the VIP system off (appConfig vipFlag 2, for tests; the seed has it on), the app reads it at its next login. */
	public static void vipSystemOff() {
		Store.get().rows("appConfig").get(0).put("vipFlag", 2);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("backend listening on http://127.0.0.1:" + port + "/ (base " + publicBaseUrl + ")");
	}

	/** Finds the endpoint of a path: exact, then the longest "folder/*" route. */
	Endpoint route(String path) {
		Endpoint e = routes.get(path);
		if (e != null) {
			return e;
		}
		String p = path;
		int slash;
		while ((slash = p.lastIndexOf('/')) >= 0) {
			p = p.substring(0, slash);
			e = routes.get(p + "/*");
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().getPath();
			String path = raw.startsWith("/") ? raw.substring(1) : raw;
			if (path.endsWith(".action")) {
				path = path.substring(0, path.length() - ".action".length());
			}
			Endpoint endpoint = route(path);
			if (endpoint == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + raw).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object out;
			try {
				Request req = Request.from(ex, path, baseUrl);
				out = endpoint.handle(req);
			} catch (ApiError err) {
				out = Reply.result(err.getCode(), err.getMessage());
			} catch (Exception err) {
				err.printStackTrace();
				out = Reply.result(10000, String.valueOf(err));
			}
			if (out instanceof RawReply) {
				RawReply r = (RawReply) out;
				send(ex, r.getStatus(), r.getContentType(), r.getBody());
			} else {
				Object body = out instanceof Reply ? ((Reply) out).toMap() : (out == null ? Reply.ok().toMap() : out);
				send(ex, 200, "application/json; charset=UTF-8", Json.MAPPER.writeValueAsBytes(body));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignore) {
				// connection gone
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (!ex.getResponseHeaders().containsKey("X-Reqid")) {
			ex.getResponseHeaders().set("X-Reqid", Sessions.randomHex(8));
		}
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
		if (!head && body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}
}
