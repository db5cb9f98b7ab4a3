/*
 * Stand-in for the Facebook SDK 3, a sign-in service that does its work only against Facebook's
 * servers, which can't be had here: it is not rebuilt. A token cache in the app's shared preferences.
 */
package com.facebook;

import android.content.Context;

public class SharedPreferencesTokenCachingStrategy extends TokenCachingStrategy {

	/**
	 * Stores nothing; the SDK keeps the token in shared preferences.
	 */
	public SharedPreferencesTokenCachingStrategy(Context context) {
	}
}
