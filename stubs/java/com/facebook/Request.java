package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Stand-in for Facebook SDK 3's Request: one Graph call over plain HTTP to
 * http://graph.facebook.com/<graphPath>, its parameters and the session's token (access_token)
 * in the query string (GET) or form-encoded in the body (POST).
 */
public class Request {

	/**
	 * Plain http in this stub, unlike the SDK, which calls the Graph over https.
	 */
	private static final String GRAPH_URL = "http://graph.facebook.com/";

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	Response executeAndWait() {
		try {
			StringBuilder params = new StringBuilder("access_token=").append(URLEncoder.encode(session.getAccessToken(), "UTF-8"));
			if (parameters != null) {
				for (String key : parameters.keySet()) {
					params.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
				}
			}
			HttpURLConnection connection;
			if (httpMethod == HttpMethod.POST) {
				connection = (HttpURLConnection) new URL(GRAPH_URL + graphPath).openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.close();
			} else {
				connection = (HttpURLConnection) new URL(GRAPH_URL + graphPath + "?" + params).openConnection();
			}
			// Any status other than 200 gives a bare "HTTP <code>" error here; the SDK reads the
			// Graph's error JSON instead.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new Response(null, new FacebookRequestError("HTTP " + connection.getResponseCode()));
			}
			InputStream in = connection.getInputStream();
			String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return new Response(new GraphObject(new JSONObject(body)), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(e.toString()));
		}
	}

	public interface Callback {

		void onCompleted(Response response);
	}
}
