package com.g5e.nineclues2.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * The start: does Android's part, as the home screen and the activity manager would, and prints
 * each activity it reached. Run with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();

		// The expansion data is not part of the project: a placeholder of the listed size stands in.
		BufferedReader manifest = new BufferedReader(new InputStreamReader(app.getAssets().open("fsExtra.manifest")));
		String line = manifest.readLine().trim();
		manifest.close();
		// The file is placed where the downloader helpers look for expansion files.
		File obb = new File(Helpers.getSaveFilePath(app), line.substring(line.indexOf('/') + 1));
		obb.getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(obb, "rw");
		// The file is sized to match without any content being written.
		file.setLength(Long.parseLong(line.substring(0, line.indexOf('/'))));
		file.close();

		// The home screen starts the launcher intent; KD_LAUNCH_DELAY passes.
		Activity launcher = reach(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Delayed tasks must run, or the launcher never starts the next activity.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();

		// The activity manager starts what the launcher asked for.
		reach(shadowOf(launcher).getNextStartedActivity());
	}

	private static Activity reach(Intent intent) throws ClassNotFoundException
	{
		// The intent must name a component, and that class must be an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start and resume.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("Reached " + activity.getClass().getName() + " with extras " + intent.getExtras());
		return activity;
	}
}
