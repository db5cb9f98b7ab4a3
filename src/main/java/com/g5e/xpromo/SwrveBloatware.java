/*
 * Connects the app to the Swrve SDK for events, purchases and messaging with push. onInitialize
 * takes the shared instance and sends custom message button actions to the native onEvent. It then
 * reads a push sender ID from the application metadata and starts the SDK with the client ID as
 * the user ID. Every later callback checks the instance first, so each does nothing before
 * onInitialize or after onShutdown. onPurchase keeps store data for the next purchase report to
 * use.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.swrve.sdk.ISwrve;
import com.swrve.sdk.SwrveInstance;
import com.swrve.sdk.SwrveResourceManager;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.HashMap;

/*package*/ class SwrveBloatware
	implements IActivityListener
{
	/**
	 * This method is implemented in native code. It receives the offer ID and action of each
	 * custom button tapped in a message.
	 */
	native void onEvent(String _id, String _action);
	
	protected int m_appId;
	protected String m_apiKey;
	protected String m_clientUDID;
	
	protected ISwrve m_swrveInstance;
	protected Activity m_activity;

	/**
	 * Holds the receipt that onPurchase saves for the next purchase report. It is cleared once
	 * used, so a receipt goes with only one purchase.
	 */
	protected Bundle m_iapData;

	/*package*/ SwrveBloatware(final int _appId, final String _apiKey, final String _clientUDID)
	{
		m_appId       = _appId;
		m_apiKey      = _apiKey;
		m_clientUDID  = _clientUDID;
		m_swrveInstance = null;
	}
	
	@Override
	public void onInitialize(Activity _activity) 
	{
		m_activity = _activity;
		m_swrveInstance = SwrveInstance.getInstance();
		m_swrveInstance.setCustomButtonListener(
            new ISwrveCustomButtonListener() {
                @Override
                public void onAction(String _offerId, String _action) {
                	SwrveBloatware.this.onEvent(_offerId, _action);
                }
        });
		
		// Configure push
		String senderID = "YOUR_GCM_SENDER_ID";
		// Any exception here, such as missing metadata or a missing key, leaves the default sender
		// ID in place.
		try
		{
			PackageManager pm = m_activity.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);
			
			senderID = ai.metaData.getString("PW_PROJECT_ID").substring(1); // The stored value carries one leading character before the project ID
		}
		catch (Exception e)
		{
			 // Keep the default project ID
		}
		Log.i("SwrveBloatware", "GCM Project ID: \"" + senderID + "\"");
		
		SwrveConfig config = SwrveConfig.withPush(senderID);
		config.setUserId(m_clientUDID);
		
		m_swrveInstance.onCreate(m_activity, m_appId, m_apiKey, config);
	}

	@Override
	public void onShutdown() 
	{
		if (m_swrveInstance != null)
		{
			m_swrveInstance.onDestroy(m_activity);
		}
		m_swrveInstance = null;
	}

	@Override
	public void onSuspend() 
	{
		if (m_swrveInstance != null)
		{
			m_swrveInstance.onPause();
		}
	}

	@Override
	public void onResume() 
	{
		if (m_swrveInstance != null)
		{
			m_swrveInstance.onResume(m_activity);
		}
	}

	@Override
	public void onPurchase(Object _storeRequest, Object _storeProduct, String _purchaseToken) 
	{
		// Only a Bundle is kept. Any other request type leaves data saved earlier unchanged.
		if ((_storeRequest != null) && (_storeRequest instanceof Bundle))
		{
			m_iapData = (Bundle) _storeRequest;
		}
	}

	@Override
	public void onReport(long _context, String _command, String[] _parameters) 
	{
		if (m_swrveInstance != null)
		{

			if (_parameters.length != 0)
			{
				// For a purchase, parameter 1 is the product ID, and with more than two parameters
				// the last one is the price.
				if ((_command.equals("inapp_purchase")) && (_parameters.length >= 2))
				{
					String productId = _parameters[1];
					double cost = 0;
					if (_parameters.length > 2)
					{
						cost = Double.parseDouble(_parameters[_parameters.length - 1]);
					}

					// When receipt data is saved, the purchase is sent with its purchase data and
					// signature. Otherwise a plain purchase of quantity 1 is reported.
					if ((m_iapData != null))
					{
						m_swrveInstance.iapPlay(
								productId,
								cost,
								"USD",
								m_iapData.getString("INAPP_PURCHASE_DATA"),
								m_iapData.getString("INAPP_DATA_SIGNATURE")
								);
						m_iapData = null;
					}
					else
					{
						m_swrveInstance.iap(1, productId, cost, "USD");
					}
					// A matched special command returns here so it is not logged again as a
					// generic event.
					return;
				}
				
				if ((_command.equals("inc_level")) && (_parameters.length >= 2))
				{
					HashMap <String, String> info = new HashMap <String, String>();
					info.put("level", _parameters[1]);
					m_swrveInstance.userUpdate(info);
					return;
				}
				
				// Only the odd indexes are read: 1 is the item ID, 3 the count, 5 the resource ID
				// and 7 the cost.
				if ((_command.equals("item_buy_for_resource"))  && (_parameters.length >= 8))
				{
					String itemId = _parameters[1];
					int    count  = Integer.parseInt(_parameters[3]);
					String resourceId = _parameters[5];
					int    resourceCost = Integer.parseInt(_parameters[7]);
					m_swrveInstance.purchase(itemId, resourceId, resourceCost, count);
					return;
				}
				if ((_command.equals("resource_change"))  && (_parameters.length >= 12))
				{
					String resourceId = _parameters[1];
					// For example, parameters 5, 7, 9 and 11 holding 10, 3, 2 and 0 give -10+3+2+0
					// = -5.
					int    delta  =
							-Integer.parseInt(_parameters[5]) +
							 Integer.parseInt(_parameters[7]) +
							 Integer.parseInt(_parameters[9]) +
							 Integer.parseInt(_parameters[11]);
					m_swrveInstance.currencyGiven(resourceId, delta);
					return;
				}
			}
			
			// This is reached by any other command, or by a special command with too few
			// parameters.
			if (_parameters.length != 0)
			{
				HashMap <String, String> exInfo = new HashMap <String, String>();
				// Generic events are treated as key/value pairs; an odd count leaves the last key out.
				for (int i = 0; i + 1 < _parameters.length; i += 2)
				{
					exInfo.put(_parameters[i], _parameters[i+1]);
				}
				m_swrveInstance.event(_command, exInfo);
			}
			else
			{
				m_swrveInstance.event(_command);
			}
		}
	}
	
	@Override
	public void onShowOffer(String _offerID)
	{
		if (m_swrveInstance != null)
		{
			m_swrveInstance.event(_offerID);
		}
	}
	
	/**
	 * Returns null when the SDK is not started, when there is no resource manager, or when the
	 * attribute is missing, since null is the default passed in.
	 */
	public String getResourceAttribute(final String _resourceId, final String _attributeName)
	{
		String v = null;
		if (m_swrveInstance != null)
		{
			SwrveResourceManager rm = m_swrveInstance.getResourceManager();
			if (rm != null)
			{
				v = rm.getAttributeAsString(_resourceId, _attributeName, null);
			}
		}
		
		return v;
	}
}
