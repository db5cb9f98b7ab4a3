/*
 * Stand-in for the Swrve SDK, an ad and analytics service that is not rebuilt: the calls that
 * SwrveInstance's stand-in logs.
 */
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.Map;

public interface ISwrve
{
	void setCustomButtonListener(ISwrveCustomButtonListener listener);

	void onCreate(Activity activity, int appId, String apiKey, SwrveConfig config);

	void onDestroy(Activity activity);

	void onPause();

	void onResume(Activity activity);

	void iap(int quantity, String productId, double productPrice, String currency);

	void iapPlay(String productId, double productPrice, String currency, String purchaseData, String dataSignature);

	void userUpdate(Map<String, String> attributes);

	void purchase(String item, String currency, int cost, int quantity);

	void currencyGiven(String givenCurrency, int givenAmount);

	void event(String name);

	void event(String name, Map<String, String> payload);

	SwrveResourceManager getResourceManager();
}
