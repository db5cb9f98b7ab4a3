/*
 * Stand-in for the Adjust attribution SDK, an ad service that is not rebuilt: each call is logged
 * under the tag "Adjust" with the values it was given.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust
{
	static final String TAG = "Adjust";

	/**
	 * Only logs, where Adjust sends data.
	 */
	public static void onCreate(AdjustConfig config)
	{
		Log.i(TAG, "onCreate " + config);
	}

	public static void onPause()
	{
		Log.i(TAG, "onPause");
	}

	public static void onResume()
	{
		Log.i(TAG, "onResume");
	}

	public static void trackEvent(AdjustEvent event)
	{
		Log.i(TAG, "trackEvent " + event);
	}
}
