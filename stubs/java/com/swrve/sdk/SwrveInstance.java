/*
 * Stand-in for the Swrve SDK, an ad and analytics service that is not rebuilt: its one instance
 * logs each call under the tag "Swrve" with the values it was given.
 */
package com.swrve.sdk;

import android.app.Activity;
import android.util.Log;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.Map;
import java.util.TreeMap;

public class SwrveInstance
{
	private static final String TAG = "Swrve";

	private static ISwrve s_Instance;

	public static synchronized ISwrve getInstance()
	{
		if (s_Instance == null)
			s_Instance = new LoggingSwrve();
		return s_Instance;
	}

	/**
	 * Unlike the Swrve SDK, which sends these events, purchases and user attributes to Swrve's
	 * servers, nothing leaves the device here, and the stored button listener is never called
	 * because no Swrve message is ever shown.
	 */
	private static class LoggingSwrve implements ISwrve
	{
		private final SwrveResourceManager m_ResourceManager = new SwrveResourceManager();
		private ISwrveCustomButtonListener m_CustomButtonListener;

		@Override
		public void setCustomButtonListener(ISwrveCustomButtonListener listener)
		{
			m_CustomButtonListener = listener;
			Log.i(TAG, "setCustomButtonListener");
		}

		@Override
		public void onCreate(Activity activity, int appId, String apiKey, SwrveConfig config)
		{
			Log.i(TAG, "onCreate " + appId + " " + apiKey + " " + config);
		}

		@Override
		public void onDestroy(Activity activity)
		{
			Log.i(TAG, "onDestroy");
		}

		@Override
		public void onPause()
		{
			Log.i(TAG, "onPause");
		}

		@Override
		public void onResume(Activity activity)
		{
			Log.i(TAG, "onResume");
		}

		@Override
		public void iap(int quantity, String productId, double productPrice, String currency)
		{
			Log.i(TAG, "iap " + quantity + " " + productId + " " + productPrice + " " + currency);
		}

		@Override
		public void iapPlay(String productId, double productPrice, String currency, String purchaseData, String dataSignature)
		{
			Log.i(TAG, "iapPlay " + productId + " " + productPrice + " " + currency + " " + purchaseData + " " + dataSignature);
		}

		@Override
		public void userUpdate(Map<String, String> attributes)
		{
			Log.i(TAG, "userUpdate " + new TreeMap<String, String>(attributes));
		}

		@Override
		public void purchase(String item, String currency, int cost, int quantity)
		{
			Log.i(TAG, "purchase " + item + " " + currency + " " + cost + " " + quantity);
		}

		@Override
		public void currencyGiven(String givenCurrency, int givenAmount)
		{
			Log.i(TAG, "currencyGiven " + givenCurrency + " " + givenAmount);
		}

		@Override
		public void event(String name)
		{
			Log.i(TAG, "event " + name);
		}

		@Override
		public void event(String name, Map<String, String> payload)
		{
			Log.i(TAG, "event " + name + " " + new TreeMap<String, String>(payload));
		}

		@Override
		public SwrveResourceManager getResourceManager()
		{
			return m_ResourceManager;
		}
	}
}
