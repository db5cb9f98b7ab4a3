/*
 * Stand-in for the Swrve SDK, an ad and analytics service that is not rebuilt: its resources come
 * from Swrve's server, so it holds none and answers each query with the default.
 */
package com.swrve.sdk;

public class SwrveResourceManager
{
	public String getAttributeAsString(String resourceId, String attributeName, String defaultValue)
	{
		return defaultValue;
	}
}
