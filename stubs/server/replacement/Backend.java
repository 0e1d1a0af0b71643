/*
 * Small working replacement of the app's own back end (www.app-backend.example, app-backend.example,
 * vendor.example): its state, seeded from replacement-data.json, and its HTTP services. Every caller
 * holds BackendReplacement.LOCK.
 */
package replacement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static replacement.Json.obj;

class Backend {

	static class User {
		int id;
		String email, password, nombre, apellido, telefono, genero, ciudadId, fechaNacimiento, facebookId, pushId;
		final Set<String> tokens = new LinkedHashSet<>();
		final Set<Integer> favorites = new LinkedHashSet<>();
		final Map<String, Map<String, String>> angels = new TreeMap<>();

		String fullName() {
			return nombre + " " + apellido;
		}
	}

	static class Route {
		String token, owner, plate;
		boolean ended;
		final Set<String> invited = new LinkedHashSet<>();
		SocketIo.Connection traveller;
		final List<SocketIo.Connection> monitors = new ArrayList<>();
		String lastGps;
		final List<Object> queued = new ArrayList<>();
	}

	static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "replacement-timer");
		thread.setDaemon(true);
		return thread;
	});
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String BAD_SESSION = "Tu sesión no es válida, ingresa de nuevo";

	static Map<String, Object> seed;
	static byte[] sponsorImage;
	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, Route> routes = new LinkedHashMap<>();
	static final Map<String, List<double[]>> ratings = new HashMap<>();
	static final Map<String, List<Map<String, String>>> received = new HashMap<>();
	static int nextUserId;

	/** Loads (again) the seed data: every earlier change is forgotten. */
	@SuppressWarnings("unchecked")
	static void load() {
		seed = (Map<String, Object>) Json.parse(new String(resource("/replacement-data.json"), StandardCharsets.UTF_8));
		sponsorImage = resource("/replacement-sponsor.png");
		users.clear();
		routes.clear();
		ratings.clear();
		received.clear();
		nextUserId = 1;
		for (Object o : (List<Object>) seed.get("usuarios")) {
			Map<String, Object> u = (Map<String, Object>) o;
			User user = new User();
			user.id = ((Number) u.get("id")).intValue();
			user.email = (String) u.get("email");
			user.password = (String) u.get("password");
			user.nombre = (String) u.get("nombre");
			user.apellido = (String) u.get("apellido");
			user.telefono = (String) u.get("telefono");
			user.genero = (String) u.get("genero");
			user.ciudadId = String.valueOf(u.get("ciudad_id"));
			user.fechaNacimiento = (String) u.get("fecha_nacimiento");
			user.facebookId = (String) u.get("facebook_id");
			for (Object fav : (List<Object>) u.get("favoritos")) {
				user.favorites.add(((Number) fav).intValue());
			}
			users.put(lower(user.email), user);
			nextUserId = Math.max(nextUserId, user.id + 1);
		}
		for (Object o : (List<Object>) seed.get("vehiculos")) {
			Map<String, Object> cab = (Map<String, Object>) o;
			List<double[]> list = new ArrayList<>();
			for (Object r : (List<Object>) cab.get("calificaciones")) {
				Map<String, Object> rating = (Map<String, Object>) r;
				list.add(new double[] { number(rating.get("estado_vehiculo")), number(rating.get("amabilidad")),
						number(rating.get("conduccion")), number(rating.get("cobro")) });
			}
			ratings.put(plate((String) cab.get("placa")), list);
		}
	}

	static byte[] resource(String name) {
		try (InputStream in = Backend.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IllegalStateException(name + " is not on the classpath (stubs/data)");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The answer to one request of the app to its back end, or null when the path is not one of them. */
	@SuppressWarnings("unchecked")
	static BackendReplacement.Answer answer(String path, Map<String, String> p) {
		User user = session(p);
		switch (path) {
		case "/ws/validar_usuario":
			String email = p.getOrDefault("validar[email]", "").trim();
			if (email.isEmpty()) {
				return json(error(1, "Escribe tu correo"));
			}
			return json(users.containsKey(lower(email)) ? error(1, "Este correo ya está registrado") : ok());
		case "/ws/registro":
			return json(signUp(p));
		case "/ws/lista/paises":
			List<Object> countries = new ArrayList<>();
			for (Object c : (List<Object>) seed.get("paises")) {
				countries.add(obj("id", ((Map<String, Object>) c).get("id"), "nombre", ((Map<String, Object>) c).get("nombre")));
			}
			return json(ok("paises", countries));
		case "/ws/lista/ciudades":
			for (Object c : (List<Object>) seed.get("paises")) {
				if (String.valueOf(((Map<String, Object>) c).get("id")).equals(p.get("lista_ciudades[pais_id]"))) {
					return json(ok("ciudades", ((Map<String, Object>) c).get("ciudades")));
				}
			}
			return json(error(1, "País desconocido"));
		case "/ws/login":
			User byMail = users.get(lower(p.get("st_login[email]")));
			if (byMail == null || byMail.password.isEmpty() || !byMail.password.equals(p.get("st_login[password]"))) {
				return json(error(1, "Correo o contraseña incorrectos"));
			}
			return json(login(byMail, path, p));
		case "/ws/loginfb":
			String facebookId = p.getOrDefault("st_fblogin[facebook_id]", "");
			for (User u : users.values()) {
				if (!facebookId.isEmpty() && facebookId.equals(u.facebookId)) {
					return json(login(u, path, p));
				}
			}
			return json(error(1, "No hay un usuario registrado con esta cuenta de Facebook"));
		case "/ws/terminos-y-condiciones":
			return new BackendReplacement.Answer(200, "text/plain; charset=utf-8", ((String) seed.get("terminos")).getBytes(StandardCharsets.UTF_8));
		case "/publicidad_splash.json":
			Map<String, Object> sponsor = (Map<String, Object>) seed.get("publicidad");
			return json(ok("url", sponsor.get("url"), "image", sponsor.get("image")));
		case "/update/android.json":
			return json(ok("security_taxi", seed.get("version_android")));
		default:
		}
		if (path.equals(URI.create((String) ((Map<String, Object>) seed.get("publicidad")).get("image")).getPath())) {
			return new BackendReplacement.Answer(200, "image/png", sponsorImage);
		}
		if (!path.startsWith("/ws/") && !path.startsWith("/push/") && !path.startsWith("/nodejs/")) {
			return null;
		}
		if (user == null) {
			return json(error(1, BAD_SESSION));
		}
		return json(withSession(user, path, p));
	}

	private static Map<String, Object> signUp(Map<String, String> p) {
		String email = p.getOrDefault("st_user[email]", "").trim();
		String password = p.getOrDefault("st_user[password]", "");
		String facebookId = p.getOrDefault("st_user[facebook_id]", "");
		for (User u : users.values()) {
			if (!facebookId.isEmpty() && facebookId.equals(u.facebookId)) {
				return error(1, "Esta cuenta de Facebook ya está registrada");
			}
		}
		if (email.isEmpty() || users.containsKey(lower(email))) {
			return error(2, "El correo o la cuenta de Facebook ya están registrados");
		}
		if (password.isEmpty() && facebookId.isEmpty()) {
			return error(3, "Escribe una contraseña");
		}
		User user = new User();
		user.id = nextUserId++;
		user.email = email;
		user.password = password;
		user.nombre = p.getOrDefault("st_user[nombre]", "");
		user.apellido = p.getOrDefault("st_user[apellido]", "");
		user.telefono = p.getOrDefault("st_user[telefono]", "");
		user.genero = p.getOrDefault("st_user[genero]", "");
		user.ciudadId = p.getOrDefault("st_user[ciudad_id]", "");
		user.fechaNacimiento = p.getOrDefault("st_user[fecha_nacimiento]", "");
		user.facebookId = facebookId;
		users.put(lower(email), user);
		record("/ws/registro", p);
		return ok("token", newToken(user));
	}

	private static Map<String, Object> login(User user, String path, Map<String, String> p) {
		record(path, p);
		return ok("message", "", "token", newToken(user), "usuario", obj("email", user.email, "id", user.id,
				"nombre", user.nombre, "apellido", user.apellido, "genero", user.genero, "telefono", user.telefono));
	}

	/** The services that need the pair token[email] + token[token]. */
	private static Map<String, Object> withSession(User user, String path, Map<String, String> p) {
		Route route;
		switch (path) {
		case "/ws/favoritos/posibles":
			String search = lower(p.getOrDefault("search", ""));
			List<Object> found = new ArrayList<>();
			for (User u : users.values()) {
				if (u != user && (lower(u.fullName()).contains(search) || lower(u.email).contains(search))) {
					found.add(obj("id", u.id, "email", u.email, "nombre_completo", u.fullName()));
				}
			}
			return ok("message", "", "favoritos_posibles", found);
		case "/ws/favoritos/lista":
			List<Object> favorites = new ArrayList<>();
			for (int id : user.favorites) {
				User u = byId(id);
				favorites.add(obj("id", u.id, "email", u.email, "nombre", u.nombre, "apellido", u.apellido));
			}
			return ok("message", "", "favoritos", favorites);
		case "/ws/favoritos/agregar":
			User favorite = byId(integer(p.get("fav_agregar[fav_id]")));
			if (favorite == null || favorite == user) {
				return error(1, "Usuario no encontrado");
			}
			user.favorites.add(favorite.id);
			break;
		case "/ws/favoritos/eliminar":
			if (!user.favorites.remove(integer(p.get("fav_eliminar[fav_id]")))) {
				return error(1, "Ese usuario no está en tus favoritos");
			}
			break;
		case "/ws/favoritos/reemplazar":
			Set<Integer> ids = new LinkedHashSet<>();
			for (String id : p.getOrDefault("fav_reemplazar[fav_ids]", "").split(",")) {
				if (!id.trim().isEmpty()) {
					User u = byId(integer(id.trim()));
					if (u == null || u == user) {
						return error(1, "Usuario no encontrado: " + id.trim());
					}
					ids.add(u.id);
				}
			}
			user.favorites.clear();
			user.favorites.addAll(ids);
			break;
		case "/ws/angelitos/agregar":
			String number = p.getOrDefault("ang_agregar[num_angelito]", "");
			if (number.isEmpty()) {
				return error(1, "Falta el número del ángel");
			}
			Map<String, String> angel = new LinkedHashMap<>();
			angel.put("nombre", p.getOrDefault("ang_agregar[nombre]", ""));
			angel.put("celular", p.getOrDefault("ang_agregar[celular]", ""));
			angel.put("email", p.getOrDefault("ang_agregar[email]", ""));
			user.angels.put(number, angel);
			break;
		case "/ws/angelitos/eliminar":
			user.angels.remove(p.getOrDefault("ang_eliminar[num_angelito]", ""));
			break;
		case "/ws/vehiculo/calificacion":
			List<double[]> list = ratings.get(plate(p.get("st_ver_calificacion[placa]")));
			if (list == null || list.isEmpty()) {
				return error(1, "Este vehículo aún no tiene calificaciones");
			}
			double[] mean = new double[4];
			for (double[] rating : list) {
				for (int i = 0; i < 4; i++) {
					mean[i] += rating[i] / list.size();
				}
			}
			return ok("message", "", "calificacion", obj("general", round((mean[0] + mean[1] + mean[2] + mean[3]) / 4),
					"estado_usuarios", list.size(), "estado", round(mean[0]), "amabilidad", round(mean[1]),
					"conduccion", round(mean[2]), "cobro", round(mean[3])));
		case "/ws/vehiculo/calificar":
			String plate = plate(p.get("st_calificar[placa]"));
			double[] rating;
			try {
				rating = new double[] { Double.parseDouble(p.get("st_calificar[estado_vehiculo]")), Double.parseDouble(p.get("st_calificar[amabilidad]")),
						Double.parseDouble(p.get("st_calificar[conduccion]")), Double.parseDouble(p.get("st_calificar[cobro]")) };
			} catch (RuntimeException e) {
				return error(1, "Calificación inválida");
			}
			if (plate.isEmpty()) {
				return error(1, "Falta la placa");
			}
			ratings.computeIfAbsent(plate, k -> new ArrayList<>()).add(rating);
			break;
		case "/ws/ruta/nueva":
			if (plate(p.get("st_crear_ruta[placa]")).isEmpty()) {
				return error(1, "Falta la placa del taxi");
			}
			route = newRoute(user, plate(p.get("st_crear_ruta[placa]")));
			record(path, p);
			return ok("message", "", "token_ruta", route.token);
		case "/ws/solicitudes/enviar":
			route = ownRoute(user, p.get("enviar_solicitud_monitoreo[token_ruta]"));
			User invited = users.get(lower(p.get("enviar_solicitud_monitoreo[email_invitado]")));
			if (route == null) {
				return error(1, "La ruta no existe o ya terminó");
			}
			if (invited == null || invited == user) {
				return error(1, "Ese usuario no existe");
			}
			route.invited.add(invited.email);
			break;
		case "/ws/solicitudes/lista":
			List<Object> requests = new ArrayList<>();
			for (Route r : routes.values()) {
				if (!r.ended && r.invited.contains(user.email)) {
					User owner = users.get(lower(r.owner));
					requests.add(obj("email", owner.email, "nombre_completo", owner.fullName(), "token_ruta", r.token,
							"telefono", owner.telefono, "placa", r.plate));
				}
			}
			return ok("message", "", "solicitudes", requests);
		case "/ws/alerta/activar":
			if (ownRoute(user, p.get("activar_alerta_roja[token_ruta]")) == null) {
				return error(1, "La ruta no existe o ya terminó");
			}
			break;
		case "/push/android/registro":
			String pushId = p.getOrDefault("android_push_registro[token_android]", "");
			if (pushId.isEmpty()) {
				return error(1, "Falta el identificador del dispositivo");
			}
			user.pushId = pushId;
			break;
		case "/nodejs/ruta/guardar_ubicaciones":
			route = routes.get(p.getOrDefault("guardar_ubicaciones[token_ruta]", ""));
			if (route == null || !route.owner.equals(user.email)) {
				return error(1, "La ruta no existe");
			}
			try {
				route.queued.addAll((List<?>) Json.parse(p.getOrDefault("guardar_ubicaciones[ubicacionesJSON]", "")));
			} catch (RuntimeException e) {
				return error(1, "Ubicaciones inválidas");
			}
			break;
		default:
			return error(404, "Servicio desconocido");
		}
		record(path, p);
		return ok();
	}

	static Route newRoute(User owner, String plate) {
		Route route = new Route();
		route.token = randomHex(16);
		route.owner = owner.email;
		route.plate = plate;
		routes.put(route.token, route);
		TIMER.schedule(() -> SocketIo.timeOut(route), Long.getLong("replacement.routeTimeoutSeconds", 4 * 3600), TimeUnit.SECONDS);
		return route;
	}

	/** The user's route with that token, while it goes on. */
	static Route ownRoute(User user, String token) {
		Route route = routes.get(token == null ? "" : token);
		return route != null && !route.ended && route.owner.equals(user.email) ? route : null;
	}

	static User session(Map<String, String> p) {
		User user = users.get(lower(p.get("token[email]")));
		return user != null && user.tokens.contains(p.get("token[token]")) ? user : null;
	}

	/** The user owning this email and token, as the socket events carry them. */
	static User session(Object email, Object token) {
		Map<String, String> p = new HashMap<>();
		p.put("token[email]", String.valueOf(email));
		p.put("token[token]", String.valueOf(token));
		return session(p);
	}

	static String newToken(User user) {
		String token = randomHex(20);
		user.tokens.add(token);
		return token;
	}

	static String randomHex(int bytes) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			out.append(String.format("%02x", RANDOM.nextInt(256)));
		}
		return out.toString();
	}

	static User byId(Integer id) {
		for (User u : users.values()) {
			if (id != null && u.id == id) {
				return u;
			}
		}
		return null;
	}

	static void record(String path, Map<String, String> p) {
		received.computeIfAbsent(path, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
	}

	static Map<String, Object> ok(Object... more) {
		Map<String, Object> answer = obj("error", 0);
		answer.putAll(obj(more));
		return answer;
	}

	static Map<String, Object> error(int code, String message) {
		return obj("error", code, "message", message);
	}

	static BackendReplacement.Answer json(Object value) {
		return new BackendReplacement.Answer(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	static String lower(String s) {
		return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
	}

	static String plate(String s) {
		return s == null ? "" : s.trim().toUpperCase(Locale.ROOT);
	}

	private static Integer integer(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double number(Object o) {
		return ((Number) o).doubleValue();
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}
}
