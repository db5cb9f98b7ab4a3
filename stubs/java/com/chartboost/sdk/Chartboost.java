/*
 * Stand-in for the Chartboost ad SDK, an ad service that is not rebuilt: each call is logged
 * under the tag "Chartboost" with the values it was given.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost
{
	private static final String TAG = "Chartboost";

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		Log.i(TAG, "startWithAppId " + activity + " " + appId + " " + appSignature);
	}

	public static void onCreate(Activity activity)
	{
		Log.i(TAG, "onCreate " + activity);
	}

	public static void onStart(Activity activity)
	{
		Log.i(TAG, "onStart " + activity);
	}

	public static void onResume(Activity activity)
	{
		Log.i(TAG, "onResume " + activity);
	}

	public static void onPause(Activity activity)
	{
		Log.i(TAG, "onPause " + activity);
	}

	public static void onStop(Activity activity)
	{
		Log.i(TAG, "onStop " + activity);
	}

	public static void onDestroy(Activity activity)
	{
		Log.i(TAG, "onDestroy " + activity);
	}
}
