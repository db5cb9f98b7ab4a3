/*
 * Callback set that each tracking adapter implements to follow the activity lifecycle, purchases,
 * reports and shown offers.
 */
package com.g5e.xpromo;

import android.app.Activity;

/*package*/ interface IActivityListener
{
	void onInitialize(Activity _activity);
	void onShutdown();

	void onPurchase(Object _storeRequest, Object _storeProduct, String _purchaseToken);
	void onSuspend();
	void onResume();

	void onReport(long _context, String _command, String[] _parameters);
	void onShowOffer(String _offerId);
}
