package com.g5e;

import android.widget.VideoView;

/**
 * The video view handed to the native engine, on the native context's activity.
 */
public class KDNativeVideoWindow extends VideoView
{
	final long m_NativeHandle;

	KDNativeVideoWindow(KDNativeContext nativeContext, long nativeHandle)
	{
		// Bound to the activity, not the application context.
		super(nativeContext.getActivity());
		m_NativeHandle = nativeHandle;
	}
}
