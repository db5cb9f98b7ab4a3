/*
 * Reports in-app purchases to the Fiksu tracking library. The constructor stores nothing.
 * onInitialize sets up tracking on the application and keeps the activity as the context, and
 * onReport sends nothing until that context is set. Lifecycle, purchase and offer callbacks do
 * nothing.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.Context;

import com.fiksu.asotracking.FiksuTrackingManager;

/*package*/ class FiksuBloatware
	implements IActivityListener
{
	private Context m_context;
	
	/*package*/FiksuBloatware( final String _apiKey, final boolean _isDebugMode ) 
	{
	}
	
	@Override
	public void onInitialize( Activity _activity ) 
	{
		FiksuTrackingManager.initialize( _activity.getApplication() );
		m_context = _activity;
	}

	@Override
	public void onShutdown() 
	{
		// Nothing to do
	}

	@Override
	public void onPurchase(Object _storeRequest, Object _storeProduct, String _purchaseToken) 
	{
		// Nothing to do
	}

	@Override
	public void onSuspend() 
	{
		// Nothing to do
	}

	@Override
	public void onResume() 
	{
		// Nothing to do
	}

	@Override
	public void onReport(long _context, String _command, String[] _parameters) 
	{
		if ( m_context != null ) 
		{	
			if ( _command.equals( "inapp_purchase" ))
			{
				double cost = 0;
				// The last parameter is read as the price only when there are more than two;
				// otherwise 0 is uploaded. Every purchase is sent as the same event kind, in USD.
				if (_parameters.length > 2)
				{
					cost = Double.parseDouble(_parameters[_parameters.length - 1]);
				}
				FiksuTrackingManager.uploadPurchase( m_context, FiksuTrackingManager.PurchaseEvent.EVENT1, cost, "USD");
			}
				
		}
	}

	@Override
	public void onShowOffer(String _offerID) 
	{
		// Nothing to do
	}
}
