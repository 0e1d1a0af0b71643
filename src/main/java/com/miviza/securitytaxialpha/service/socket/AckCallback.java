package com.miviza.securitytaxialpha.service.socket;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives the server's answer (the ack's arguments) to one emitted event.
 */
public interface AckCallback {

	/**
	 * Runs on the socket's thread; data is empty when the server acks without arguments.
	 */
	void callback(JSONArray data) throws JSONException;

}
