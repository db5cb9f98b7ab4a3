/*
 * Stand-in for the Flurry analytics SDK, an ad service that is not rebuilt: each call is logged
 * under the tag "Flurry" with the values it was given.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent
{
	private static final String TAG = "Flurry";

	public static void setLogEnabled(boolean enabled)
	{
		Log.i(TAG, "setLogEnabled " + enabled);
	}

	public static void init(Context context, String apiKey)
	{
		Log.i(TAG, "init " + apiKey);
	}

	public static void onStartSession(Context context)
	{
		Log.i(TAG, "onStartSession " + context);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "onEndSession " + context);
	}

	public static void logEvent(String eventId, boolean timed)
	{
		Log.i(TAG, "logEvent " + eventId + " timed=" + timed);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		Log.i(TAG, "logEvent " + eventId + " " + new TreeMap<String, String>(parameters) + " timed=" + timed);
	}

	public static void endTimedEvent(String eventId)
	{
		Log.i(TAG, "endTimedEvent " + eventId);
	}
}
