/*
 * Stand-in for the Adjust attribution SDK, an ad service that is not rebuilt: the settings that
 * Adjust.onCreate logs.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig
{
	private final String m_AppToken;
	private final String m_Environment;
	private boolean m_EventBufferingEnabled;
	private LogLevel m_LogLevel;

	/**
	 * The context is ignored, where Adjust keeps it.
	 */
	public AdjustConfig(Context context, String appToken, String environment)
	{
		m_AppToken = appToken;
		m_Environment = environment;
	}

	public void setEventBufferingEnabled(boolean enabled)
	{
		m_EventBufferingEnabled = enabled;
	}

	public void setLogLevel(LogLevel logLevel)
	{
		m_LogLevel = logLevel;
	}

	@Override
	public String toString()
	{
		return m_AppToken + " " + m_Environment + " buffering=" + m_EventBufferingEnabled + " log=" + m_LogLevel;
	}
}
