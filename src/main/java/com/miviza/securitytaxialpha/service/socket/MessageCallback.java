package com.miviza.securitytaxialpha.service.socket;

import org.json.JSONObject;

/**
 * Receives what the socket brings; IOSocket calls it on the socket's own thread.
 */
public interface MessageCallback {

	/**
	 * Called for a named socket event; data holds the objects that came with it.
	 */
	void on(String event, JSONObject... data);

	void onMessage(String message);

	void onMessage(JSONObject message);

	void onConnect();

	void onDisconnect();

	void onConnectFailure();

}
