/*
 * Links the Chartboost SDK to the app lifecycle. onInitialize starts the SDK with the stored app
 * ID and signature and keeps the activity, which the suspend, resume and shutdown calls later hand
 * back to the SDK. Reports, purchases and offers are ignored.
 */
package com.g5e.xpromo;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

/*package*/ class ChartboostBloatware
	implements IActivityListener
{
	final String m_appId;
	final String m_appSig;
	private Activity m_activity; 
	
	/*package*/ ChartboostBloatware( final String _appId, final String _appSignature )
	{
		m_appId = _appId;
		m_appSig = _appSignature;
	}
	
	@Override
	public void onInitialize( Activity _activity )
	{
		Chartboost.startWithAppId( _activity, m_appId, m_appSig );
		Chartboost.onCreate( _activity );

		// This field stays null until onInitialize runs, so the other lifecycle calls rely on that
		// call coming first.
		m_activity = _activity;
	}

	@Override
	public void onShutdown() 
	{
		Chartboost.onDestroy( m_activity );
	}

	@Override
	public void onPurchase(Object _storeRequest, Object _storeProduct, String _purchaseToken) 
	{
		// Nothing to do
	}

	@Override
	public void onSuspend() 
	{
		// Suspend maps to pause then stop, and resume maps to the reverse, start then resume.
		Chartboost.onPause( m_activity );
		Chartboost.onStop( m_activity );
	}

	@Override
	public void onResume() {
		Chartboost.onStart( m_activity );
		Chartboost.onResume( m_activity );
	}

	@Override
	public void onReport(long _context, String _command, String[] _parameters) 
	{
		// Nothing to do
	}

	@Override
	public void onShowOffer(String _offerID) 
	{
		// Nothing to do
	}
}
