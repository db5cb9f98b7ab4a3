/*
 * Stand-in for the HasOffers MobileAppTracker SDK, an ad service that is not rebuilt: an event
 * that MobileAppTracker.measureEvent logs.
 */
package com.mobileapptracker;

import java.util.List;

public class MATEvent
{
	private final String m_Name;
	private List<MATEventItem> m_Items;

	public MATEvent(String name)
	{
		m_Name = name;
	}

	public MATEvent withEventItems(List<MATEventItem> items)
	{
		m_Items = items;
		return this;
	}

	@Override
	public String toString()
	{
		return m_Name + " " + m_Items;
	}
}
