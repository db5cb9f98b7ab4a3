/*
 * Robolectric tests of KDLauncherActivity against a bound KDDownloadService. They cover several
 * launcher paths: a correct expansion file starts WardActivity and finishes the launcher, and a
 * wrong one starts the download. They also cover the unlicensed fatal dialog, the cellular
 * permission dialog, how download states and progress drive the screen's bar, text and visibility,
 * the back dialog, and the parsing of asset manifest lines. putExpansionFile must run before the
 * launcher is built, since the launcher looks for the file when it starts.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.g5e.nineclues2.android.WardActivity;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KDLauncherActivityTest
{
	private Application m_App;
	private KDDownloadService m_Service;

	@Before
	public void setUp()
	{
		m_App = RuntimeEnvironment.getApplication();
		// Android's part of the bind: the launcher's stub reaches this service.
		m_Service = Robolectric.setupService(KDDownloadService.class);
		// Without this the launcher's bind would not reach m_Service, and the cellular test could
		// not read m_Flags from it.
		shadowOf(m_App).setComponentNameAndServiceForBindService(new ComponentName(m_App, KDDownloadService.class), m_Service.onBind(null));
	}

	private File putExpansionFile(long size) throws Exception
	{
		// The name follows the expansion file pattern of main, version 1 and the package, inside
		// the downloader's save path.
		File obb = new File(Helpers.getSaveFilePath(m_App), "main.1.com.g5e.nineclues2.android.obb");
		obb.getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(obb, "rw");
		// setLength gives the file its size without writing content; the tests expect 1024 bytes
		// to count as present and 1000 as missing.
		file.setLength(size);
		file.close();
		return obb;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void presentExpansionFileLaunchesTheGame() throws Exception
	{
		File obb = putExpansionFile(1024);
		KDLauncherActivity launcher = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		idle();
		Intent game = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WardActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(obb.getAbsolutePath(), game.getStringExtra("KD_OBB_PATH"));
		assertTrue(launcher.isFinishing());
		// A present file means the download service is never started.
		assertNull(shadowOf(m_App).getNextStartedService());
	}

	@Test
	public void missingExpansionFileStartsTheDownloadAndTheLicenceCheckRefuses() throws Exception
	{
		putExpansionFile(1000);
		KDLauncherActivity launcher = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		// The service starts during setup, before any looper work runs.
		assertEquals(KDDownloadService.class.getName(), shadowOf(m_App).getNextStartedService().getComponent().getClassName());
		idle();
		AlertDialog fatal = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(fatal.isShowing());
		assertEquals(launcher.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), shadowOf(fatal).getMessage());
		// With the fatal dialog up, the download screen is hidden and the game is not started.
		assertEquals(View.GONE, launcher.getAbsoluteLayout().getVisibility());
		assertNull(shadowOf(launcher).getNextStartedActivity());
		fatal.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void cellularDialogSetsTheFlagOrOpensWifiSettings() throws Exception
	{
		KDLauncherActivity launcher = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		idle();
		launcher.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		AlertDialog cellular = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(cellular.isShowing());
		// The first dialog the launcher showed is hidden while the cellular one is up.
		assertFalse(ShadowAlertDialog.getShownDialogs().get(0).isShowing());

		cellular.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		// Wi-Fi settings open from the neutral button, and the cellular dialog is still there for
		// the next click.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
		cellular.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(cellular.isShowing());
		// Accepting cellular sets m_Flags to 1 in the download service and brings the first dialog
		// back.
		assertEquals(1, (int) ReflectionHelpers.getField(m_Service, "m_Flags"));
		assertTrue(ShadowAlertDialog.getShownDialogs().get(0).isShowing());
	}

	@Test
	public void stateRulesOfTheDownloadScreen() throws Exception
	{
		// Only created, so the screen's states are driven by direct calls; child 0 of the layout
		// is the bar and child 1 the text.
		KDLauncherActivity launcher = Robolectric.buildActivity(KDLauncherActivity.class).create().get();
		TextView text = (TextView) launcher.getAbsoluteLayout().getChildAt(1);
		ProgressBar bar = (ProgressBar) launcher.getAbsoluteLayout().getChildAt(0);

		launcher.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		assertFalse(bar.isIndeterminate());
		DownloadProgressInfo progress = new DownloadProgressInfo();
		progress.mOverallTotal = 1 << 20;
		progress.mOverallProgress = 1 << 18;
		launcher.onDownloadProgress(progress);
		// Total 1 << 20 = 1048576 and progress 1 << 18 = 262144 come out as max 4096 and progress
		// 1024, both divided by 256.
		assertEquals(Arrays.asList(4096, 1024), Arrays.asList(bar.getMax(), bar.getProgress()));

		launcher.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION);
		AlertDialog cellular = ShadowAlertDialog.getLatestAlertDialog();
		cellular.dismiss();
		launcher.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION);
		// Repeating the same paused state after dismissing does not show the dismissed dialog
		// again.
		assertFalse(cellular.isShowing());
		assertEquals(View.GONE, launcher.getAbsoluteLayout().getVisibility());

		launcher.onDownloadStateChanged(IDownloaderClient.STATE_CONNECTING);
		assertEquals(launcher.getString(com.google.android.vending.expansion.downloader.R.string.state_connecting), text.getText().toString());
		// Connecting turns the bar back to indeterminate and shows the screen again.
		assertTrue(bar.isIndeterminate());
		assertEquals(View.VISIBLE, launcher.getAbsoluteLayout().getVisibility());

		launcher.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		idle();
		assertEquals(WardActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksYesNoOrCancel() throws Exception
	{
		KDLauncherActivity launcher = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		idle();
		launcher.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Negative cancels: the launcher stays open.
		assertFalse(launcher.isFinishing());

		launcher.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(launcher.isFinishing());
		TextView text = (TextView) launcher.getAbsoluteLayout().getChildAt(1);
		// Neutral finishes the launcher and leaves its text at the paused-by-request state.
		assertEquals(launcher.getString(com.google.android.vending.expansion.downloader.R.string.state_paused_by_request), text.getText().toString());

		// A fresh launcher without idling shows that positive also finishes.
		launcher = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		launcher.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void manifestLinesGiveSizeAndPath() throws Exception
	{
		List descriptors = new ArrayList();
		// Each line is a size, a slash and a path: spaces around the line are dropped, and later
		// slashes stay in the path, as in sub/patch.obb.
		KDLauncherActivity.readAssetDescriptors(descriptors, new StringReader(" 1024/main.obb \n77/sub/patch.obb\n"));
		assertEquals("[AssetDescriptor [file=main.obb, size=1024], AssetDescriptor [file=sub/patch.obb, size=77]]", descriptors.toString());
	}
}
