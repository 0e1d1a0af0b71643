package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for Facebook SDK 3's GraphObject: the JSON object the Graph answered.
 */
public class GraphObject {

	private final JSONObject innerJSONObject;

	/**
	 * A class here; in the SDK, GraphObject is an interface.
	 */
	public GraphObject(JSONObject innerJSONObject) {
		this.innerJSONObject = innerJSONObject;
	}

	public JSONObject getInnerJSONObject() {
		return innerJSONObject;
	}
}
