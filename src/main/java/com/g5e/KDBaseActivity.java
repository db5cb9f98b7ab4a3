/*
 * Provides shared activity setup for subclasses: a title-less, full-screen window that shows a
 * splash image until a subclass sets other content, lookups of activity meta-data, a full-screen
 * AbsoluteLayout added on first use for overlay views, and display metrics cached and normalized
 * to landscape. The splash view carries the logo resource as its id, and onDestroy uses that id to
 * find the view and drop its drawable.
 */
package com.g5e;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

class KDBaseActivity extends Activity
{
	private DisplayMetrics m_DisplayMetrics;
	private AbsoluteLayout m_AbsoluteLayout;
	protected final Handler m_Handler = new Handler();

	/**
	 * Returns the meta-data value as text, or null when the entry, the meta-data bundle or the
	 * component itself cannot be found.
	 */
	String getMetaDataString(String name)
	{
		try {
			ActivityInfo ai = getPackageManager().getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
			{
				Object val = ai.metaData.get(name);
				if (val != null)
					return val.toString();
			}
		}
		catch (PackageManager.NameNotFoundException e) { }
		return null;
	}
	
	/**
	 * Any failure yields 0, including a missing entry, whose null text makes parseInt throw.
	 */
	int getMetaDataInt(String name)
	{
		int result = 0;
		try {
			String s = getMetaDataString(name);
			result = Integer.parseInt(s);
		} catch (Exception e) { }
		return result;
	}
	
	AbsoluteLayout getAbsoluteLayout()
	{
		// Created on the first call only and added above whatever content is already set; later
		// calls return the same layout.
		if(m_AbsoluteLayout == null)
		{
			m_AbsoluteLayout = new AbsoluteLayout(this);
			addContentView(m_AbsoluteLayout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT,
					Gravity.FILL));
		}
		return m_AbsoluteLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fixed landscape or portrait becomes its sensor variant so the screen may turn 180
		// degrees; other orientations are left alone.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// Window features have to be requested before any content is set, so this comes before the
		// splash is installed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		View splash = createSplash();
		if(splash != null)
			setContentView(splash);
		
        super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// createSplash gave the splash the logo resource as its id, so this finds it when present
		// and releases its drawable.
		ImageView splash = (ImageView)findViewById(R.drawable.logo);
		if(splash != null)
			splash.setImageDrawable(null);
	}

	protected View createSplash()	
	{
		ImageView splash = new ImageView(this);
        splash.setImageResource(R.drawable.logo);
        splash.setId(R.drawable.logo);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return splash;
	}
	
	/**
	 * Computed once and cached, so later display changes are not seen. Example: a report of
	 * 800x1280 becomes 1280x800, and on API 11 or 12 the height then drops to 752.
	 */
	public DisplayMetrics getDisplayMetrics()
	{
		if(m_DisplayMetrics == null)
		{
			m_DisplayMetrics = new DisplayMetrics();
			((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(m_DisplayMetrics);
			
			// Normalize to landscape dimensions:
			int w = m_DisplayMetrics.widthPixels;
			int h = m_DisplayMetrics.heightPixels;
			m_DisplayMetrics.widthPixels = Math.max(w, h);
			m_DisplayMetrics.heightPixels = Math.min(w, h);
			
			// Reduce heightPixels on API 11/12 and on the Kindle Fire:
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1)
				m_DisplayMetrics.heightPixels -= 48;
			else if(Build.MODEL.equals("Kindle Fire"))
				m_DisplayMetrics.heightPixels -= 20;
		}
		return m_DisplayMetrics;
	}
}
