/*
 * Small working replacement of the servers the app talks to: its back end, its socket.io 0.9 server,
 * Twitter's API and Facebook's Graph. HTTP on 127.0.0.1:80 for every host name (dispatched by path),
 * socket.io on 127.0.0.1:8080; every answer comes from in-memory state seeded by replacement-data.json
 * and changed by what the app sends. One line per request and socket event goes to System.out.
 * Standalone: java -cp <test classpath> replacement.BackendReplacement
 */
package replacement;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

import static replacement.Json.obj;

public class BackendReplacement {

	static final Object LOCK = new Object();
	private static Server server;
	private static final List<SocketIo.Connection> earlier = new ArrayList<>();

	static class Answer {
		final int status;
		final String contentType;
		final byte[] body;

		Answer(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	/**
	 * Starts the replacement once per JVM (class loader). When the ports are taken, by an earlier start
	 * or a running replacement, it says so and returns.
	 */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		reset();
		QueuedThreadPool threads = new QueuedThreadPool();
		threads.setDaemon(true);
		threads.setName("replacement");
		server = new Server(threads);
		for (int port : new int[] { 80, 8080 }) {
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			connector.setPort(port);
			server.addConnector(connector);
		}
		WebSocketUpgradeHandler sockets = WebSocketUpgradeHandler.from(server, container -> {
			container.setIdleTimeout(Duration.ofMinutes(5));
			container.addMapping("/socket.io/1/websocket/*", (request, response, callback) -> {
				SocketIo.Connection connection = SocketIo.connect(Request.getPathInContext(request));
				if (connection == null) {
					Response.writeError(request, response, callback, 404, "Sesión de socket desconocida");
				}
				return connection;
			});
		});
		sockets.setHandler(new HttpHandler());
		server.setHandler(sockets);
		try {
			server.start();
			System.out.println("[replacement] listening on 127.0.0.1:80 (HTTP) and 127.0.0.1:8080 (socket.io)");
		} catch (Exception e) {
			System.out.println("[replacement] not started, ports taken (by a replacement already running?): " + e);
			try {
				server.stop();
			} catch (Exception ignored) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		server.join();
	}

	/** Back to the seed data: users, routes, ratings, posts and what was received are reloaded or dropped. */
	public static void reset() {
		synchronized (LOCK) {
			Backend.load();
			Social.clear();
			earlier.clear();
			earlier.addAll(SocketIo.open);
		}
	}

	/** Closes the sockets opened since the last reset, as a dropped connection does. */
	public static void dropSockets() {
		synchronized (LOCK) {
			for (SocketIo.Connection connection : new ArrayList<>(SocketIo.open)) {
				if (!earlier.contains(connection)) {
					connection.session.close();
				}
			}
		}
	}

	/** The params of every request accepted (error 0) at that path of the back end, e.g. "/ws/alerta/activar". */
	public static List<Map<String, String>> received(String path) {
		synchronized (LOCK) {
			return new ArrayList<>(Backend.received.getOrDefault(path, List.of()));
		}
	}

	public static List<String> tweets() {
		synchronized (LOCK) {
			return new ArrayList<>(Social.tweets);
		}
	}

	/** The params of each post to me/feed (message, link, picture, name, caption, description). */
	public static List<Map<String, String>> facebookPosts() {
		synchronized (LOCK) {
			return new ArrayList<>(Social.facebookPosts);
		}
	}

	/** The user takes the app off their Facebook account: the Graph refuses its tokens from then on. */
	public static void removeFacebookApp() {
		synchronized (LOCK) {
			Social.facebookAppRemoved = true;
		}
	}

	/** The approval link of Twitter's authentication page for that request token (the app's callback). */
	public static String twitterApprovalUrl(String requestToken) {
		synchronized (LOCK) {
			return Social.approvalUrl(requestToken);
		}
	}

	/** A new valid token for that user, as a login gives it. */
	public static String issueToken(String email) {
		synchronized (LOCK) {
			return Backend.newToken(Backend.users.get(Backend.lower(email)));
		}
	}

	/** Creates a route of that user for that cab, as /ws/ruta/nueva does; gives its token. */
	public static String newRoute(String email, String plate) {
		synchronized (LOCK) {
			return Backend.newRoute(Backend.users.get(Backend.lower(email)), Backend.plate(plate)).token;
		}
	}

	/** The route's traveller asks that user to monitor it, as /ws/solicitudes/enviar does. */
	public static void addRequest(String tokenRoute, String invitedEmail) {
		synchronized (LOCK) {
			Backend.routes.get(tokenRoute).invited.add(Backend.users.get(Backend.lower(invitedEmail)).email);
		}
	}

	/** The tokens of the going routes whose travellers asked that user to monitor them. */
	public static List<String> requestsFor(String email) {
		synchronized (LOCK) {
			List<String> tokens = new ArrayList<>();
			for (Backend.Route route : Backend.routes.values()) {
				if (!route.ended && route.invited.contains(Backend.users.get(Backend.lower(email)).email)) {
					tokens.add(route.token);
				}
			}
			return tokens;
		}
	}

	/** The full names of the monitors joined to the route on the socket. */
	public static List<String> monitors(String tokenRoute) {
		synchronized (LOCK) {
			List<String> names = new ArrayList<>();
			for (SocketIo.Connection monitor : Backend.routes.get(tokenRoute).monitors) {
				names.add(monitor.name);
			}
			return names;
		}
	}

	/** The last report_gps of the route (JSON text), or null. */
	public static String lastGps(String tokenRoute) {
		synchronized (LOCK) {
			return Backend.routes.get(tokenRoute).lastGps;
		}
	}

	/** The points the app posted for the route while its socket was down. */
	public static List<Object> queuedPoints(String tokenRoute) {
		synchronized (LOCK) {
			return new ArrayList<>(Backend.routes.get(tokenRoute).queued);
		}
	}

	/** Relays a report_gps to the route's monitors as if its traveller had sent it. */
	public static void reportGps(String tokenRoute, double latitude, double longitude, int state) {
		synchronized (LOCK) {
			SocketIo.reportGps(Backend.routes.get(tokenRoute), obj("latitude", latitude, "longitude", longitude, "state", state,
					"timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		}
	}

	/** Ends the route with that reason (1 arrived, 2 cancelled: to its monitors; 3 time-out: to its traveller too). */
	public static void finishRoute(String tokenRoute, int reason) {
		synchronized (LOCK) {
			SocketIo.finish(Backend.routes.get(tokenRoute), reason, reason == 3);
		}
	}

	static Answer answer(String method, String path, Map<String, String> params, String authorization) {
		if (path.equals("/socket.io/1/") || path.equals("/socket.io/1")) {
			return SocketIo.handshake();
		}
		if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
			return Social.twitter(path, params, authorization);
		}
		if (path.equals("/me") || path.startsWith("/me/")) {
			return Social.facebook(method, path, params);
		}
		Answer answer = Backend.answer(path, params);
		if (answer == null) {
			byte[] body = Json.write(Backend.error(404, "No existe " + path)).getBytes(StandardCharsets.UTF_8);
			answer = new Answer(404, "application/json; charset=utf-8", body);
		}
		return answer;
	}

	private static class HttpHandler extends Handler.Abstract {

		@Override
		public boolean handle(Request request, Response response, Callback callback) throws Exception {
			String path = Request.getPathInContext(request);
			Map<String, String> params = new LinkedHashMap<>();
			for (Fields.Field field : Request.getParameters(request)) {
				params.put(field.getName(), field.getValue());
			}
			Answer answer;
			synchronized (LOCK) {
				answer = answer(request.getMethod(), path, params, request.getHeaders().get(HttpHeader.AUTHORIZATION));
			}
			String shown = answer.contentType.startsWith("image/") ? answer.body.length + " bytes" : new String(answer.body, StandardCharsets.UTF_8);
			System.out.println("[replacement] " + request.getMethod() + " " + Request.getServerName(request) + path + " " + params
					+ " -> " + answer.status + " " + (shown.length() > 200 ? shown.substring(0, 200) + "..." : shown).replace('\n', ' '));
			response.setStatus(answer.status);
			response.getHeaders().put(HttpHeader.CONTENT_TYPE, answer.contentType);
			response.getHeaders().put(HttpHeader.CONTENT_LENGTH, answer.body.length);
			response.write(true, ByteBuffer.wrap(answer.body), callback);
			return true;
		}
	}
}
