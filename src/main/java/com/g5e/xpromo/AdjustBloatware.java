/*
 * Sends lifecycle changes and purchase reports to the Adjust SDK. The constructor only stores
 * settings, and onInitialize builds the config and starts the SDK. onReport does nothing until
 * that config exists. Debug mode picks the sandbox environment and debug logging.
 */
package com.g5e.xpromo;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

/*package*/ class AdjustBloatware
	implements IActivityListener
{
	final String m_apiKey;
	final boolean m_isDebugMode; 
	final String m_purchaseToken; 
	AdjustConfig m_config;
	
	/*package*/ AdjustBloatware(final String _apiKey, final boolean _isDebugMode, final String _purchaseToken)
	{
		m_apiKey = _apiKey;
		m_isDebugMode = _isDebugMode;
		m_purchaseToken = _purchaseToken;
	}
	
	@Override
	public void onInitialize(Activity _activity)
	{
		m_config = new AdjustConfig(_activity, m_apiKey, m_isDebugMode ? "sandbox" : "production");
		
		m_config.setEventBufferingEnabled(true);
		
		if (m_isDebugMode)
		{
			m_config.setLogLevel(LogLevel.DEBUG);
		}

		Adjust.onCreate(m_config);
	}

	@Override
	public void onShutdown()
	{
		// Nothing to do
	}

	@Override
	public void onSuspend()
	{
		Adjust.onPause();
	}

	@Override
	public void onResume()
	{
		Adjust.onResume();
	}

	@Override
	public void onPurchase(Object _storeRequest, Object _storeProduct, String _purchaseToken)
	{
		// Nothing to do
	}

	@Override
	public void onReport(long _context, String _command, String[] _parameters)
	{
		if (m_config != null)
		{
			if (_command.equals("inapp_purchase"))
			{
				// The last parameter is read as the price only when there are more than two. For
				// example, {"x","sku","0.99"} gives 0.99, and two or fewer parameters report 0
				// USD.
				double cost = 0;
				if (_parameters.length > 2)
				{
					cost = Double.parseDouble(_parameters[_parameters.length - 1]);
				}
				// Every purchase uses the one event token given to the constructor, whatever the
				// product.
				AdjustEvent event = new AdjustEvent(m_purchaseToken);
				event.setRevenue(cost, "USD");
				Adjust.trackEvent(event);
			}
		}
	}

	@Override
	public void onShowOffer(String _offerID)
	{
		// Nothing to do
	}
}
