package com.g5e;

/**
 * A KD error code thrown to the native side, which reads it from m_Error.
 */
public class KDNativeError extends RuntimeException
{
	public final int m_Error;

	public KDNativeError(int error)
	{
		// The message carries the code for Java stack traces.
		super("KD error " + error);
		m_Error = error;
	}
}
