package com.facebook;

/**
 * Stand-in for Facebook SDK 3's SessionState: the states a stand-in Session goes through.
 */
public enum SessionState {
	/**
	 * The SDK has more states than these.
	 */
	CREATED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
