/*
 * Tests KDNativeContext on its own, with an activity that is built but not created. The
 * AssetEngine shadow supplies the asset range and descriptor, and NativeEngine.calls records the
 * native calls. The tests cover the environment that start hands over before kdInit, failures on
 * unreadable expansion files, the dispatch queues, and the message dialog's single answer. They
 * also cover the idle timer, display attributes, opening URLs, asset descriptors, class lookup and
 * the bridge objects.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import com.g5e.nineclues2.android.WardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KDNativeContextTest.AssetEngine.class})
public class KDNativeContextTest
{
	private Activity m_Activity;
	private KDNativeContext m_Context;

	@Before
	public void setUp()
	{
		NativeEngine.calls.clear();
		m_Activity = Robolectric.buildActivity(KDNativeActivity.class).get();
		m_Context = new KDNativeContext(m_Activity);
	}

	@Test
	public void startHandsTheEnvironmentToNativeCode() throws Exception
	{
		File obb = new File(m_Activity.getFilesDir(), "main.obb");
		obb.createNewFile();
		FileWriter developerMode = new FileWriter(new File(m_Activity.getFilesDir(), "KD_DEVELOPER_MODE"));
		// One line has no equals sign, and KD_URL's value holds one; the asserts below expect
		// "KD_URL=a=b" to come through whole.
		developerMode.write("KD_LOG=verbose\nno value here\nKD_URL=a=b\n");
		developerMode.close();
		Intent intent = new Intent(m_Activity, WardActivity.class).putExtra("KD_OBB_PATH", obb.getPath()).putExtra("LEVEL", 3);
		// The intent's extras, including the int LEVEL, are expected to become variables such as
		// "LEVEL=3".
		new KDNativeContext(Robolectric.buildActivity(WardActivity.class, intent).get()).start();

		String app = m_Activity.getPackageName();
		for (String variable : new String[] {"KD_LOCALE=en_US", "android.app.lib_name=WardActivity", "KD_OBB_PATH=" + obb.getPath(),
				"LEVEL=3", "KD_APP_ID=" + app, "KD_DATA_PATH=" + m_Activity.getFilesDir().getAbsolutePath(),
				"KD_TMP_PATH=" + m_Activity.getCacheDir().getAbsolutePath(), "KD_JAR_VERSION= JAR v1 (Aug 11 2015 16:34:55)",
				"KD_LOG=verbose", "KD_URL=a=b", "KD_DEVELOPER_MODE=1"})
			assertTrue(variable, NativeEngine.calls.contains("setenv " + variable));
		// The values of KD_UDID and KD_ATTRIB_PLATFORM vary by device, so only a count of one each
		// is checked.
		assertEquals(1, NativeEngine.callsStartingWith("setenv KD_UDID=").size());
		assertEquals(1, NativeEngine.callsStartingWith("setenv KD_ATTRIB_PLATFORM=Android (").size());
		// kdInit comes last, after every setenv.
		assertEquals("kdInit", NativeEngine.calls.get(NativeEngine.calls.size() - 1));
	}

	@Test
	public void anUnreadableExpansionFileIsAnError()
	{
		for (String name : new String[] {"KD_OBB_PATH", "KD_OBB_PATCH_PATH"})
		{
			Intent intent = new Intent(m_Activity, KDNativeActivity.class).putExtra(name, "/no/such.obb");
			try
			{
				new KDNativeContext(Robolectric.buildActivity(KDNativeActivity.class, intent).get()).start();
				fail(name);
			}
			catch (Error e)
			{
				// Both the main and the patch path are checked before the engine starts, since
				// kdInit is never reached.
				assertTrue(e.getMessage(), e.getMessage().endsWith("can't read /no/such.obb"));
			}
		}
		assertTrue(NativeEngine.callsStartingWith("kdInit").isEmpty());
	}

	@Test
	public void dispatchRunsNativeWorkItemsOnTheirQueues() throws Exception
	{
		KDNativeContext.dispatchGlobalAsync(0, 3, 4);
		KDNativeContext.dispatchGlobalAfter(2, 1000000, 5, 6);
		KDNativeContext.dispatchMainAsync(1, 2);
		assertTrue(KDNativeContext.dispatchMainHasThreadAccess());
		// Polls for up to 5 seconds, 500 times 10 ms, until both global items have run on their
		// pool threads.
		for (int i = 0; i != 500 && NativeEngine.calls.size() < 2; i++)
			Thread.sleep(10);
		assertTrue(NativeEngine.calls.containsAll(Arrays.asList("dispatch 3 4", "dispatch 5 6")));
		// The main-queue item has not run yet, because it waits for the main looper.
		assertEquals(2, NativeEngine.calls.size());
		shadowOf(Looper.getMainLooper()).idle();
		// The test runs on the main looper's thread, so idling runs the main item, which is
		// recorded third.
		assertEquals("dispatch 1 2", NativeEngine.calls.get(2));
	}

	@Test
	public void messageDialogReportsThePressedButtonOnce()
	{
		m_Context.kdShowMessage("Title", "Text", new String[] {"A", "B", "C"}, 42);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("C", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Only the first click counts: the negative button reports 1, and the later positive click
		// adds nothing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		m_Context.kdShowMessage("Title", "Text", null, 43);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// With no buttons, dismissing reports -1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("message 42 1", "message 43 -1"), NativeEngine.calls);
	}

	@Test
	public void displayIdleTimerAndUrlServices()
	{
		m_Context.kdSetIdleTimerState(false);
		assertEquals(false, m_Context.kdGetIdleTimerState());
		m_Context.kdSetIdleTimerState(true);
		assertEquals(true, m_Context.kdGetIdleTimerState());

		assertEquals(470, m_Context.kdQueryAttrib_WIDTH());
		assertEquals(320, m_Context.kdQueryAttrib_HEIGHT());
		assertEquals(160, m_Context.kdQueryAttrib_DPI());
		KDNativeContext ward = new KDNativeContext(Robolectric.buildActivity(WardActivity.class).get());
		// WardActivity reports a different width from KDNativeActivity under the same qualifiers.
		assertEquals(320, ward.kdQueryAttrib_WIDTH());

		assertEquals(0, m_Context.kdOpenURL("http://example.com/news"));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/news", opened.getDataString());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// From here no activity resolves, so kdOpenURL reports 1 instead of 0.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(1, m_Context.kdOpenURL("http://example.com/news"));
	}

	@Test
	public void assetFdCoversTheRangeThatNativeCodeGives() throws Exception
	{
		File asset = new File(m_Activity.getFilesDir(), "pack.bin");
		asset.createNewFile();
		// A real descriptor number is taken from FileInputStream's private field, so the
		// AssetFileDescriptor wraps an open file.
		AssetEngine.fd = ReflectionHelpers.getField(new FileInputStream(asset).getFD(), "fd");
		AssetFileDescriptor afd = m_Context.openAssetFd("pack/a.ogg");
		assertEquals(16, afd.getStartOffset());
		// The start and length come from the offsetLength array that the shadow fills.
		assertEquals(32, afd.getLength());
		// A descriptor of -1 makes openAssetFd throw FileNotFoundException naming the path.
		AssetEngine.fd = -1;
		try
		{
			m_Context.openAssetFd("pack/none.ogg");
			fail();
		}
		catch (FileNotFoundException e)
		{
			assertEquals("Asset file: pack/none.ogg", e.getMessage());
		}
	}

	@Test
	public void classLookupAndBridgeObjects() throws Exception
	{
		assertSame(KDNativeStore.class, KDNativeContext.kdGetClass("com.g5e.KDNativeStore"));
		assertSame(KDNativeStore.class, m_Context.kdGetStoreClass("KDNativeStore", null));
		// A short name with a null subpackage resolves in com.g5e; ".xpromo" puts it in
		// com.g5e.xpromo.
		assertEquals("com.g5e.xpromo.IActivityListener", m_Context.kdGetStoreClass("IActivityListener", ".xpromo").getName());

		assertEquals(5, m_Context.kdCreateNotification(5).m_NativeHandle);
		assertSame(m_Activity, m_Context.kdCreateVideoWindow(3).getContext());
		assertEquals("google", m_Context.kdCreateStore(4, "google").m_Provider);

		NotificationManager notifications = (NotificationManager) m_Activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(9, new Notification.Builder(m_Activity, "game").setSmallIcon(R.drawable.logo).build());
		notifications.notify(10, new Notification.Builder(m_Activity, "game").setSmallIcon(R.drawable.logo).build());
		notifications.cancel(10);
		Object[] shown = m_Context.kdQueryScheduledNotifications();
		assertEquals(1, shown.length);
		// Notification 10 was cancelled, so only 9 remains among the active notifications that the
		// query returns.
		assertEquals(9, ((android.service.notification.StatusBarNotification) shown[0]).getId());
	}

	/** The engine's asset index: the descriptor and range it finds for a path. */
	@Implements(KDNativeContext.class)
	public static class AssetEngine extends NativeEngine.Context
	{
		static int fd;

		@Implementation
		protected int kdOpenAssetFd(String path, long[] offsetLength)
		{
			offsetLength[0] = 16;
			offsetLength[1] = 32;
			return fd;
		}
	}
}
