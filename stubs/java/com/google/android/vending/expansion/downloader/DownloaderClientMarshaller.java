/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry serves: starts
 * the download service and carries its messages to the client.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	static final String EXTRA_PENDING_INTENT = "EPI";

	/**
	 * Which files are delivered is only known after the licence check, so the service is always
	 * started to run it.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException
	{
		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub()
		{
			private final Messenger m_Messenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					// This stub handles only state-change messages, so onDownloadProgress is never
					// called. The library also forwards progress messages to the client.
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
						client.onDownloadStateChanged(msg.arg1);
				}
			});

			private final ServiceConnection m_Connection = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					client.onServiceConnected(new Messenger(service));
				}

				@Override
				public void onServiceDisconnected(ComponentName name)
				{
				}
			};

			private boolean m_Bound;

			@Override
			public void connect(Context c)
			{
				m_Bound = c.bindService(new Intent(c, serviceClass), m_Connection, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void disconnect(Context c)
			{
				if (m_Bound)
					c.unbindService(m_Connection);
				m_Bound = false;
			}

			@Override
			public Messenger getMessenger()
			{
				return m_Messenger;
			}
		};
	}
}
