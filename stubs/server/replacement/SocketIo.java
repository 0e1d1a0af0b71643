/*
 * Small working replacement of the app's socket.io 0.9 server (port 8080): the HTTP handshake, then one
 * WebSocket per session carrying "type:id:endpoint:data" frames; the route events of the traveller
 * (start_route, report_gps, finish_route) and of its monitors (monitor_start, update_users).
 */
package replacement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;

import static replacement.Json.obj;

/**
 * Keeps each live socket's Connection in open and each granted but unused session id in
 * handshaken, all under BackendReplacement.LOCK, and a timer sends every open socket a heartbeat
 * every 20 seconds. connect spends a handshake id, so each id opens at most one WebSocket. Events
 * bind a Connection to a Backend.Route as its traveller or as a monitor; leave unbinds it before
 * each rebind and on close, keeping the monitor list and the traveller's update_users list in
 * step. report_gps and finish go from a route to its monitors, and finish also reaches the
 * traveller when the server ends the route.
 */
public class SocketIo {

	static final Set<String> handshaken = new HashSet<>();
	static final Set<Connection> open = new LinkedHashSet<>();

	static {
		Backend.TIMER.scheduleAtFixedRate(() -> {
			synchronized (BackendReplacement.LOCK) {
				for (Connection c : open) {
					c.send("2::");
				}
			}
		}, 20, 20, TimeUnit.SECONDS);
	}

	/** GET /socket.io/1/: a new session id, 60 s heartbeat and close time-outs, WebSocket only. */
	static BackendReplacement.Answer handshake() {
		String sid = Backend.randomHex(10);
		handshaken.add(sid);
		return new BackendReplacement.Answer(200, "text/plain; charset=utf-8", (sid + ":60:60:websocket").getBytes(StandardCharsets.UTF_8));
	}

	/** The WebSocket of /socket.io/1/websocket/<sid>, or null for a session id never handed out. */
	static Connection connect(String path) {
		String sid = path.substring(path.lastIndexOf('/') + 1);
		synchronized (BackendReplacement.LOCK) {
			if (handshaken.remove(sid)) {
				return new Connection(sid);
			}
		}
		System.out.println("[replacement] socket " + sid + " refused: no handshake gave this session id");
		return null;
	}

	public static class Connection implements Session.Listener.AutoDemanding {
		final String sid;
		Session session;
		Backend.Route route;
		boolean traveller;
		String name;

		Connection(String sid) {
			this.sid = sid;
		}

		@Override
		public void onWebSocketOpen(Session session) {
			synchronized (BackendReplacement.LOCK) {
				this.session = session;
				open.add(this);
				log("connected");
				send("1::");
			}
		}

		@Override
		public void onWebSocketText(String frame) {
			synchronized (BackendReplacement.LOCK) {
				// Only disconnect and event frames act here: the endpoint field is ignored, and
				// message, JSON and other packet types are just logged, whereas socket.io 0.9
				// hands them to the handlers of the named endpoint.
				String[] parts = frame.split(":", 4);
				if (parts[0].equals("0")) {
					log("disconnect");
					leave();
					session.close();
				} else if (parts[0].equals("5") && parts.length == 4) {
					String id = parts[1];
					Object ack;
					try {
						Map<?, ?> event = (Map<?, ?>) Json.parse(parts[3]);
						List<?> args = (List<?>) event.get("args");
						ack = event(String.valueOf(event.get("name")), args == null || args.isEmpty() ? obj() : (Map<?, ?>) args.get(0));
					} catch (RuntimeException e) {
						ack = Backend.error(1, "Evento inválido");
					}
					log(frame + " -> " + Json.write(ack));
					if (id.endsWith("+")) {
						send("6:::" + id.substring(0, id.length() - 1) + "+" + Json.write(List.of(ack)));
					} else if (!id.isEmpty()) {
						send("6:::" + id);
					}
				} else if (!parts[0].equals("2")) {
					log("frame " + frame);
				}
			}
		}

