/*
 * Stand-in for the Spark CE engine's kernel. The engine is native and is not rebuilt: each call
 * is only logged.
 */
package com.dravaren.spark.kernel;

import android.app.Activity;
import android.util.Log;

public class Kernel {

	private static final String	TAG	= "Kernel";

	public Kernel(Activity activity) {
		Log.i(TAG, "create " + activity.getClass().getName());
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
