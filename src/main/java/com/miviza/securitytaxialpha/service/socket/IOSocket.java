/*
 * connect fetches a session id over HTTP on its own thread and then opens a WebSocket; the
 * server's 1 frame marks the link as connected, and only after that does emit send events. receive
 * splits each frame and hands it to the MessageCallback, while acks are matched to emitted events
 * by a counter id. disconnect may be called at any stage.
 */
package com.miviza.securitytaxialpha.service.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket.io 0.9 client: the HTTP handshake gives the session id, then a WebSocket carries the
 * frames "type:id:endpoint:data". The callbacks come on the socket's own threads.
 */
public class IOSocket {

	private String url;
	private MessageCallback callback;
	private WebSocketClient webSocket;
	/**
	 * Set only by the server's 1 frame and cleared in onClose; emit throws while it is false.
	 */
	private volatile boolean connected = false;
	/**
	 * True from connect until the link is confirmed, fails, or disconnect clears it; open and the
	 * 1 frame read it so that an early disconnect is honoured.
	 */
	private volatile boolean connecting = false;
	private AtomicInteger ackCount = new AtomicInteger();
	/**
	 * Concurrent, because emit adds entries on the caller's thread while receive removes them on
	 * the socket's thread.
	 */
	private Map<Integer, AckCallback> acks = new ConcurrentHashMap<Integer, AckCallback>();

	public IOSocket(String url, MessageCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	/**
	 * Connects on a new thread; onConnect or onConnectFailure tells the result.
	 */
	public void connect() {
		connecting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url + "/socket.io/1/?t=" + System.currentTimeMillis()).openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					// The id is the first colon-separated field of the answer, so
					// sid:60:60:websocket gives sid; an empty answer throws and goes to
					// onConnectFailure.
					String sessionId = reader.readLine().split(":")[0];
					reader.close();
					// Only the leading http is swapped, so http turns into ws and https turns into
					// wss.
					open(new URI(url.replaceFirst("^http", "ws") + "/socket.io/1/websocket/" + sessionId));
				} catch (Exception e) {
					connecting = false;
					callback.onConnectFailure();
				}
			}
		}).start();
	}

	private synchronized void open(URI uri) {
		// a disconnect during the handshake ends the connection here
		if (!connecting) {
			return;
		}
		webSocket = new WebSocketClient(uri) {

			@Override
			public void onOpen(ServerHandshake handshake) {
			}

			@Override
			public void onMessage(String message) {
				receive(message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				// One report per close: onDisconnect after the 1 frame, onConnectFailure before
				// it.
				connecting = false;
				if (connected) {
					connected = false;
					callback.onDisconnect();
				} else {
					callback.onConnectFailure();
				}
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
			}
		};
		webSocket.connect();
	}

	private void receive(String frame) {
		// The limit of 4 keeps colons inside the data intact: 5:::{...} gives type 5, an empty id
		// and endpoint, then the JSON, while 1:: gives empty data.
		String[] parts = frame.split(":", 4);
		String data = parts.length > 3 ? parts[3] : "";
		try {
			switch (parts[0].charAt(0)) {
			case '0':
				webSocket.close();
				break;
			case '1':
				// a disconnect while the WebSocket was opening ends the connection here
				if (!connecting) {
					disconnect();
					break;
				}
				connected = true;
				connecting = false;
				callback.onConnect();
				break;
			case '2':
				if (webSocket.isOpen()) {
					webSocket.send("2::");
				}
				break;
			case '3':
				callback.onMessage(data);
				break;
			case '4':
				callback.onMessage(new JSONObject(data));
				break;
			case '5':
				JSONObject event = new JSONObject(data);
				JSONArray args = event.optJSONArray("args");
				JSONObject[] objects = new JSONObject[args == null ? 0 : args.length()];
				for (int i = 0; i < objects.length; i++) {
					objects[i] = args.optJSONObject(i);
				}
				callback.on(event.getString("name"), objects);
				break;
			case '6':
				int plus = data.indexOf('+');
				// Ack data is id+args, so 12+[{}] gives id 12 and [{}], and a bare 12 gives an
				// empty array; remove makes each callback run at most once.
				AckCallback ack = acks.remove(Integer.valueOf(plus < 0 ? data : data.substring(0, plus)));
				if (ack != null) {
					ack.callback(plus < 0 ? new JSONArray() : new JSONArray(data.substring(plus + 1)));
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/**
	 * Sends the event with data as its one argument; with an ack, the server's answer goes to it.
	 */
	public void emit(String event, JSONObject data, AckCallback ack) throws IOException {
		if (!connected) {
			throw new IOException("socket not connected");
		}
		String id = "";
		try {
			if (ack != null) {
				// Ids start at 1; with id 12 the frame begins 5:12+:: and the server's 6 frame for
				// id 12 reaches this ack.
				int number = ackCount.incrementAndGet();
				acks.put(number, ack);
				id = number + "+";
			}
			webSocket.send("5:" + id + "::" + new JSONObject().put("name", event).put("args", new JSONArray().put(data)));
		} catch (JSONException e) {
			throw new IOException(e);
		} catch (WebsocketNotConnectedException e) {
			throw new IOException(e);
		}
	}

	public synchronized void disconnect() {
		// Cleared first so that a pending handshake or open stops; close then triggers onClose,
		// which reports onDisconnect if the link was up.
		connecting = false;
		if (webSocket != null) {
			if (webSocket.isOpen()) {
				webSocket.send("0::");
			}
			webSocket.close();
		}
	}

}
