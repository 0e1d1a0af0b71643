package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Stand-in for Facebook SDK 3's Response: the Graph's JSON answer, or the error instead.
 */
public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
