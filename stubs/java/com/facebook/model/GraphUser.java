/*
 * Stand-in for the Facebook SDK 3, a sign-in service that does its work only against Facebook's
 * servers, which can't be had here: it is not rebuilt. A Facebook account.
 */
package com.facebook.model;

public interface GraphUser {
	/**
	 * Only id and name; the SDK's GraphUser is a GraphObject with more fields.
	 */
	String getId();

	String getName();
}
