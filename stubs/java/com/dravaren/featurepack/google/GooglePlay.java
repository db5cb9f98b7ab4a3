/*
 * Stand-in for the feature pack's link to Google Play's sign-in and billing services, which are
 * not rebuilt: each call is only logged.
 */
package com.dravaren.featurepack.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GooglePlay {

	private static final String	TAG	= "GooglePlay";

	public GooglePlay(Activity activity, Bundle savedInstanceState) {
		Log.i(TAG, "create " + activity.getClass().getName() + " " + savedInstanceState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
	}

	public void start() {
		Log.i(TAG, "start");
	}

	public void stop() {
		Log.i(TAG, "stop");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
