package com.g5e;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps the splash above the content until every SplashDelayer view in the window is ready to be
 * shown.
 */
public class KDActivity extends KDBaseActivity
{
	/**
	 * A view that the splash waits for.
	 */
	public interface SplashDelayer
	{
		boolean isReadyToShow();
	}

	/**
	 * Milliseconds between readiness checks while the splash is up.
	 */
	private static final int SPLASH_CHECK_INTERVAL = 100;

	private View m_Splash;

	private final Runnable m_SplashCheck = new Runnable()
	{
		@Override
		public void run()
		{
			// Null once the splash is removed, so a check still queued after that does nothing.
			if (m_Splash == null)
				return;
			// The whole window is walked, so a SplashDelayer anywhere in it holds the splash.
			if (isReadyToShow(getWindow().getDecorView()))
			{
				((ViewGroup) m_Splash.getParent()).removeView(m_Splash);
				m_Splash = null;
			}
			else
				m_Handler.postDelayed(this, SPLASH_CHECK_INTERVAL);
		}
	};

	@Override
	protected View createSplash()
	{
		m_Splash = super.createSplash();
		return m_Splash;
	}

	/**
	 * The new content replaces the splash, so the splash is laid over it again and waits there.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		super.setContentView(view, params);
		if (m_Splash != null && m_Splash.getParent() == null)
		{
			addContentView(m_Splash, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Drops any check already pending, so only one chain of checks runs.
			m_Handler.removeCallbacks(m_SplashCheck);
			m_Handler.post(m_SplashCheck);
		}
	}

	private static boolean isReadyToShow(View view)
	{
		// A view that is not ready fails even if all its children are ready; an empty group
		// passes.
		if (view instanceof SplashDelayer && !((SplashDelayer) view).isReadyToShow())
			return false;
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i != group.getChildCount(); i++)
			{
				if (!isReadyToShow(group.getChildAt(i)))
					return false;
			}
		}
		return true;
	}
}
