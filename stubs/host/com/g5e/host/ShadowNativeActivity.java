/*
 * Host stand-in (Robolectric): android.app.NativeActivity.onCreate looks for the native engine
 * through dalvik's class loader and fails on this host. This shadow runs Activity.onCreate in its
 * place, so a NativeActivity such as WardActivity starts. The engine itself is not rebuilt.
 */
package com.g5e.host;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
	@RealObject
	private NativeActivity m_Real;

	@Implementation
	protected void onCreate(Bundle savedInstanceState)
	{
		// Skips NativeActivity's own setup, so unlike Android no native library loads.
		Shadow.directlyOn(m_Real, Activity.class, "onCreate", ClassParameter.from(Bundle.class, savedInstanceState));
	}
}
