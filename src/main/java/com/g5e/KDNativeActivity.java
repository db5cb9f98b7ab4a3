/*
 * Hosts the native game library. onCreate loads libmain, starts the native context and
 * notifications, and passes an argument list to native start-up; after that, lifecycle, memory and
 * activity-result events are forwarded to native code. Destruction runs native teardown, stops the
 * context and ends the process, and a pause while finishing posts that teardown right away. Each
 * pause also tells the backup manager that data changed.
 */
package com.g5e;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KDNativeActivity extends KDActivity
{
	/**
	 * Arrays.binarySearch needs this array sorted in String.compareTo order, where digits come
	 * before uppercase and uppercase before lowercase. New entries must be placed to keep that
	 * order.
	 */
	private static final String LOWEND_BOARDS[] =
	{
		"7x27",
		"8x50",
		"A10",
		"A101IT",
		"A50",
		"A853",
		"BOARDIO",
		"E10i",
		"E15i",
		"EVE",
		"GT-I5500",
		"GT-I5500B",
		"GT-I5503",
		"GT-I5503T",
		"GT-I5508",
		"GT-I5700",
		"GT-I5800",
		"GT-I5801",
		"GT-I7680",
		"GT-I9088",
		"Jive",
		"LUSHAN",
		"MID",
		"MSM",
		"MULBERRY",
		"N600",
		"N80",
		"OMAP",
		"OMAP_SS",
		"OMS_TTD",
		"P722G",
		"P726CU",
		"P729B",
		"Picasso",
		"QSD8650A_ST1X",
		"S7",
		"SCH-R880",
		"SHI03",
		"SO-01B",
		"SPH-D700",
		"SPH-M910",
		"SPH-M920",
		"SonyEricssonE10a",
		"SonyEricssonE10i",
		"SonyEricssonE15i",
		"SonyEricssonSO-01B",
		"SonyEricssonX10a",
		"SonyEricssonX10i",
		"SonyEricssonX10iv",
		"U20a",
		"U20i",
		"U810",
		"U8220",
		"WT18i",
		"X10a",
		"X10i",
		"X8",
		"a1",
		"a10",
		"a50",
		"alessi",
		"aloha",
		"blade",
		"bravo",
		"calgary",
		"choles",
		"delta",
		"dream",
		"es209ra",
		"espresso",
		"eve",
		"g7a",
		"hero",
		"heroc",
		"imx51_BBG",
		"imx51_bbg",
		"inc",
		"joecdma",
		"k4",
		"latte",
		"legend",
		"lepad_001b",
		"lepad_001n",
		"lephone_001w",
		"lephone_002e",
		"lephone_002w",
		"liberty",
		"liquid_a1",
		"mahimahi",
		"marvel",
		"mooncake",
		"morr",
		"morrison",
		"motus",
		"msm",
		"msm7201a_surf",
		"msm7627_ffa",
		"passion",
		"pecan",
		"qilin",
		"qsd8250_surf",
		"qsd8650a_st1x",
		"qsd8k_s7",
		"raise",
		"reepad",
		"s7",
		"salsa",
		"sapphire",
		"sholes",
		"sholest",
		"shooter",
		"smdk6410",
		"streak",
		"supersonic",
		"swift",
		"tcc8900",
		"tcc8900_evm",
		"tg03",
		"thunderc",
		"thunderg",
		"titanium",
		"trout",
		"ttu_skt",
		"umts_sholes",
		"v9",
		"venue",
		"woody",
		"zii_lushan",
	};

	private final KDNativeContext m_NativeContext = new KDNativeContext(this);
	private final BackupManager m_BackupManager = new BackupManager(this);
	/**
	 * Set only after the library loads, so onDestroy skips native calls when loading failed.
	 */
	private boolean m_IsNativeLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			// The library has to be loaded before any native method below is called; any failure
			// goes to the catch, which finishes the activity.
			System.loadLibrary("main");				
			m_IsNativeLoaded = true;
			m_NativeContext.start();
			KDNativeNotification.init(this);

			List<String> args = new ArrayList<String>();
			args.add(getPackageName());

			// make sure that we're not at a low-end phone:
			DisplayMetrics dm = KDUtils.getDisplayMetrics(this);
			// The first argument is the package name. "-2x" is added only for screens at least 720
			// by 480 whose board is not listed; a board reported as "unknown" is looked up by
			// device name instead. Example: 800x480 on board "hero" gets no flag.
			if(dm.widthPixels >= 720 && dm.heightPixels >= 480 && Arrays.binarySearch(LOWEND_BOARDS, Build.BOARD.equals("unknown") ? Build.DEVICE : Build.BOARD) < 0)
				args.add("-2x");

			onCreateNative(args.toArray(new String[args.size()]));
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			finish();
		}
		// super.onCreate runs even after a failure, as every Activity must call it.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {		
		// Native teardown runs before super.onDestroy, and the native context is stopped after it.
		if (m_IsNativeLoaded)
			onDestroyNative();
		super.onDestroy();
		if (m_IsNativeLoaded)
			m_NativeContext.stop();
		// Exiting ends the whole process, so nothing else runs in it after teardown.
		System.exit(0);
	}
	
	@Override
	protected void onResume() {
		onResumeNative();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		onPauseNative();
		super.onPause();
		if (isFinishing()) {
			// Tear down right away when the activity is finishing.
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					onDestroy();
				}            
			});
		}
		// Asks for a backup to be scheduled on every pause.
		m_BackupManager.dataChanged();
	}

	/**
	 * Empty on purpose, so the back key does nothing here.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	@Override
	public void onLowMemory() {
		onLowMemNative();
		super.onLowMemory();
	}
	
	@Override
	public void onTrimMemory(int level) {
		// Every trim level is treated the same as low memory.
		onLowMemNative();
		super.onTrimMemory(level);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results go only to the native context; super is not called.
		m_NativeContext.onActivityResult(requestCode, resultCode, data);
	}

	// Native functions implemented in libmain:
	private native void onPauseNative();
	private native void onResumeNative();
	private native void onDestroyNative();
	private native void onCreateNative(String args[]);
	private native void onLowMemNative();
}
