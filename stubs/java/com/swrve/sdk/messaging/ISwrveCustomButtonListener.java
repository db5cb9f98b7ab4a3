/*
 * Stand-in for the Swrve SDK, an ad and analytics service that is not rebuilt: what a Swrve
 * message's custom button reports.
 */
package com.swrve.sdk.messaging;

public interface ISwrveCustomButtonListener
{
	void onAction(String offerId, String action);
}
