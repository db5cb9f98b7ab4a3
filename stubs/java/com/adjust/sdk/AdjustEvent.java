/*
 * Stand-in for the Adjust attribution SDK, an ad service that is not rebuilt: an event that
 * Adjust.trackEvent logs.
 */
package com.adjust.sdk;

public class AdjustEvent
{
	private final String m_Token;
	private double m_Revenue;
	private String m_Currency;

	public AdjustEvent(String token)
	{
		m_Token = token;
	}

	public void setRevenue(double revenue, String currency)
	{
		m_Revenue = revenue;
		m_Currency = currency;
	}

	@Override
	public String toString()
	{
		return m_Token + " " + m_Revenue + " " + m_Currency;
	}
}
