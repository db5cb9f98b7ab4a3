/*
 * Stand-in for the HasOffers MobileAppTracker SDK, an ad service that is not rebuilt: each call
 * is logged under the tag "MobileAppTracker" with the values it was given.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker
{
	private static final String TAG = "MobileAppTracker";

	private static MobileAppTracker s_Instance;

	private MobileAppTracker()
	{
	}

	public static void init(Context context, String advertiserId, String conversionKey)
	{
		Log.i(TAG, "init " + advertiserId + " " + conversionKey);
		s_Instance = new MobileAppTracker();
	}

	public static MobileAppTracker getInstance()
	{
		return s_Instance;
	}

	public void setDebugMode(boolean debug)
	{
		Log.i(TAG, "setDebugMode " + debug);
	}

	public void setAllowDuplicates(boolean allow)
	{
		Log.i(TAG, "setAllowDuplicates " + allow);
	}

	public void setReferralSources(Activity activity)
	{
		Log.i(TAG, "setReferralSources " + activity);
	}

	public void setPackageName(String packageName)
	{
		Log.i(TAG, "setPackageName " + packageName);
	}

	public void measureSession()
	{
		Log.i(TAG, "measureSession");
	}

	public void measureEvent(MATEvent event)
	{
		Log.i(TAG, "measureEvent " + event);
	}
}
