package com.facebook;

/**
 * Stand-in for Facebook SDK 3's FacebookRequestError: why a Request failed.
 */
public class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
