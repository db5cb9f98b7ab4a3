package com.g5e.xpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays the native xpromo library: creates the wrappers and calls them. */
@RunWith(RobolectricTestRunner.class)
public class BloatwareTest
{
	/**
	 * One plain activity per test instance serves as the host for every wrapper.
	 */
	private final Activity m_Activity = Robolectric.buildActivity(Activity.class).get();

	private static List<String> log(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	private static void report(IActivityListener listener, String command, String... parameters)
	{
		// Every report here passes 0 as the first argument.
		listener.onReport(0, command, parameters);
	}

	@Test
	public void purchasesCarryRevenueFromTheLastParameterOnlyAfterInit()
	{
		// All three wrappers go through the same sequence below.
		IActivityListener[] wrappers = {new AdjustBloatware("key", true, "tok"), new FiksuBloatware("key", false),
				new HasOffersBloatware("key", false, "com.other")};
		for (IActivityListener wrapper : wrappers)
		{
			// Sent before onInitialize; none of the three logs it, so 9.99 never appears.
			report(wrapper, "inapp_purchase", "buy", "sku1", "9.99");
			wrapper.onInitialize(m_Activity);
			wrapper.onSuspend();
			wrapper.onResume();
			// The price is the last parameter, so "x" is passed over and 1.99 is used; sku2 has no
			// price and gets 0.0.
			report(wrapper, "inapp_purchase", "buy", "sku1", "x", "1.99");
			report(wrapper, "inapp_purchase", "buy", "sku2");
			report(wrapper, "level_up");
			wrapper.onShutdown();
			// After shutdown Adjust and Fiksu still track this purchase as 5.0, while
			// MobileAppTracker logs nothing.
			report(wrapper, "inapp_purchase", "buy", "sku3", "5");
		}
		// Adjust logs its config, then its pause and resume; level_up reaches none of the three
		// SDKs.
		assertEquals(Arrays.asList("onCreate key sandbox buffering=true log=DEBUG", "onPause", "onResume", "trackEvent tok 1.99 USD",
				"trackEvent tok 0.0 USD", "trackEvent tok 5.0 USD"), log("Adjust"));
		assertEquals(Arrays.asList("uploadPurchase EVENT1 1.99 USD", "uploadPurchase EVENT1 0.0 USD", "uploadPurchase EVENT1 5.0 USD"),
				log("Fiksu").subList(1, 4));
		assertEquals(Arrays.asList("init YOUR_ADVERTISER_ID key", "setDebugMode false", "setAllowDuplicates false",
				"setReferralSources " + m_Activity, "setPackageName com.other", "measureSession",
				"measureEvent inapp_purchase:sku1 [sku1=1.99]", "measureEvent inapp_purchase:sku2 [sku2=0.0]"), log("MobileAppTracker"));
	}

	@Test
	public void chartboostAndFlurryFollowTheGame()
	{
		ChartboostBloatware chartboost = new ChartboostBloatware("app", "sig");
		chartboost.onInitialize(m_Activity);
		chartboost.onSuspend();
		chartboost.onResume();
		chartboost.onShutdown();
		String on = " " + m_Activity;
		// Suspend becomes onPause then onStop, and resume becomes onStart then onResume, each with
		// the activity.
		assertEquals(Arrays.asList("startWithAppId" + on + " app sig", "onCreate" + on, "onPause" + on, "onStop" + on, "onStart" + on,
				"onResume" + on, "onDestroy" + on), log("Chartboost"));

		FlurryBloatware flurry = new FlurryBloatware("key", true);
		// Sent before onInitialize and never logged.
		report(flurry, "early");
		flurry.onInitialize(m_Activity);
		flurry.onSuspend();
		flurry.onResume();
		// Parameters are name/value pairs; with the command's own name set to "true", a timed
		// event starts with the remaining pairs, and "false" below ends it.
		report(flurry, "level", "level", "true", "map", "cave");
		report(flurry, "level", "level", "false");
		// Without the command's name among the pairs, every pair goes into a plain, untimed event.
		report(flurry, "coins", "gold", "5", "gems", "1");
		report(flurry, "opened");
		assertEquals(Arrays.asList("setLogEnabled true", "init key", "onEndSession" + on, "onStartSession" + on,
				"logEvent level {map=cave} timed=true", "endTimedEvent level", "logEvent coins {gems=1, gold=5} timed=false",
				"logEvent opened timed=false"), log("Flurry"));
	}

	@Test
	public void swrveReportsNamedCommandsAndGenericEvents()
	{
		SwrveBloatware swrve = new SwrveBloatware(7, "key", "udid");
		// Sent before onInitialize and never logged, like "late" after onShutdown.
		report(swrve, "early");
		Bundle meta = new Bundle();
		// The logged sender is 12345, the project id without its leading "A".
		meta.putString("PW_PROJECT_ID", "A12345");
		shadowOf(m_Activity.getPackageManager()).getInternalMutablePackageInfo(m_Activity.getPackageName()).applicationInfo.metaData = meta;
		swrve.onInitialize(m_Activity);
		Bundle store = new Bundle();
		store.putString("INAPP_PURCHASE_DATA", "data");
		store.putString("INAPP_DATA_SIGNATURE", "sig");
		// The stored purchase data is used only once: the first matching report logs iapPlay with
		// data and signature, and the second a plain iap.
		swrve.onPurchase(store, null, "token");
		report(swrve, "inapp_purchase", "buy", "sku", "0.99");
		report(swrve, "inapp_purchase", "buy", "sku", "0.99");
		// inc_level becomes a user update with level=4.
		report(swrve, "inc_level", "level", "4");
		// With item, count, resource and cost all present this becomes a purchase; with only the
		// item it falls back to a generic event.
		report(swrve, "item_buy_for_resource", "item", "axe", "count", "2", "resource", "gold", "cost", "30");
		// Worked: the currency change is -spent + won + found + bonus = -10 + 3 + 2 + 1 = -4, and
		// the pair a=b is ignored.
		report(swrve, "resource_change", "resource", "gold", "a", "b", "spent", "10", "won", "3", "found", "2", "bonus", "1");
		report(swrve, "item_buy_for_resource", "item", "axe");
		report(swrve, "opened");
		swrve.onShowOffer("offer1");
		// There is no resource named "shop", so the attribute is null.
		assertNull(swrve.getResourceAttribute("shop", "title"));
		swrve.onSuspend();
		swrve.onResume();
		swrve.onShutdown();
		report(swrve, "late");
		assertEquals(Arrays.asList("setCustomButtonListener", "onCreate 7 key sender=12345 user=udid", "iapPlay sku 0.99 USD data sig",
				"iap 1 sku 0.99 USD", "userUpdate {level=4}", "purchase axe gold 30 2", "currencyGiven gold -4",
				"event item_buy_for_resource {item=axe}", "event opened", "event offer1", "onPause", "onResume", "onDestroy"), log("Swrve"));
	}
}
