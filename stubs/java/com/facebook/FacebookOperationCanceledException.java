/*
 * Stand-in for the Facebook SDK 3, a sign-in service that does its work only against Facebook's
 * servers, which can't be had here: it is not rebuilt. The person at a Facebook screen canceled it.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
