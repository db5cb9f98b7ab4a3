/*
 * Stand-in for the Facebook SDK 3, a sign-in service that does its work only against Facebook's
 * servers, which can't be had here: it is not rebuilt. The answer to a request, with its error if it failed.
 */
package com.facebook;

public class Response {

	private final FacebookException	m_Error;

	Response(FacebookException error) {
		m_Error = error;
	}

	public FacebookException getError() {
		return m_Error;
	}
}