		@Override
		public void onWebSocketClose(int statusCode, String reason, Callback callback) {
			synchronized (BackendReplacement.LOCK) {
				open.remove(this);
				log("closed " + statusCode);
				leave();
			}
			callback.succeed();
		}

		/** Handles one event and gives the first argument of its ack. */
		private Map<String, Object> event(String name, Map<?, ?> data) {
			Backend.Route asked;
			Backend.User user;
			switch (name) {
			case "start_route":
				user = Backend.session(data.get("email"), data.get("token"));
				asked = user == null ? null : Backend.ownRoute(user, String.valueOf(data.get("token_ruta")));
				if (asked == null) {
					return Backend.error(1, user == null ? "Tu sesión no es válida" : "La ruta no existe o ya terminó");
				}
				leave();
				route = asked;
				traveller = true;
				route.traveller = this;
				if (!route.monitors.isEmpty()) {
					updateUsers(route);
				}
				return Backend.ok();
			case "monitor_start":
				user = Backend.session(data.get("email"), data.get("token"));
				asked = Backend.routes.get(String.valueOf(data.get("token_ruta")));
				if (user == null) {
					return Backend.error(1, "Tu sesión no es válida");
				}
				if (asked == null || asked.ended || !asked.invited.contains(user.email)) {
					return Backend.error(1, "Esta ruta ya terminó o no te invitaron a monitorearla");
				}
				leave();
				route = asked;
				traveller = false;
				this.name = user.fullName();
				route.monitors.add(this);
				updateUsers(route);
				return Backend.ok();
			case "report_gps":
				if (!traveller || route == null || route.ended) {
					return Backend.error(1, "No tienes una ruta iniciada");
				}
				reportGps(route, data);
				return Backend.ok();
			case "finish_route":
				if (!traveller || route == null || route.ended) {
					return Backend.error(1, "No tienes una ruta iniciada");
				}
				finish(route, data.get("reason"), false);
				return Backend.ok();
			default:
				return Backend.error(1, "Evento desconocido: " + name);
			}
		}

		/** Leaves the route this connection joined, telling the traveller when a monitor goes. */
		private void leave() {
			if (route != null) {
				if (route.traveller == this) {
					route.traveller = null;
				} else if (route.monitors.remove(this)) {
					updateUsers(route);
				}
				route = null;
			}
		}

		void emit(String event, Object data) {
			send("5:::" + Json.write(obj("name", event, "args", List.of(data))));
		}

		void send(String frame) {
			if (session != null && session.isOpen()) {
				session.sendText(frame, Callback.NOOP);
			}
		}

		private void log(String what) {
			System.out.println("[replacement] socket " + sid + " " + what);
		}
	}

	static void updateUsers(Backend.Route route) {
		List<Object> names = new ArrayList<>();
		for (Connection monitor : route.monitors) {
			names.add(monitor.name);
		}
		if (route.traveller != null) {
			route.traveller.emit("update_users", obj("monitors", names));
			route.traveller.log("<- update_users " + names);
		}
	}

	static void reportGps(Backend.Route route, Map<?, ?> data) {
		route.lastGps = Json.write(data);
		for (Connection monitor : route.monitors) {
			monitor.emit("report_gps", data);
			monitor.log("<- report_gps " + route.lastGps);
		}
	}

	/** Ends the route and tells its monitors why, and the traveller too when the server ends it. */
	static void finish(Backend.Route route, Object reason, boolean toTraveller) {
		route.ended = true;
		List<Connection> told = new ArrayList<>(route.monitors);
		if (toTraveller && route.traveller != null) {
			told.add(route.traveller);
		}
		for (Connection c : told) {
			c.emit("finish_route", obj("reason", reason));
			c.log("<- finish_route " + reason);
		}
	}

	static void timeOut(Backend.Route route) {
		synchronized (BackendReplacement.LOCK) {
			if (!route.ended && Backend.routes.get(route.token) == route) {
				System.out.println("[replacement] route " + route.token + " timed out");
				finish(route, 3, true);
			}
		}
	}
}
