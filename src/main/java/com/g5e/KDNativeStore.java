package com.g5e;

/**
 * The store object handed to the native engine. Purchases are the engine's and the store
 * service's.
 */
public class KDNativeStore
{
	final KDNativeContext m_NativeContext;
	final long m_Id;
	final String m_Provider;

	private KDNativeStore(KDNativeContext nativeContext, long id, String provider)
	{
		m_NativeContext = nativeContext;
		m_Id = id;
		m_Provider = provider;
	}

	/**
	 * Declares Exception, so callers must handle a failure even though this body never throws.
	 */
	static KDNativeStore create(KDNativeContext nativeContext, long id, String provider) throws Exception
	{
		return new KDNativeStore(nativeContext, id, provider);
	}
}
