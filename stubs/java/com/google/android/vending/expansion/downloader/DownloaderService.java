/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry serves: the
 * download service. Downloads start only after the licence check, and the licence server's
 * stand-in always refuses, so no file is ever fetched.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.LicenseServerPolicy;

public abstract class DownloaderService extends Service implements IDownloaderService
{
	private final Messenger m_ServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
					requestPauseDownload();
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					requestContinueDownload();
					break;
				case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
					setDownloadFlags(msg.arg1);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					onClientUpdated(msg.replyTo);
					break;
			}
		}
	});

	private Messenger m_ClientMessenger;
	private int m_State = IDownloaderClient.STATE_IDLE;
	private int m_Flags;

	@Override
	public IBinder onBind(Intent intent)
	{
		return m_ServiceMessenger.getBinder();
	}

	@Override
	public void onClientUpdated(Messenger clientMessenger)
	{
		m_ClientMessenger = clientMessenger;
		setState(m_State);
	}

	@Override
	public void requestContinueDownload()
	{
		// In this stub, every continue request ends in STATE_FAILED_UNLICENSED through the
		// refusing licence policy. The library resumes a paused download instead.
		new LicenseServerPolicy().checkAccess(new LicenseCheckerCallback()
		{
			@Override
			public void dontAllow(int reason)
			{
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}
		});
	}

	@Override
	public void requestPauseDownload()
	{
		setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
	}

	@Override
	public void setDownloadFlags(int flags)
	{
		// This stub stores the flags but never reads them.
		m_Flags = flags;
	}

	private void setState(int state)
	{
		m_State = state;
		if (m_ClientMessenger == null)
			return;
		try
		{
			m_ClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
}
