/*
 * Stand-in for the Facebook SDK 3, a sign-in service that does its work only against Facebook's
 * servers, which can't be had here: it is not rebuilt. An error of the SDK.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
