package com.facebook;

/**
 * Stand-in for Facebook SDK 3's HttpMethod: how a Request reaches the Graph.
 */
public enum HttpMethod {
	GET,
	/**
	 * The SDK also has DELETE.
	 */
	POST
}
