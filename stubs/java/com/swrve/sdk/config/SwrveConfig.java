/*
 * Stand-in for the Swrve SDK, an ad and analytics service that is not rebuilt: the settings that
 * ISwrve.onCreate logs.
 */
package com.swrve.sdk.config;

public class SwrveConfig
{
	private final String m_SenderId;
	private String m_UserId;

	private SwrveConfig(String senderId)
	{
		m_SenderId = senderId;
	}

	public static SwrveConfig withPush(String senderId)
	{
		return new SwrveConfig(senderId);
	}

	public void setUserId(String userId)
	{
		m_UserId = userId;
	}

	@Override
	public String toString()
	{
		return "sender=" + m_SenderId + " user=" + m_UserId;
	}
}
