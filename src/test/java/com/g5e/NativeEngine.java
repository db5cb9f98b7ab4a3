/*
 * Replaces the engine's native methods with Robolectric shadows, so tests can see what Java hands
 * to native code. Each shadow turns its arguments into one line, such as "url 9 ui:back", and
 * appends it to the static calls list; a test reads the order back from that list. Nothing here
 * clears the list, so tests clear it before they act. The window shadow supplies a fixed surface
 * holder, plus a swap count that tests set directly. The shadows apply only in test classes that
 * name them in Config.
 */
package com.g5e;

import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tests' part of the native engine: shadows of the native methods that record what Java hands
 * to native code, one line a call.
 */
public class NativeEngine
{
	/**
	 * Each single add or get locks the list; a loop over it must take the lock itself, as
	 * callsStartingWith does.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * nativeGetSwapCount returns this for every handle.
	 */
	public static int swapCount;

	static void record(String call)
	{
		calls.add(call);
	}

	public static List<String> callsStartingWith(String prefix)
	{
		List<String> result = new ArrayList<String>();
		// The synchronized wrapper locks only single calls, so the whole loop holds the lock;
		// otherwise an add during iteration could throw ConcurrentModificationException.
		synchronized (calls)
		{
			for (String call : calls)
				if (call.startsWith(prefix))
					result.add(call);
		}
		return result;
	}

	@Implements(KDNativeContext.class)
	public static class Context
	{
		@Implementation
		protected void kdInitNative()
		{
			record("kdInit");
		}

		@Implementation
		protected void kdShutdownNative()
		{
			record("kdShutdown");
		}

		@Implementation
		protected int kdSetenvNative(String key, String val)
		{
			record("setenv " + key + "=" + val);
			// Reports 0 for every variable, with no environment changed.
			return 0;
		}

		@Implementation
		protected void kdShowMessageNative(long nativeCallback, int buttonResult)
		{
			record("message " + nativeCallback + " " + buttonResult);
		}

		/**
		 * Static like the method it replaces; it records both values as numbers and never runs the
		 * function.
		 */
		@Implementation
		protected static void dispatchInvoke(long context, long function)
		{
			record("dispatch " + context + " " + function);
		}
	}

	@Implements(KDNativeActivity.class)
	public static class Activity extends ShadowActivity
	{
		@Implementation
		protected void onCreateNative(String[] args)
		{
			// The arguments are joined by single spaces; with none, the line is "onCreate " with a
			// trailing space.
			record("onCreate " + String.join(" ", args));
		}

		@Implementation
		protected void onPauseNative()
		{
			record("onPause");
		}

		@Implementation
		protected void onResumeNative()
		{
			record("onResume");
		}

		@Implementation
		protected void onDestroyNative()
		{
			record("onDestroy");
		}

		@Implementation
		protected void onLowMemNative()
		{
			record("onLowMem");
		}
	}

	/** The engine draws into the window's surface, which the host gives it. */
	@Implements(KDNativeWindow.class)
	public static class Window extends ShadowSurfaceView
	{
		/**
		 * Built once per shadow with one Surface, so every getHolder call returns the same holder
		 * and surface.
		 */
		private final SurfaceHolder m_Holder = new FakeSurfaceHolder()
		{
			private final Surface m_Surface = new Surface();

			@Override
			public Surface getSurface()
			{
				return m_Surface;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder()
		{
			return m_Holder;
		}

		@Implementation
		protected static int nativeGetSwapCount(long nativeHandle)
		{
			return swapCount;
		}

		@Implementation
		protected static boolean nativeOnPointerEvent(long nativeHandle, MotionEvent event)
		{
			record("pointer " + nativeHandle + " " + event.getActionMasked());
			// Every input shadow returns true, reporting each event as handled.
			return true;
		}

		@Implementation
		protected static boolean nativeOnKeyEvent(long nativeHandle, int action, int keyCode, Object event)
		{
			record("key " + nativeHandle + " " + action + " " + keyCode);
			return true;
		}

		@Implementation
		protected static boolean nativeOnCharEvent(long nativeHandle, int unichar, Object event)
		{
			record("char " + nativeHandle + " " + unichar);
			return true;
		}
	}

	@Implements(KDNativeWebWindow.class)
	public static class WebWindow extends ShadowWebView
	{
		@Implementation
		protected static boolean handleUrlLoad(long nativeHandle, String url)
		{
			record("url " + nativeHandle + " " + url);
			// Every URL is reported as handled.
			return true;
		}

		@Implementation
		protected void onScriptResult(long callback, String result)
		{
			record("script " + callback + " " + result);
		}
	}
}
