/*
 * Runs KDNativeActivity under the NativeEngine shadows, whose static calls list records what
 * reaches the native side and whose swapCount the splash test sets. The tests check the start of
 * the activity, whether onCreate gets the "-2x" argument, lifecycle forwarding with a backup
 * request per pause, and teardown through System.exit. They also check that a native window takes
 * the content view and forwards input, and that the splash stays until the window is ready. clear
 * resets the shared static state before each test.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowBuild;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeEngine.Context.class, NativeEngine.Activity.class, NativeEngine.Window.class})
public class KDNativeActivityTest
{
	@Before
	public void clear()
	{
		NativeEngine.calls.clear();
		NativeEngine.swapCount = 0;
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void startsTheEngineWithItsArgsAndRequestsABackupOnEachPause()
	{
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted before the activity starts, to show that starting it clears notifications.
		notifications.notify(1, new Notification.Builder(app, "game").setSmallIcon(R.drawable.logo).build());

		ActivityController<KDNativeActivity> controller = Robolectric.buildActivity(KDNativeActivity.class).setup();
		assertEquals(0, notifications.getActiveNotifications().length);
		assertTrue(NativeEngine.calls.contains("kdInit"));
		assertTrue(NativeEngine.calls.contains("setenv KD_APP_ID=" + app.getPackageName()));
		// Under these qualifiers onCreate gets the package name followed by "-2x".
		assertEquals(Arrays.asList("onCreate " + app.getPackageName() + " -2x", "onResume"), NativeEngine.callsStartingWith("on"));

		controller.get().onLowMemory();
		controller.pause().resume().pause();
		assertEquals(Arrays.asList("onLowMem", "onPause", "onResume", "onPause"), NativeEngine.callsStartingWith("on").subList(2, 6));
		// Two pauses give two backup requests, one each.
		assertEquals(2, shadowOf(new BackupManager(app)).getDataChangedCount());
		assertFalse(controller.get().isFinishing());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void lowEndBoardsAndSmallScreensGetNo2x()
	{
		// Each case changes one property and the next resets it, so each of the three onCreate
		// calls tests one condition: the board, the device, then a screen narrower than 800dp.
		ShadowBuild.setBoard("hero");
		Robolectric.buildActivity(KDNativeActivity.class).create();
		ShadowBuild.setBoard("unknown");
		ShadowBuild.setDevice("sholes");
		Robolectric.buildActivity(KDNativeActivity.class).create();
		ShadowBuild.setDevice("robolectric");
		RuntimeEnvironment.setQualifiers("w700dp-h480dp-land-mdpi");
		Robolectric.buildActivity(KDNativeActivity.class).create();
		String only = "onCreate " + RuntimeEnvironment.getApplication().getPackageName();
		assertEquals(Arrays.asList(only, only, only), NativeEngine.callsStartingWith("onCreate"));
	}

	@Test
	public void finishingTearsDownTheEngineAndExits()
	{
		ActivityController<KDNativeActivity> controller = Robolectric.buildActivity(KDNativeActivity.class).setup();
		controller.get().finish();
		// Pausing a finishing activity leads to the exit, which runs once the main looper idles.
		controller.pause();
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new ExitTrap());
		try
		{
			shadowOf(Looper.getMainLooper()).idle();
			fail("the activity did not exit");
		}
		catch (SecurityException e)
		{
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			System.setSecurityManager(previous);
		}
		// The engine's onDestroy comes before kdShutdown, and both are the last calls recorded.
		assertEquals(Arrays.asList("onDestroy", "kdShutdown"), NativeEngine.calls.subList(NativeEngine.calls.size() - 2, NativeEngine.calls.size()));
	}

	@Test
	public void nativeWindowTakesTheContentAndForwardsInput()
	{
		KDNativeActivity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
		KDNativeWindow window = new KDNativeContext(activity).kdCreateWindow(7);
		SurfaceHolder holder = window.realize();
		assertSame(window.getHolder(), holder);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(window, content.getChildAt(0));
		// 470 is the width the tests expect under the default qualifiers; KDNativeContextTest
		// reads the same value from kdQueryAttrib_WIDTH.
		assertEquals(470, window.getLayoutParams().width);

		window.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0));
		window.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		window.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		window.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		window.onKeyMultiple(KeyEvent.KEYCODE_UNKNOWN, 0, new KeyEvent(0, "hi", 0, 0));
		// Window 7 gets key down 0 or up 1 with the Android key code, then a char for down presses
		// only: A gives 29 and char 97, Enter gives 66 and char 10, and Del's release gives 67
		// with no char. The multiple-key event "hi" gives only chars 104 and 105.
		assertEquals(Arrays.asList("pointer 7 0", "key 7 0 29", "char 7 97", "key 7 0 66", "char 7 10", "key 7 1 67", "char 7 104", "char 7 105"),
				NativeEngine.calls.subList(NativeEngine.calls.indexOf("pointer 7 0"), NativeEngine.calls.size()));

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		window.showKeyboard(true);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		window.showKeyboard(false);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void splashStaysAboveTheWindowUntilItHasDrawn()
	{
		KDNativeActivity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
		new KDNativeContext(activity).kdCreateWindow(7).realize();
		ViewGroup content = activity.findViewById(android.R.id.content);
		View splash = activity.findViewById(R.drawable.logo);
		// The splash is the content's last child, so it is drawn over the window.
		assertSame(splash, content.getChildAt(content.getChildCount() - 1));

		// KDActivity's check reposts itself every 100 ms, so a second of idling runs it about ten
		// times; with swapCount 0 the splash stays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSame(splash, activity.findViewById(R.drawable.logo));

		NativeEngine.swapCount = 1;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Once swapCount is 1, the next check removes the splash.
		assertEquals(null, activity.findViewById(R.drawable.logo));
	}

	/** Nothing else intercepts System.exit on this host. Not instrumented, as it runs inside the JVM's checks. */
	@DoNotInstrument
	static class ExitTrap extends SecurityManager
	{
		/**
		 * Empty, so every other permission passes, including putting the previous manager back in
		 * the finally block.
		 */
		@Override
		public void checkPermission(Permission permission)
		{
		}

		@Override
		public void checkExit(int status)
		{
			// Turning the exit into an exception stops the test JVM from exiting, and the message
			// carries the status for the assert.
			throw new SecurityException("exit " + status);
		}
	}
}
