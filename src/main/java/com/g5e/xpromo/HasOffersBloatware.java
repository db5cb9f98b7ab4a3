/*
 * Measures sessions and in-app purchases through MobileAppTracker. The constructor stores
 * settings, and onInitialize sets up the shared tracker instance and configures it. onShutdown
 * drops the reference, and after that onReport stops reporting. Debug mode turns on both the
 * tracker's debug output and its acceptance of duplicate events.
 */
package com.g5e.xpromo;

import android.app.Activity;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;

/*package*/ class HasOffersBloatware
	implements IActivityListener
{
	final String m_apiKey;
	final boolean m_isDebugMode; 
	final String m_packageNameOverride;
	private MobileAppTracker m_tracker;
	
	/*package*/ HasOffersBloatware(final String _apiKey, final boolean _isDebugMode, final String _packageNameOverride)
	{
		m_apiKey                = _apiKey;
		m_isDebugMode           = _isDebugMode;
		m_packageNameOverride   = _packageNameOverride;
	}
	
	@Override
	public void onInitialize(Activity _activity)
	{
		MobileAppTracker.init(_activity, "YOUR_ADVERTISER_ID", m_apiKey);

		m_tracker = MobileAppTracker.getInstance();
		m_tracker.setDebugMode(m_isDebugMode);
		m_tracker.setAllowDuplicates(m_isDebugMode);
		m_tracker.setReferralSources(_activity);
		
		// A null or empty override leaves the tracker's own package name in place.
		if (m_packageNameOverride != null && !m_packageNameOverride.isEmpty())
		{
			m_tracker.setPackageName(m_packageNameOverride);
		}
	}
	
	@Override
	public void onShutdown()
	{
		m_tracker = null;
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
		// Each resume measures a session. This relies on the tracker having been set by
		// onInitialize and not yet cleared by onShutdown.
		m_tracker.measureSession();
	}
	
	@Override
	public void onReport(long _context, String _command, String[] _parameters)
	{
		if (m_tracker != null)
		{
			if (_command.equals("inapp_purchase"))
			{
				double cost = 0;
				if (_parameters.length > 2) {
					cost = Double.parseDouble(_parameters[_parameters.length - 1]);
				}
				// Parameter 1 is the product ID, and when there are more than two parameters the
				// last one is the price. For example, {"x","sku","0.99"} gives an event named
				// "inapp_purchase:sku" with one item worth 0.99.
				String productId = _parameters[1];
				List<MATEventItem> items = new ArrayList<MATEventItem>();
				items.add(new MATEventItem(productId).withRevenue(cost));
				MATEvent event = new MATEvent(_command + ":" + productId).withEventItems(items);
				m_tracker.measureEvent(event);
			}
		}
	}
	
	@Override
	public void onShowOffer(String _offerID)
	{
		// Nothing to do	
	}
}
