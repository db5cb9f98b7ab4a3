/*
 * Runs the native game as an Android NativeActivity and passes lifecycle events on to a Kernel and
 * a FeaturePack, which are both built in onCreate. The static block loads the native libraries
 * once, when the class loads and before any instance runs. Start and resume reach the Kernel
 * before the FeaturePack. Pause, stop and destroy reach the FeaturePack first, so the two are
 * taken down in the reverse of the order they come up. Activity results, saved state and new
 * intents go only to the FeaturePack.
 */
package com.g5e.nineclues2.android;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.spark.kernel.Kernel;

public class WardActivity extends NativeActivity {

	private FeaturePack m_FeaturePack = null;
	private Kernel m_Kernel = null;
	
	static {
		System.out.println("Loading Spark CE libraries...");
		
		System.out.println("Spark CE libraries loaded.");
		System.loadLibrary("freetype");
		System.loadLibrary("ogg");
		System.loadLibrary("openal");
		System.loadLibrary("theora");
		System.loadLibrary("tremor");
		System.loadLibrary("xpromo");
		System.loadLibrary("WardActivity");
		
		System.out.println("Spark CE libraries loaded.");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both fields are set only here, and every later callback uses them without a null check,
		// so onCreate must run before them.
		m_Kernel = new Kernel(this);
		m_FeaturePack = new FeaturePack(this, savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// The helpers are destroyed before super.onDestroy so that they close while the native
		// activity still exists.
		m_FeaturePack.destroy();
		m_Kernel.destroy();
		
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		m_FeaturePack.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		m_FeaturePack.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		m_Kernel.start();
		m_FeaturePack.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		m_FeaturePack.stop();
		m_Kernel.stop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		m_FeaturePack.pause();
		m_Kernel.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		m_Kernel.resume();
		m_FeaturePack.resume();
	}
	
	@Override
	public void onBackPressed() {
		// Do not call super here, otherwise activity will finish
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		m_FeaturePack.onNewIntent(intent);
	}
}
