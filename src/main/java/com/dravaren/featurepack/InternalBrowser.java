package com.dravaren.featurepack;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The feature pack's web engine: its WebView is created with the feature pack, so the engine is
 * up before the game opens a page.
 */
public class InternalBrowser {

	private final Activity	m_Activity;
	private final WebView	m_WebView;

	public InternalBrowser(Activity activity) {
		m_Activity = activity;
		// The WebView is built in the constructor, so this must run on the activity's UI thread.
		m_WebView = new WebView(m_Activity);
	}
}
