/*
 * Stand-in for the Facebook SDK 3, a sign-in service that does its work only against Facebook's
 * servers, which can't be had here: it is not rebuilt. The states of a session.
 */
package com.facebook;

public enum SessionState {
	/**
	 * No CREATED_TOKEN_LOADED, unlike the SDK.
	 */
	CREATED,
	OPENING,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
