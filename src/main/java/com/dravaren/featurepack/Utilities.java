package com.dravaren.featurepack;

import android.app.Activity;

/**
 * The feature pack's utilities, bound to the game activity.
 */
public class Utilities {

	/**
	 * Set once at construction, as the field is final.
	 */
	private final Activity	m_Activity;

	public Utilities(Activity activity) {
		m_Activity = activity;
	}
}
