/*
 * Host stand-in (Robolectric): the system's DownloadManager, on top of Robolectric's shadow, whose
 * cursors can't requery. A new request is pending, as the system reports it from the moment it is
 * enqueued. Its cursors read the live requests, so requery has nothing to reload. The download's
 * progress is the host's: a test sets status, byte counts and reason as the system would.
 */
package com.g5e.host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.HashMap;
import java.util.Map;

@Implements(DownloadManager.class)
public class ShadowLiveDownloadManager extends ShadowDownloadManager
{
	private final Map<Long, Integer> m_Reasons = new HashMap<Long, Integer>();

	/** The COLUMN_REASON of a download, as the system would report it. */
	public void setReason(long id, int reason)
	{
		m_Reasons.put(id, reason);
	}

	@Implementation
	@Override
	protected long enqueue(DownloadManager.Request request)
	{
		((ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_PENDING);
		return super.enqueue(request);
	}

	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query)
	{
		return new CursorWrapper(super.query(query))
		{
			@Override
			public boolean requery()
			{
				// Reports success and reloads nothing, where a system cursor would run its query
				// again.
				return true;
			}

			@Override
			public int getInt(int columnIndex)
			{
				if (columnIndex == getColumnIndex(DownloadManager.COLUMN_REASON))
				{
					Integer reason = m_Reasons.get(getLong(getColumnIndex(DownloadManager.COLUMN_ID)));
					return reason == null ? 0 : reason;
				}
				return super.getInt(columnIndex);
			}
		};
	}
}
