/*
 * Stand-in for the Fiksu tracking SDK, an ad service that is not rebuilt: each call is logged
 * under the tag "Fiksu" with the values it was given.
 */
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class FiksuTrackingManager
{
	private static final String TAG = "Fiksu";

	public enum PurchaseEvent
	{
		EVENT1
	}

	public static void initialize(Application application)
	{
		Log.i(TAG, "initialize " + application);
	}

	public static void uploadPurchase(Context context, PurchaseEvent event, double price, String currency)
	{
		Log.i(TAG, "uploadPurchase " + event + " " + price + " " + currency);
	}
}
