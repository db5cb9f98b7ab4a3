/*
 * Checks the web window on Robolectric's WebView shadow, with NativeEngine's shadows in place of
 * native code. Each URL and script result the window hands to native code lands in
 * NativeEngine.calls. setUp clears that list after the activity is set up, so each expected list
 * holds only the test's own calls. The tests cover a plain window added to the activity's content,
 * a dialog inside a padded background with a close button, and a window over WardActivity, which
 * goes to the window manager instead.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.g5e.nineclues2.android.WardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeEngine.Context.class, NativeEngine.Activity.class, NativeEngine.WebWindow.class})
public class KDNativeWebWindowTest
{
	private KDNativeActivity m_Activity;

	@Before
	public void setUp()
	{
		m_Activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
		// Setting up the activity already records native lifecycle calls, and clearing here keeps
		// them out of the assertions.
		NativeEngine.calls.clear();
	}

	@Test
	public void webWindowLoadsRunsScriptsAndSendsBack() throws Exception
	{
		KDNativeWebWindow window = new KDNativeContext(m_Activity).kdCreateWebWindow(9);
		window.realize();
		ViewGroup content = m_Activity.findViewById(android.R.id.content);
		// realize adds the window as the last child of the content view.
		assertSame(window, content.getChildAt(content.getChildCount() - 1));

		window.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		String html = "<p>Hi</p><a href='ui:close'>x</a>";
		window.loadHtml(html);
		ShadowWebView shadow = shadowOf(window);
		// loadHtml hands the markup to the WebView URL-encoded, as its data string.
		assertEquals(Uri.encode(html), shadow.getLastLoadData().data);
		window.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		window.runScript("document.title", 77);
		assertEquals("document.title", shadow.getLastEvaluatedJavascript());
		// Plays the WebView's reply to evaluateJavascript; the value is JSON, so its quotes
		// survive into the recorded line.
		shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"News\"");
		window.loadUrl("http://example.com/xpromo/page.html");
		assertEquals("http://example.com/xpromo/page.html", shadow.getLastLoadedUrl());
		// Each URL line carries the window's handle 9, and the script result carries the callback
		// id 77 given to runScript.
		assertEquals(Arrays.asList("url 9 ui:back", "url 9 ui:close", "script 77 \"News\""), NativeEngine.calls);
		// Neither file-URL access setting may be enabled.
		assertFalse(window.getSettings().getAllowFileAccessFromFileURLs() || window.getSettings().getAllowUniversalAccessFromFileURLs());
		// Pretends the device runs API 18, so runScript has to go through a javascript: URL rather
		// than evaluateJavascript.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
		window.runScript("f('a\\\\b')//c\nf()", 0);
		// Worked: the script is wrapped in eval('...') with each backslash doubled, each quote
		// turned into \' and the newline into \n, so "//c" stays inside the string instead of
		// commenting out f().
		assertEquals("javascript:eval('f(\\'a\\\\\\\\b\\')//c\\nf()')", shadow.getLastLoadedUrl());

		window.destroy();
		assertNull(window.getParent());
		// The WebView's destroy is checked only after the main looper has run its pending tasks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadow.wasDestroyCalled());
	}

	@Test
	public void webDialogIsPaddedWithACloseButton()
	{
		KDNativeWebWindow dialog = new KDNativeContext(m_Activity).kdCreateWebDialog(9, 10, "ui:done");
		dialog.realize();
		RelativeLayout background = (RelativeLayout) dialog.getParent();
		// The padded background, not the dialog itself, becomes child 1 of the content view.
		assertSame(background, ((ViewGroup) m_Activity.findViewById(android.R.id.content)).getChildAt(1));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialog.getLayoutParams();
		// The margins scale with the 10 given at creation: 470*10/200 = 23 left and 320*10/200 =
		// 16 top.
		assertEquals(Arrays.asList(470 * 10 / 200, 320 * 10 / 200), Arrays.asList(params.leftMargin, params.topMargin));

		View close = background.getChildAt(1);
		assertTrue(close instanceof ImageButton);
		// Both the close button and back send the URL given at creation, ui:done, once each.
		close.performClick();
		dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("url 9 ui:done", "url 9 ui:done"), NativeEngine.calls);

		dialog.destroy();
		assertNull(background.getParent());
	}

	@Test
	public void overANativeActivityTheWindowGoesToTheWindowManager()
	{
		// Over this activity realize adds the window to the window manager rather than to the
		// content view, and destroy removes it from there.
		WardActivity ward = Robolectric.buildActivity(WardActivity.class).setup().get();
		ShadowWindowManagerImpl windowManager = Shadow.extract(ward.getWindowManager());
		KDNativeWebWindow window = new KDNativeContext(ward).kdCreateWebWindow(4);
		window.realize();
		assertTrue(windowManager.getViews().contains(window));
		shadowOf(Looper.getMainLooper()).idle();
		window.destroy();
		assertTrue(!windowManager.getViews().contains(window));
	}
}
