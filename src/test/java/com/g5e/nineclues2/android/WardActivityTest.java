/*
 * Checks that WardActivity passes each lifecycle step to the kernel and to FeaturePack. The order
 * is read back from the log tags "Kernel" and "GooglePlay", and native start and stop come from
 * NativeEngine's shadow of KDNativeContext. The engine is initialized by the end of setup and shut
 * down on destroy. FeaturePack's instance points at the activity while it lives and is null after
 * destroy.
 */
package com.g5e.nineclues2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.featurepack.FeaturePack;
import com.g5e.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeEngine.Context.class})
public class WardActivityTest
{
	private static List<String> kernelAndFeaturePack()
	{
		List<String> calls = new ArrayList<String>();
		// ShadowLog keeps every log of the test; only the two tags count, each reduced to its tag
		// and first word, e.g. "Kernel create".
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			if (item.tag.equals("Kernel") || item.tag.equals("GooglePlay"))
				calls.add(item.tag + " " + item.msg.split(" ")[0]);
		}
		return calls;
	}

	@Test
	public void lifecycleReachesKernelAndFeaturePackInOrder()
	{
		// The static list may still hold lines from earlier tests.
		NativeEngine.calls.clear();
		ActivityController<WardActivity> controller = Robolectric.buildActivity(WardActivity.class).setup();
		WardActivity ward = controller.get();
		FeaturePack pack = FeaturePack.getInstance();
		assertSame(ward, pack.getActivity());
		assertNotNull(pack.getInternalBrowser());
		assertNotNull(pack.getUtilities());
		assertEquals("kdInit", NativeEngine.calls.get(NativeEngine.calls.size() - 1));

		ward.onActivityResult(3, Activity.RESULT_OK, new Intent("result"));
		controller.saveInstanceState(new Bundle());
		ward.onBackPressed();
		// Back is handled without finishing the activity.
		assertFalse(ward.isFinishing());
		controller.pause().stop().destroy();
		assertNull(FeaturePack.getInstance());
		assertEquals("kdShutdown", NativeEngine.calls.get(NativeEngine.calls.size() - 1));

		// On create, start and resume the kernel goes first; on pause, stop and destroy
		// FeaturePack goes first. Only FeaturePack sees the activity result and the saved state.
		assertEquals(Arrays.asList("Kernel create", "GooglePlay create", "Kernel start", "GooglePlay start", "Kernel resume",
				"GooglePlay resume", "GooglePlay onActivityResult", "GooglePlay onSaveInstanceState", "GooglePlay pause", "Kernel pause",
				"GooglePlay stop", "Kernel stop", "GooglePlay destroy", "Kernel destroy"), kernelAndFeaturePack());
	}
}
