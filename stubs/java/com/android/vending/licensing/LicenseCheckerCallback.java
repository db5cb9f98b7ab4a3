/*
 * Stand-in for Google Play's licensing library, which no registry serves: how a licence check
 * answers. Its server can't be had, so the only answer given here is a refusal.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
	/**
	 * Only dontAllow; the library's callback also has allow and applicationError.
	 */
	void dontAllow(int reason);
}
