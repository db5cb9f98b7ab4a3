/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry serves: the
 * progress of a download in bytes.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
	/**
	 * Lacks the library's mTimeRemaining and mCurrentSpeed.
	 */
	public long mOverallTotal;
	public long mOverallProgress;
}
