/*
 * A WebView reports page start, page finish, load errors and URL navigations to a native object
 * identified by a long handle. It also exposes itself to page scripts as "external", so pages can
 * call notify and onScriptResult. The padded constructor wraps the web view in a dimmed Background
 * layout with an optional close button. realize attaches that layout as a window-manager panel for
 * a NativeActivity, or as extra content otherwise. destroy detaches it and defers WebView teardown
 * to the main handler. The back key and the close button both send a URL through handleUrlLoad.
 * Splash readiness combines layout, visibility and a first-draw flag set in onDraw.
 */
package com.g5e;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NativeActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class KDNativeWebWindow extends WebView implements KDActivity.SplashDelayer
{

	static native void handlePageStarted(long nativeHandle);

	static native void handlePageFinished(long nativeHandle);

	static native void handleReceivedError(long nativeHandle);

	static native boolean handleUrlLoad(long nativeHandle, String url);

	@JavascriptInterface
	public native void notify(String message);

	@JavascriptInterface
	public native void onScriptResult(long callback, String result);

	static native Bitmap getClosePng(int imagesize);

	/**
	 * Handle passed to every native callback; destroy sets it to 0, so callbacks arriving after
	 * teardown carry 0.
	 */
	protected long m_NativeHandle;

	/**
	 * Set by the first drawing pass in onDraw and cleared by destroy; both isReadyToShow and
	 * loadUrl read it.
	 */
	protected boolean m_IsRealized;

	/**
	 * 0 means draw normally, 1 means an xpromo page was loaded before the first draw and the delay
	 * has not started, and any other value is the start time of the delay in milliseconds.
	 */
	protected long m_IsXPHackNeeded;

	/**
	 * The view that realize attaches: this web view itself, or the Background container built by
	 * the padded constructor.
	 */
	protected View m_Background;

	/**
	 * URL sent to handleUrlLoad by the close button and the back key; null means none.
	 */
	protected String m_CloseButtonURL;

	/**
	 * Shared by all instances; fetched from native code once, at the density of the first padded
	 * window, and reused afterwards.
	 */
	private static Bitmap m_CloseButtonImage;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public KDNativeWebWindow(Context context)
	{
		super(context);
		this.m_Background = this;

		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			setBackgroundColor(Color.TRANSPARENT);
		}

		WebSettings settings = getSettings();
		settings.setDomStorageEnabled(true);
		settings.setDatabasePath(context.getDatabasePath("web").getParent());
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}

		// On tablets " like Xoom" goes before the first closing parenthesis, so "(Linux; Android
		// X)" becomes "(Linux; Android X like Xoom)".
		if (KDUtils.isTabletDisplay(context))
			settings.setUserAgentString(settings.getUserAgentString().replaceFirst("\\)", " like Xoom\\)"));

		setWebViewClient(new WebViewClient()
		{
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				KDNativeWebWindow.handlePageStarted(m_NativeHandle);
			}

			public void onPageFinished(WebView view, String url)
			{
				KDNativeWebWindow.handlePageFinished(m_NativeHandle);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				KDNativeWebWindow.handleReceivedError(m_NativeHandle);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true means native code handled the URL and the WebView does not load
				// it.
				return KDNativeWebWindow.handleUrlLoad(m_NativeHandle, url);
			}
		});

		// Makes this object available to page scripts as window.external; from API 17 only the
		// @JavascriptInterface methods are callable.
		addJavascriptInterface(this, "external");
	}

	public KDNativeWebWindow(Context context, long nativeHandle)
	{
		this(context);
		this.m_NativeHandle = nativeHandle;
	}

	public KDNativeWebWindow(Context context, long nativeHandle, int padding, String closeButton)
	{
		this(context, nativeHandle);
		DisplayMetrics metrics = KDUtils.getDisplayMetrics(context);

		m_Background = new Background(context);
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// padding is a percentage of the screen split across both sides. With padding 10 and a
		// width of 1080 px, each side gets 1080*10/200 = 54 px, leaving 90% for the page.
		webParams.leftMargin = webParams.rightMargin = metrics.widthPixels * padding / 200;
		webParams.topMargin = webParams.bottomMargin = metrics.heightPixels * padding / 200;
		((ViewGroup) m_Background).addView(this, webParams);

		m_CloseButtonURL = closeButton;
		// An empty string is treated the same as no close button.
		if (m_CloseButtonURL != null && m_CloseButtonURL.isEmpty())
			m_CloseButtonURL = null;
		if (m_CloseButtonURL != null)
		{
			if (m_CloseButtonImage == null)
				m_CloseButtonImage = getClosePng(Math.round(metrics.density));
			ImageButton close = new ImageButton(getContext());
			close.setImageBitmap(m_CloseButtonImage);
			close.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			close.setBackgroundDrawable(null);
			close.setPadding(0, 0, 0, 0);
			close.setFocusable(false);
			close.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					handleUrlLoad(m_NativeHandle, m_CloseButtonURL);
				}
			});
			// Copies the web view's margins so the button starts at the page's top-left corner.
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) webParams);
			// A 32 dp square button, for example 96 px at density 3.
			closeParams.width = closeParams.height = Math.round(32.0f * metrics.density);
			// Shifting each margin by half the button size centres the button on the page's
			// corner. With zero padding the margins stay at 0, which keeps the button on screen.
			if (padding != 0)
			{
				closeParams.leftMargin -= closeParams.width / 2;
				closeParams.topMargin -= closeParams.height / 2;
				closeParams.rightMargin -= closeParams.width / 2;
				closeParams.bottomMargin -= closeParams.height / 2;
			}
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			((ViewGroup) m_Background).addView(close, closeParams);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void realize()
	{
		// A second call throws, because the background already has a parent.
		if (m_Background.getParent() != null)
			throw new Error("Window already realized");
		Activity activity = (Activity) getContext();
		if (activity instanceof NativeActivity)
		{
			// Copies the activity's system UI flags so the panel keeps the same fullscreen state
			// as the native surface beneath it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				m_Background.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
			activity.getWindowManager().addView(m_Background, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSPARENT));
		}
		else
			activity.addContentView(m_Background, new FrameLayout.LayoutParams(
			        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL));
		// Taking focus lets the back key reach onKeyDown and onKeyUp.
		this.requestFocus();
	}

	@Override
	public void destroy()
	{
		m_NativeHandle = 0;
		// Hides the keyboard while the view still has a window token, before the removal below.
		if (hasFocus())
		{
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0, null);
		}

		Activity activity = (Activity) getContext();
		if (activity instanceof NativeActivity)
		{
			IBinder token = m_Background.getWindowToken();
			// A null token means the view was never attached, so the removal is skipped instead of
			// failing.
			if (token != null)
				activity.getWindowManager().removeView(m_Background);
		}
		else
		{
			ViewGroup parent = (ViewGroup) m_Background.getParent();
			if (parent != null)
				parent.removeView(m_Background);
		}

		// The WebView itself is destroyed later, from the main handler.
		this.m_IsRealized = false;
		// Posting runs WebView's own destroy after the current call returns;
		// KDNativeWebWindow.super reaches WebView's method rather than this override.
		KDNativeContext.dispatchMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				KDNativeWebWindow.super.destroy();
			}
		});
	}

	public boolean setScrollingEnabled(boolean enabled)
	{
		setHorizontalScrollBarEnabled(enabled);
		setVerticalScrollBarEnabled(enabled);
		setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
		return enabled;
	}

	public void loadHtml(String html)
	{
		// With no configured close URL, a page linking to 'ui:close' makes the back key send that
		// URL. The match is exact, including the single quotes.
		if (m_CloseButtonURL == null && html.contains("href='ui:close'"))
		    m_CloseButtonURL = "ui:close";
		// Uri.encode percent-escapes the markup, so characters such as '#' and '%' survive the
		// data URL.
		loadData(Uri.encode(html), "text/html;charset=UTF-8", null);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void runScript(String script, final long callback) throws InterruptedException
	{
		// Below KitKat the script runs as a javascript: URL. Script a='x' with callback 7 becomes
		// javascript:try{external.onScriptResult(7,
		// eval('a=\'x\''));}catch(e){console.log(e);external.onScriptResult(7, null);}, so an
		// exception reports null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			StringBuilder builder = new StringBuilder();
			builder.append("javascript:");
			if (callback != 0)
				builder.append("try{external.onScriptResult(" + callback + ", ");
			builder.append("eval('");
			/* Escape backslashes, single quotes and line breaks for the eval string literal */
			builder.append(script.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r"));
			builder.append("')");
			if (callback != 0)
				builder.append(");}catch(e){console.log(e);external.onScriptResult(" + callback + ", null);}");
			// Calls super to skip the xpromo check in this class's loadUrl.
			super.loadUrl(builder.toString());
		}
		else
		{
			// A zero callback means no result is wanted; otherwise the value goes to
			// onScriptResult, the same native entry point the legacy branch uses.
			ValueCallback<String> ondone = callback == 0 ? null : new ValueCallback<String>()
			{
				public void onReceiveValue(String value)
				{
					KDNativeWebWindow.this.onScriptResult(callback, value);
				}
			};
			evaluateJavascript(script, ondone);
		}
	}

	@Override
	public void loadUrl(String url)
	{
		if (url != null)
			m_IsXPHackNeeded = !m_IsRealized && Pattern.matches(".*xpromo/.*\\.html$", url) ? 1 : 0;
		super.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back key-down is consumed so the action happens once, on key-up.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return handleUrlLoad(m_NativeHandle, m_CloseButtonURL != null ? m_CloseButtonURL : "ui:back");
		else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// For one second after the first draw request, drawing is skipped and a redraw is
		// requested every frame. m_IsRealized stays false meanwhile, so the splash keeps waiting.
		if (m_IsXPHackNeeded != 0)
		{
			if (m_IsXPHackNeeded == 1)
				m_IsXPHackNeeded = System.currentTimeMillis();
			if (System.currentTimeMillis() - m_IsXPHackNeeded < 1000)
			{
				this.invalidate();
				return;
			}
			else
				m_IsXPHackNeeded = 0;
		}

		this.m_IsRealized = true;
		super.onDraw(canvas);
	}

	@Override
	public boolean isReadyToShow()
	{
		// Ready once laid out, shown in the hierarchy and drawn at least once.
		return !isLayoutRequested() && isShown() && m_IsRealized;
	}

	/**
	 * Translucent overlay: while it is attached, view groups placed before it under the same
	 * parent cannot take focus.
	 */
	private static class Background extends RelativeLayout implements KDActivity.SplashDelayer
	{

		private final ArrayList<ViewGroup> m_BlockedSiblings = new ArrayList<ViewGroup>();

		public Background(Context context)
		{
			super(context);
			// Alpha 0xBF is 191/255, about 75% opaque black.
			setBackgroundColor(0xBF000000);
			// Being clickable, it consumes touches on the dimmed area itself.
			setClickable(true);
		}

		@Override
		public boolean isReadyToShow()
		{
			// Not ready while any child that is a SplashDelayer is not ready; other children are
			// ignored.
			for (int i = 0; i != getChildCount(); i++)
			{
				View child = getChildAt(i);
				if (child instanceof KDActivity.SplashDelayer && !((KDActivity.SplashDelayer) child).isReadyToShow())
					return false;
			}
			return true;
		}

		@Override
		protected void onAttachedToWindow()
		{
			super.onAttachedToWindow();

			if (getParent() instanceof ViewGroup)
			{
				ViewGroup parent = (ViewGroup) getParent();
				if (parent != null)
				{
					// Only siblings ahead of this view in child order are scanned; the loop stops
					// at this view.
					for (int pos = 0; pos != parent.getChildCount(); pos++)
					{
						View sibling = parent.getChildAt(pos);
						if (sibling == this)
							break;

						if (sibling.hasFocusable() && (sibling instanceof ViewGroup))
						{
							ViewGroup child = (ViewGroup) sibling;
							// Records only the groups it changed itself, so the detach step
							// restores just those.
							if (child.getDescendantFocusability() != FOCUS_BLOCK_DESCENDANTS)
							{
								child.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
								m_BlockedSiblings.add(child);
							}
						}
					}
				}
			}
		}

		@Override
		protected void onDetachedFromWindow()
		{
			super.onDetachedFromWindow();

			for (ViewGroup child : m_BlockedSiblings)
				child.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
			// Clearing the list lets a later attach start over.
			m_BlockedSiblings.clear();
		}

	};
}
