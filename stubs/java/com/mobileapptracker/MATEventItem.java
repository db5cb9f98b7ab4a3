/*
 * Stand-in for the HasOffers MobileAppTracker SDK, an ad service that is not rebuilt: an item of
 * an event.
 */
package com.mobileapptracker;

public class MATEventItem
{
	private final String m_Item;
	private double m_Revenue;

	public MATEventItem(String item)
	{
		m_Item = item;
	}

	public MATEventItem withRevenue(double revenue)
	{
		m_Revenue = revenue;
		return this;
	}

	@Override
	public String toString()
	{
		return m_Item + "=" + m_Revenue;
	}
}
