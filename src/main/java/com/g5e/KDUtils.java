package com.g5e;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Static helpers for the native bridge classes.
 */
class KDUtils
{
	private static Context s_Context;

	/**
	 * Kept for getLocalized. An activity may hand itself over before it is attached, so its
	 * application context is taken when it is used.
	 */
	static void setContext(Context context)
	{
		s_Context = context;
	}

	static DisplayMetrics getDisplayMetrics(Context context)
	{
		// A KDBaseActivity supplies its own metrics; any other context reads the default display.
		if (context instanceof KDBaseActivity)
			return ((KDBaseActivity) context).getDisplayMetrics();
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	static String getInternalCachePath(Context context)
	{
		return context.getCacheDir().getAbsolutePath();
	}

	static String getInternalDataPath(Context context)
	{
		return context.getFilesDir().getAbsolutePath();
	}

	static String getExternalDataPath(Context context)
	{
		return context.getExternalFilesDir(null).getAbsolutePath();
	}

	static String getExternalCachePath(Context context)
	{
		return context.getExternalCacheDir().getAbsolutePath();
	}

	static String getUDID(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static ParcelFileDescriptor adoptParcelFd(int fd)
	{
		// The returned descriptor takes ownership of fd; closing it closes fd.
		return ParcelFileDescriptor.adoptFd(fd);
	}

	/**
	 * The context that starts it may not be an activity, so the intent opens a new task.
	 */
	static Intent intentForURL(String url)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	static boolean isTabletDisplay(Context context)
	{
		// Only the size bits of screenLayout count; LARGE and XLARGE are both tablets.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The app's string resource of that name, in the device's language.
	 */
	static String getLocalized(String name)
	{
		// setContext must have run first, as s_Context is null until then.
		Context context = s_Context.getApplicationContext();
		Resources resources = context.getResources();
		// An unknown name gives identifier 0, and getString(0) throws Resources.NotFoundException.
		return resources.getString(resources.getIdentifier(name, "string", context.getPackageName()));
	}
}
