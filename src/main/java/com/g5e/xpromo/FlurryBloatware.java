package com.g5e.xpromo;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*package*/ class FlurryBloatware
	implements IActivityListener
{
	final String m_apiKey;
	private Context m_context;
	
	/*package*/ FlurryBloatware( final String _apiKey, final boolean _isDebugMode )
	{
		m_apiKey = _apiKey;
		
		FlurryAgent.setLogEnabled(_isDebugMode);
	}

	@Override
	public void onInitialize( Activity _activity )
	{
		FlurryAgent.init( _activity, m_apiKey );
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
		// Each suspend ends the session and each resume starts a new one, using the stored
		// activity.
		FlurryAgent.onEndSession(m_context);
	}

	@Override
	public void onResume()
	{
		FlurryAgent.onStartSession(m_context);
	}

	@Override
	public void onReport(long _context, String _command, String[] _parameters)
	{
		if ( m_context != null ) 
		{
			boolean isTimed   = false;
			boolean doEndTime = false;
			
			// When present, _parameters[1] flags the event: "true" starts a timed event, "false"
			// ends one. Any other value, or no second entry, leaves a plain event.
			if (_parameters.length > 1)
			{
				if (_parameters[1].equals("true"))
				{
					isTimed = true;
				}
				else
				{
					if (_parameters[1].equals("false"))
					{
						isTimed = doEndTime = true;
					}
				}
				if (isTimed)
				{
					// For timed events the first two entries are dropped, and the rest form
					// key/value pairs. For example, ["x","true","k","v"] becomes {k=v}.
					_parameters =  Arrays.copyOfRange(_parameters, 2, _parameters.length);
				}
			}
			
			if (doEndTime)
			{
				FlurryAgent.endTimedEvent(_command);
			}
			else
			{
				if (_parameters.length != 0)
				{
					Map<String, String> dictionary = new HashMap<String, String>(_parameters.length >> 1);
					// Parameters are read as key/value pairs; an odd count leaves the last key out.
					for (int i = 0; i + 1 < _parameters.length; i += 2)
					{
						dictionary.put(_parameters[i], _parameters[i+1]);
					}
					FlurryAgent.logEvent(_command, dictionary, isTimed);
				}
				else
				{
					FlurryAgent.logEvent(_command, isTimed);
				}
			}
		}
	}

	@Override
	public void onShowOffer(String _offerID)
	{
		// Nothing to do
	}
}
