/*
 * Small working replacement of Twitter's API as twitter4j 3.0.5 reaches it with useSSL=false (its OAuth
 * sign-in: request token, authentication page, access token; and statuses/update.json) and of Facebook's
 * Graph as the Facebook stand-in reaches it (GET me, POST me/feed), for their accounts in the seed data.
 * OAuth signatures are not checked, only that the tokens were handed out here.
 */
package replacement;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static replacement.Json.obj;

/**
 * Serves Twitter's three-step OAuth sign-in, status updates, and Facebook's me and me/feed from
 * static maps that clear empties. Twitter params are the request's own params merged with the
 * quoted pairs of the Authorization header. A request token lives until its access_token exchange,
 * whose verifier must equal the one approvalUrl hands out. The resulting access token then
 * authorizes statuses/update.json until the next clear.
 */
class Social {

	/** Request token -> {secret, callback, verifier}. */
	static final Map<String, String[]> requestTokens = new HashMap<>();
	static final Map<String, String> accessTokens = new HashMap<>();
	static final List<String> tweets = new ArrayList<>();
	static final List<Map<String, String>> facebookPosts = new ArrayList<>();
	/** Set when the user takes the app off their Facebook account: its tokens are refused. */
	static boolean facebookAppRemoved;
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	static void clear() {
		requestTokens.clear();
		accessTokens.clear();
		tweets.clear();
		facebookPosts.clear();
		facebookAppRemoved = false;
	}

	@SuppressWarnings("unchecked")
	static BackendReplacement.Answer twitter(String path, Map<String, String> p, String authorization) {
		Map<String, String> oauth = new HashMap<>(p);
		Matcher matcher = OAUTH_PARAM.matcher(authorization == null ? "" : authorization);
		while (matcher.find()) {
			oauth.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
		}
		Map<String, Object> account = (Map<String, Object>) Backend.seed.get("twitter");
		String token = oauth.getOrDefault("oauth_token", "");
		String[] request = requestTokens.get(token);
		switch (path) {
		case "/oauth/request_token":
			if (!oauth.containsKey("oauth_consumer_key") || !oauth.containsKey("oauth_callback")) {
				return text(401, "Failed to validate oauth signature and token");
			}
			token = Backend.randomHex(16);
			String secret = Backend.randomHex(16);
			requestTokens.put(token, new String[] { secret, oauth.get("oauth_callback"), Backend.randomHex(8) });
			return text(200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		case "/oauth/authenticate":
		case "/oauth/authorize":
			if (request == null) {
				return html(404, "<p>Este enlace de autorización ya no es válido.</p>");
			}
			return html(200, "<h1>Twitter</h1><p>¿Autorizar a la aplicación a usar tu cuenta @" + account.get("screen_name")
					+ " y publicar por ti?</p><p><a id=\"allow\" href=\"" + approvalUrl(token) + "\">Autorizar aplicación</a> <a id=\"deny\" href=\""
					+ request[1] + "?denied=" + token + "\">Cancelar</a></p>");
		case "/oauth/access_token":
			if (request == null || !request[2].equals(oauth.get("oauth_verifier"))) {
				return text(401, "Invalid request token or verifier");
			}
			requestTokens.remove(token);
			token = account.get("user_id") + "-" + Backend.randomHex(16);
			accessTokens.put(token, Backend.randomHex(16));
			return text(200, "oauth_token=" + token + "&oauth_token_secret=" + accessTokens.get(token) + "&user_id="
					+ account.get("user_id") + "&screen_name=" + account.get("screen_name"));
		case "/1.1/statuses/update.json":
			if (!accessTokens.containsKey(token)) {
				return json(401, obj("errors", List.of(obj("message", "Invalid or expired token", "code", 89))));
			}
			String status = p.getOrDefault("status", "");
			if (status.isEmpty()) {
				return json(403, obj("errors", List.of(obj("message", "Missing required parameter: status", "code", 170))));
			}
			tweets.add(status);
			// Ids count up from a fixed base, so the second tweet gets 300000000000000002, whereas
			// Twitter's own ids are not sequential.
			long id = 300000000000000000L + tweets.size();
			String now = twitterDate(new Date());
			Map<String, Object> user = obj("id", account.get("user_id"), "id_str", String.valueOf(account.get("user_id")),
					"name", account.get("name"), "screen_name", account.get("screen_name"), "created_at", now,
					"lang", "es", "protected", false, "followers_count", 0, "friends_count", 0, "statuses_count", tweets.size());
			return json(200, obj("created_at", now, "id", id, "id_str", String.valueOf(id), "text", status, "source", "web",
					"truncated", false, "favorited", false, "retweeted", false, "retweet_count", 0, "user", user,
					"entities", obj("hashtags", List.of(), "urls", List.of(), "user_mentions", List.of())));
		default:
			return json(404, obj("errors", List.of(obj("message", "Sorry, that page does not exist", "code", 34))));
		}
	}

	static String approvalUrl(String requestToken) {
		String[] request = requestTokens.get(requestToken);
		return request == null ? null : request[1] + "?oauth_token=" + URLEncoder.encode(requestToken, StandardCharsets.UTF_8)
				+ "&oauth_verifier=" + request[2];
	}

	@SuppressWarnings("unchecked")
	static BackendReplacement.Answer facebook(String method, String path, Map<String, String> p) {
		Map<String, Object> account = (Map<String, Object>) Backend.seed.get("facebook");
		// Any non-empty access_token passes here, whereas the real Graph checks the token itself;
		// only facebookAppRemoved refuses them.
		if (p.getOrDefault("access_token", "").isEmpty()) {
			return json(400, obj("error", obj("message", "An active access token must be used to query information about the current user.",
					"type", "OAuthException", "code", 2500)));
		}
		if (facebookAppRemoved) {
			return json(400, obj("error", obj("message", "Error validating access token: The user has not authorized application.",
					"type", "OAuthException", "code", 190)));
		}
		if (path.equals("/me")) {
			return json(200, account);
		}
		if (path.equals("/me/feed") && method.equals("POST")) {
			Map<String, String> post = new LinkedHashMap<>(p);
			post.remove("access_token");
			facebookPosts.add(post);
			return json(200, obj("id", account.get("id") + "_" + facebookPosts.size()));
		}
		return json(404, obj("error", obj("message", "Unknown path components: " + path, "type", "OAuthException", "code", 2500)));
	}

	private static String twitterDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static BackendReplacement.Answer text(int status, String body) {
		return new BackendReplacement.Answer(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static BackendReplacement.Answer html(int status, String body) {
		return new BackendReplacement.Answer(status, "text/html; charset=utf-8",
				("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Twitter</title></head><body>" + body + "</body></html>")
						.getBytes(StandardCharsets.UTF_8));
	}

	private static BackendReplacement.Answer json(int status, Object value) {
		return new BackendReplacement.Answer(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}
}
