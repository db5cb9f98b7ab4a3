/*
 * Creates and owns the feature helpers for one activity and forwards lifecycle events and activity
 * results to them. The constructor publishes the instance through a static field read by
 * getInstance, and destroy clears it, so getInstance returns null before construction and after
 * destroy.
 */
package com.dravaren.featurepack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.featurepack.google.GooglePlay;
import com.g5e.KDNativeContext;

public class FeaturePack {

	private static FeaturePack 		m_Instance = null;

	private final Activity			m_Activity;
	private final InternalBrowser	m_InternalBrowser;
	private final GooglePlay		m_GooglePlay;
	private final FacebookWrapper	m_FacebookWrapper;
	private final Utilities			m_Utilities;
	private final KDNativeContext	m_NativeContext;

	public FeaturePack(Activity activity, Bundle savedInstanceState) {

		// Set first, so getInstance already returns this object while the helpers below are being
		// built.
		m_Instance = this;
		m_Activity = activity;

		m_Utilities = new Utilities(m_Activity);

		m_GooglePlay = new GooglePlay(m_Activity, savedInstanceState);

		m_FacebookWrapper = new FacebookWrapper(m_Activity);

		m_NativeContext	= new KDNativeContext(m_Activity);
		m_NativeContext.start();

		// init web engine
		m_InternalBrowser = new InternalBrowser(m_Activity);
	}

	/**
	 * Every result goes to all three handlers in this order, whatever its request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		m_NativeContext.onActivityResult(requestCode, resultCode, data);
		m_FacebookWrapper.authorizeCallback(requestCode, resultCode, data);
		m_GooglePlay.onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
	}

	public void onSaveInstanceState(Bundle outState) {
		m_GooglePlay.onSaveInstanceState(outState);
	}

	public void destroy() {
		m_GooglePlay.destroy();
		m_NativeContext.stop();
		m_Instance = null;
	}

	public void start() {
		m_GooglePlay.start();
	}

	public void stop() {
		m_GooglePlay.stop();
	}

	public void pause() {
		m_GooglePlay.pause();
	}

	public void resume() {
		m_GooglePlay.resume();
	}

	/**
	 * Null before the first constructor call and after destroy.
	 */
	public static FeaturePack getInstance() {
		return m_Instance;
	}

	public Activity getActivity() {
		return m_Activity;
	}

	public InternalBrowser getInternalBrowser() {
		return m_InternalBrowser;
	}

	public GooglePlay getGooglePlay() {
		return m_GooglePlay;
	}

	public Utilities getUtilities() {
		return m_Utilities;
	}

}
