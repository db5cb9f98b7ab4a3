/*
 * Stand-in for Google Play's licence server, which can't be had: every licence check is refused,
 * and so no expansion file is offered for download.
 */
package com.android.vending.licensing;

import com.google.android.vending.expansion.downloader.IExpansionPolicy;

public class LicenseServerPolicy implements IExpansionPolicy
{
	/** The reason given with each refusal: no licence response could be had. */
	public static final int NOT_LICENSED = 1;

	@Override
	public String getExpansionFileName(int mainOrPatch)
	{
		return null;
	}

	@Override
	public long getExpansionFileSize(int mainOrPatch)
	{
		return -1;
	}

	@Override
	public String getExpansionURL(int mainOrPatch)
	{
		return null;
	}

	@Override
	public int getExpansionURLCount()
	{
		return 0;
	}

	@Override
	public void checkAccess(LicenseCheckerCallback callback)
	{
		callback.dontAllow(NOT_LICENSED);
	}
}
