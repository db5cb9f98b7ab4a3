/*
 * Stand-in for the Facebook SDK 3, a sign-in service that does its work only against Facebook's
 * servers, which can't be had here: it is not rebuilt. An error of the older Facebook API.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
