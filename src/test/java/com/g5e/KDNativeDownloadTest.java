/*
 * Exercises the download wrapper against a DownloadManager shadow whose cursors read the live
 * requests. Each test creates a download through KDNativeContext and finds the shadow request by
 * the id read from the download's own cursor. It then sets status, byte counts and reason on that
 * request, as the system would, and checks what the wrapper reports. setUp builds a fresh context
 * and extracts the shadow for every test, so no request carries over. Failures surface as
 * KDNativeError and are checked by their code through assertKDError.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.util.Pair;

import com.g5e.host.ShadowLiveDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KDNativeDownloadTest
{
	private KDNativeContext m_Context;
	/**
	 * Holds every enqueued request; tests drive a download's progress and reason through it.
	 */
	private ShadowLiveDownloadManager m_System;

	@Before
	public void setUp()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		m_Context = new KDNativeContext(activity);
		m_System = Shadow.extract(activity.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private ShadowRequest request(KDNativeDownload download)
	{
		// Turns the download's decimal id from idOf back into a number to fetch the shadow of the
		// request enqueued for it.
		return Shadow.extract(m_System.getRequest(Long.parseLong(idOf(download))));
	}

	private static String idOf(KDNativeDownload download)
	{
		// The id comes from the COLUMN_ID of the download's cursor, as the decimal string that
		// kdQueryDownload takes.
		return String.valueOf(download.m_Cursor.getLong(download.m_Cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
	}

	@Test
	public void downloadReportsItsProgressAndFinishesIntoPlace() throws Exception
	{
		// Header lines are separated by CRLF; the assertion below expects them split into
		// name/value pairs, in order.
		KDNativeDownload download = m_Context.kdCreateDownload("http://example.com/data/pack.zip", "Range: bytes=0-\r\nX-Game: ward");
		ShadowRequest request = request(download);
		assertEquals(Arrays.asList(Pair.create("Range", "bytes=0-"), Pair.create("X-Game", "ward")), request.getRequestHeaders());
		// The data goes to the URL's file name plus ".G5_download", and gets its real name only in
		// Finish.
		assertTrue(request.getDestination().getPath().endsWith("/pack.zip.G5_download"));
		assertFalse(request.getAllowedOverMetered());
		assertEquals("http://example.com/data/pack.zip", download.GetURL());

		request.setStatus(DownloadManager.STATUS_RUNNING);
		request.setTotalSize(4000);
		request.setBytesSoFar(1000);
		// Querying by id yields a second wrapper over the same request, so both progress values
		// come from the live shadow.
		KDNativeDownload queried = m_Context.kdQueryDownload(idOf(download));
		assertEquals(KDNativeDownload.KD_DOWNLOAD_RUNNING, queried.GetState());
		assertEquals(Arrays.asList(1000L, 4000L), Arrays.asList(queried.GetBytes(), queried.GetBytesTotal()));
		request.setBytesSoFar(4000);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The earlier wrapper sees 4000 bytes and the finished state with no reload, because its
		// cursor reads the live request.
		assertEquals(4000L, download.GetBytes());
		assertEquals(KDNativeDownload.KD_DOWNLOAD_COMPLETED, download.GetState());

		// The shadow writes no file, so the test creates the temporary one itself before Finish
		// moves it.
		File downloaded = new File(request.getDestination().getPath());
		downloaded.getParentFile().mkdirs();
		downloaded.createNewFile();
		File target = new File(downloaded.getParentFile(), "pack.zip");
		download.Finish(target.getPath());
		assertTrue(target.exists());
		assertFalse(downloaded.exists());
		// After Finish both the temporary file and the request are gone, leaving the manager with
		// 0 requests.
		assertEquals(0, m_System.getRequestCount());
	}

	@Test
	public void failedDownloadsGiveTheirLocalizedReason()
	{
		KDNativeDownload download = m_Context.kdCreateDownload("http://example.com/pack.zip", null);
		long id = Long.parseLong(idOf(download));
		request(download).setStatus(DownloadManager.STATUS_FAILED);
		assertEquals(KDNativeDownload.KD_DOWNLOAD_FAILED, download.GetState());
		// With no reason set the shadow reports 0, and for that the wrapper gives null.
		assertNull(download.GetLocalizedError());
		m_System.setReason(id, DownloadManager.ERROR_INSUFFICIENT_SPACE);
		assertEquals("Download failed: not enough storage space", download.GetLocalizedError());
		m_System.setReason(id, DownloadManager.ERROR_HTTP_DATA_ERROR);
		// Some reasons get plain text, while others carry the DownloadManager constant name in
		// parentheses.
		assertEquals("Download failed: the server could not be reached (ERROR_HTTP_DATA_ERROR)", download.GetLocalizedError());
		m_System.setReason(id, DownloadManager.PAUSED_WAITING_TO_RETRY);
		assertEquals("Download paused (PAUSED_WAITING_TO_RETRY)", download.GetLocalizedError());

		download.Cancel();
		assertEquals(0, m_System.getRequestCount());
	}

	@Test
	public void badStateFailedMoveAndUnknownIdAreKDErrors()
	{
		KDNativeDownload download = m_Context.kdCreateDownload("http://example.com/pack.zip", null);
		String id = idOf(download);
		// -1 is not a DownloadManager status, so GetState raises KD error 17.
		request(download).setStatus(-1);
		assertKDError(17, () -> download.GetState());
		// A target in a directory that does not exist makes the move fail with error 18.
		assertKDError(18, () -> download.Finish(new File("/no/such/dir/pack.zip").getPath()));
		download.Cancel();
		// Once cancelled, the id names no request, and an empty id fails the same way; both give
		// error 24.
		assertKDError(24, () -> m_Context.kdQueryDownload(id));
		assertKDError(24, () -> m_Context.kdQueryDownload(""));
	}

	/**
	 * Passes only if call throws KDNativeError with exactly this code. Returning normally reaches
	 * fail, whose AssertionError is not caught here.
	 */
	private static void assertKDError(int error, Runnable call)
	{
		try
		{
			call.run();
			fail("no KD error " + error);
		}
		catch (KDNativeError e)
		{
			assertEquals(error, e.m_Error);
		}
	}
}
