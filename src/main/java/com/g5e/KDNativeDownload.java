package com.g5e;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.net.URI;
import java.util.StringTokenizer;

/**
 * Wraps one DownloadManager row through a cursor. The cursor is owned by this object and is only
 * closed in finalize().
 */
@SuppressWarnings("ConstantConditions")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class KDNativeDownload
{
	public static final int KD_DOWNLOAD_RUNNING = 0;
	public static final int KD_DOWNLOAD_COMPLETED = 1;
	public static final int KD_DOWNLOAD_FAILED = 2;
	final Context m_Context;
	final Cursor m_Cursor;

	private KDNativeDownload(Context context, Cursor cur)
	{
		m_Context = context;
		m_Cursor = cur;
	}

	@Override
	protected void finalize() throws Throwable
	{
		m_Cursor.close();
		super.finalize();
	}

	/**
	 * Reads the current row without requery. This relies on query() having moved the cursor to the
	 * first row.
	 */
	private String getID()
	{
		return String.valueOf(m_Cursor.getLong(m_Cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
	}

	public String GetURL()
	{
		return m_Cursor.getString(m_Cursor.getColumnIndex(DownloadManager.COLUMN_URI));
	}

	public long GetBytes()
	{
		// requery refreshes the row, and moveToFirst positions the cursor on it again before
		// reading.
		m_Cursor.requery();
		m_Cursor.moveToFirst();
		return m_Cursor.getLong(m_Cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
	}

	public long GetBytesTotal()
	{
		m_Cursor.requery();
		m_Cursor.moveToFirst();
		return m_Cursor.getLong(m_Cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	}

	public int GetState()
	{
		m_Cursor.requery();
		m_Cursor.moveToFirst();
		int state, status = m_Cursor.getInt(m_Cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		// Pending and paused downloads both count as running. Any status outside the five known
		// ones throws.
		switch (status)
		{
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
			case DownloadManager.STATUS_PAUSED:
				state = KD_DOWNLOAD_RUNNING;
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				state = KD_DOWNLOAD_COMPLETED;
				break;
			case DownloadManager.STATUS_FAILED:
				state = KD_DOWNLOAD_FAILED;
				break;
			default:
				throw new KDNativeError(17);
		}

		return state;
	}

	/*
	 * (One of the following)
	 * PAUSED_QUEUED_FOR_WIFI: The download exceeds a size limit for mobile network and is waiting for a Wi-Fi connection to proceed.
	 * PAUSED_UNKNOWN: The download is paused for some other reason.
	 * PAUSED_WAITING_FOR_NETWORK: The download is waiting for network connectivity to proceed.
	 * PAUSED_WAITING_TO_RETRY: There was a network error, and Android is waiting a bit before retrying the download.
	 *
	 * (One of the following when STATUS_FAILED occurs)
	 * ERROR_CANNOT_RESUME: 1008 Some possibly transient error occurred but Android can't resume the download.
	 * ERROR_DEVICE_NOT_FOUND: 1007 No external storage device was found. Typically, this is because the SD card is not mounted.
	 * ERROR_FILE_ALREADY_EXISTS: 1009 Android could not download the file because of an existing file with the same name.
	 * ERROR_FILE_ERROR: 1001 Storage issue (file not found, failed to create, SD card full, etc).
	 * ERROR_HTTP_DATA_ERROR: 1004 An HTTP code was received that Android can't handle.
	 * ERROR_INSUFFICIENT_SPACE: 1006 Insufficient storage is available.
	 * ERROR_TOO_MANY_REDIRECTS: 1005 Android gave up after too many redirects.
	 * ERROR_UNHANDLED_HTTP_CODE: 1002 An error was received that Android does not handle, such as 500 Internal Server Error.
	 * ERROR_UNKNOWN: 1000 Failed for a reason that doesn't fall into any other category.
	 *
	 * Any other reason yields null.
	 */

	public String GetLocalizedError()
	{
		m_Cursor.requery();
		m_Cursor.moveToFirst();

		String localizedError = null;
		// The reason column holds a PAUSED_ value while paused and an ERROR_ value after failure.
		// Any other reason yields null.
		int reason = m_Cursor.getInt(m_Cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
		switch (reason)
		{

			case DownloadManager.PAUSED_WAITING_TO_RETRY:       // 1
				localizedError = KDUtils.getLocalized("download_paused") + " (PAUSED_WAITING_TO_RETRY)";
				break;
			case DownloadManager.PAUSED_WAITING_FOR_NETWORK:    // 2
				localizedError = KDUtils.getLocalized("download_paused_network_unavailable");
				break;
			case DownloadManager.PAUSED_QUEUED_FOR_WIFI:        // 3
				localizedError = KDUtils.getLocalized("download_paused_wifi_unavailable");
				break;
			case DownloadManager.PAUSED_UNKNOWN:                // 4
				localizedError = KDUtils.getLocalized("download_paused");
				break;
			case DownloadManager.ERROR_UNKNOWN:                 // 1000
				localizedError = KDUtils.getLocalized("download_failed");
				break;
			case DownloadManager.ERROR_FILE_ERROR:              // 1001
				localizedError = KDUtils.getLocalized("download_failed_sdcard_full") + " (ERROR_FILE_ERROR)";
				break;
			case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:     // 1002
				localizedError = KDUtils.getLocalized("download_failed_fetching_url");
				break;
			case DownloadManager.ERROR_HTTP_DATA_ERROR:         // 1004
				localizedError = KDUtils.getLocalized("download_failed_fetching_url") + " (ERROR_HTTP_DATA_ERROR)";
				break;
			case DownloadManager.ERROR_TOO_MANY_REDIRECTS:      // 1005
				localizedError = KDUtils.getLocalized("download_failed_fetching_url") + " (ERROR_TOO_MANY_REDIRECTS)";
				break;
			case DownloadManager.ERROR_INSUFFICIENT_SPACE:      // 1006
				localizedError = KDUtils.getLocalized("download_failed_sdcard_full");
				break;
			case DownloadManager.ERROR_DEVICE_NOT_FOUND:        // 1007
				localizedError = KDUtils.getLocalized("download_failed_sdcard_full") + " (ERROR_DEVICE_NOT_FOUND)";
				break;
			case DownloadManager.ERROR_CANNOT_RESUME:           // 1008
				localizedError = KDUtils.getLocalized("download_failed") + " (ERROR_CANNOT_RESUME)";
				break;
			case DownloadManager.ERROR_FILE_ALREADY_EXISTS:     // 1009
				localizedError = KDUtils.getLocalized("download_failed") + " (ERROR_FILE_ALREADY_EXISTS)";
				break;
			default:
				localizedError = null;
				break;
		}

		return localizedError;
	}

	public void Cancel()
	{
		DownloadManager downloadManager = (DownloadManager) m_Context.getSystemService(Context.DOWNLOAD_SERVICE);
		long guid = m_Cursor.getLong(m_Cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		downloadManager.remove(guid);
	}

	public void Finish(String path)
	{
		DownloadManager downloadManager = (DownloadManager) m_Context.getSystemService(Context.DOWNLOAD_SERVICE);
		long guid = m_Cursor.getLong(m_Cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		// The downloaded file is at the row's local URI. It must be moved before remove(), because
		// removing a completed download also deletes its file.
		File src = new File(URI.create(m_Cursor.getString(m_Cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))));
		File dst = new File(path);
		boolean success = src.renameTo(dst);
		if (!success)
		{
			// On a failed rename the row is kept, so the file stays where it was.
			throw new KDNativeError(18);
		}
		downloadManager.remove(guid);
	}

	//create a new download and return new object that represents it
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static KDNativeDownload create(KDNativeContext nativeContext, String url, String headers)
	{
		DownloadManager dm = (DownloadManager) nativeContext.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		DownloadManager.Request dr = new DownloadManager.Request(uri);
		if (headers != null)
		{
			// Headers are lines of "Name: value" separated by CR or LF, split at the first ": ".
			// For example, "Accept: text/plain" gives the header Accept with value "text/plain".
			StringTokenizer lines = new StringTokenizer(headers, "\r\n");
			while (lines.hasMoreTokens())
			{
				String line = lines.nextToken();
				int separator = line.indexOf(": ");
				dr.addRequestHeader(line.substring(0, separator), line.substring(separator + 2));
			}
		}

		dr.setVisibleInDownloadsUi(false);
		// The download goes to the root of the app's external files directory, named after the
		// URL's last path segment plus a fixed suffix.
		dr.setDestinationInExternalFilesDir(nativeContext.getActivity(), null, uri.getLastPathSegment() + ".G5_download");

		// From Jelly Bean on, metered networks are excluded. Older releases allow Wi-Fi only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			dr.setAllowedOverMetered(false);
		}
		else
		{
			dr.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		}

		// The notification is only hidden when the permission is held. Otherwise the default
		// visibility stays.
		if (nativeContext.getActivity().checkCallingOrSelfPermission("android.permission.DOWNLOAD_WITHOUT_NOTIFICATION") == PackageManager.PERMISSION_GRANTED)
		{
			dr.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		}// hiding the notification requires the permission "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION"

		//Enqueue a new download and save its id
		long id = dm.enqueue(dr);

		//Return the meta-data download object
		return query(nativeContext, String.valueOf(id));
	}

	public static KDNativeDownload query(KDNativeContext nativeContext, String guid)
	{
		DownloadManager dm = (DownloadManager) nativeContext.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		// An empty id throws a native error. A non-numeric id throws NumberFormatException from
		// parseLong.
		if (guid.isEmpty())
		{
			throw new KDNativeError(24);
		}

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(Long.parseLong(guid));
		Cursor cur = dm.query(query);

		//Return the new active download object
		if (cur != null && cur.moveToFirst())
		{
			return new KDNativeDownload(nativeContext.getActivity(), cur);
		}
		else
		{
			if (cur != null)
			{
				cur.close();
			}
			throw new KDNativeError(24);
		}
	}
}
