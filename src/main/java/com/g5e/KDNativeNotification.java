package com.g5e;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * A notification handed to the native engine.
 */
public class KDNativeNotification
{
	final Context m_Context;
	final long m_NativeHandle;

	KDNativeNotification(Context context, long nativeHandle)
	{
		m_Context = context;
		m_NativeHandle = nativeHandle;
	}

	/**
	 * The game is in front now, so its notifications leave the status bar.
	 */
	static void init(Activity activity)
	{
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	@TargetApi(Build.VERSION_CODES.M)
	static Object[] queryScheduledNotifications(Context context)
	{
		// Before API 23 the platform cannot list active notifications, so the list is empty.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return new Object[0];
		// StatusBarNotification objects, typed as Object for the native side.
		return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
	}
}
