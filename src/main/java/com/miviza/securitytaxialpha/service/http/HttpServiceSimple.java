package com.miviza.securitytaxialpha.service.http;

import com.miviza.securitytaxialpha.enums.GeneralValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One request to the app's server: the added params go form-encoded (UTF-8) in the body and the
 * answer's body is kept as text.
 */
public class HttpServiceSimple {

	String url;
	/**
	 * Sent in the order added; a name added twice is sent twice.
	 */
	ArrayList<String[]> params = new ArrayList<String[]>();
	String response;

	public HttpServiceSimple(String url){
		this.url = url;
	}

	public void AddParam(String name, String value){
		params.add(new String[] { name, value });
	}

	/**
	 * Runs the request on the calling thread. A connection failure or an answer other than 2xx
	 * throws, so callers take their failure path.
	 */
	public void execute(GeneralValues method) throws Exception {
		HttpURLConnection connection = connect(method);
		try {
			response = new String(readAll(connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public String getResponse(){
		return this.response;
	}

	/**
	 * Sends the request with the given method (its name, e.g. POST) and returns the connection
	 * once the server has answered 2xx.
	 */
	HttpURLConnection connect(GeneralValues method) throws IOException {
		StringBuilder body = new StringBuilder();
		for (String[] param : params) {
			// '&' only between pairs, e.g. "a=1&b=2".
			if (body.length() > 0) {
				body.append('&');
			}
			// Names and values are encoded, so "a b&c" becomes "a+b%26c".
			body.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(param[1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The constant's name is the method, e.g. POST.
		connection.setRequestMethod(method.toString());
		// A body is always written, empty when there are no params.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Blocks until the server answers.
		int code = connection.getResponseCode();
		if (code < 200 || code > 299) {
			// Closed here because the caller gets no connection when this throws.
			connection.disconnect();
			throw new IOException("HTTP " + code + " from " + url);
		}
		return connection;
	}

	/**
	 * Reads to the end of the stream and closes it; 4096 is only the chunk size.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		return bytes.toByteArray();
	}
}
