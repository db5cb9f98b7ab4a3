package com.g5e;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The expansion file download service that KDLauncherActivity starts.
 */
public class KDDownloadService extends DownloaderService
{
}
