/*
 * A SurfaceView hosts native rendering and forwards input to native code keyed by a long handle.
 * Touch, hover and pointer generic motion go to nativeOnPointerEvent, keys go to nativeOnKeyEvent,
 * derived characters go to nativeOnCharEvent, and window focus changes go to nativeOnFocusChanged.
 * realize installs the view as the activity content at full display size and returns its holder.
 * setSize fixes the buffer size separately from the view size. Soft-keyboard requests report back
 * through a ResultReceiver that tracks visibility, and readiness needs a surface plus at least one
 * native swap.
 */
package com.g5e;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class KDNativeWindow extends SurfaceView implements SurfaceHolder.Callback, KDActivity.SplashDelayer
{

	static native void nativeOnSurfaceDestroyed(long nativeHandle);

	static native int nativeGetSwapCount(long nativeHandle);

	static native boolean nativeOnPointerEvent(long nativeHandle, MotionEvent event);

	static native boolean nativeOnKeyEvent(long nativeHandle, int action, int keyCode, Object event);

	static native boolean nativeOnCharEvent(long nativeHandle, int unichar, Object event);

	static native void nativeOnFocusChanged(long nativeHandle, boolean hasFocus);

	/**
	 * Passed to every native call; destroy sets it to 0 and nothing else is released here.
	 */
	protected long m_NativeHandle;

	/**
	 * Updated asynchronously from IME results, so it can lag behind showKeyboard calls.
	 */
	protected boolean m_IsKeyboardShown;
	protected ResultReceiver m_KeyboardResultReceiver;

	protected boolean m_DoHTCKeyboardWorkaround;

	protected int m_NativeWidth;
	protected int m_NativeHeight;

	private KDNativeWindow(Context context)
	{
		super(context);
		// Lets the view hold focus in touch mode so it receives keys and IME input.
		setFocusableInTouchMode(true);

		// Tracks keyboard visibility from the IME result and, on affected
		// HTC boards, re-shows the keyboard once after it first appears.
		m_KeyboardResultReceiver = new ResultReceiver(new Handler())
		{
			protected void onReceiveResult(int resultCode, Bundle resultData)
			{
				if (resultCode == InputMethodManager.RESULT_HIDDEN
				        || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN)
					m_IsKeyboardShown = false;
				else
					m_IsKeyboardShown = true;
				if (m_IsKeyboardShown && m_DoHTCKeyboardWorkaround)
				{
					// Cleared before the hide/show pair, so the results of that pair do not
					// trigger it again.
					m_DoHTCKeyboardWorkaround = false;
					showKeyboard(false);
					showKeyboard(true);
				}
			}
		};
		// Registration is needed so surfaceDestroyed reaches native code.
		getHolder().addCallback(this);
	}

	public KDNativeWindow(Context context, long nativeHandle)
	{
		this(context);
		this.m_NativeHandle = nativeHandle;
	}

	public SurfaceHolder realize()
    {
    	KDNativeActivity activity = (KDNativeActivity) getContext();
    	DisplayMetrics metrics = KDUtils.getDisplayMetrics(activity);
		activity.setContentView(this, new FrameLayout.LayoutParams(
				metrics.widthPixels, metrics.heightPixels));
		this.requestFocus();
		// If focus is already held, no change event will arrive, so one is raised here to inform
		// native code and arm the keyboard workaround.
		if (this.hasWindowFocus())
			onWindowFocusChanged(true);
		return getHolder();
    }

	public void destroy()
	{
		m_NativeHandle = 0;
	}

	public void setSize(int width, int height)
	{
		m_NativeWidth = width;
		m_NativeHeight = height;
		// Fixes the buffer size, for example 1280x720, which is then scaled to the view's bounds.
		getHolder().setFixedSize(m_NativeWidth, m_NativeHeight);
	}

	public void showKeyboard(boolean show)
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
		        Context.INPUT_METHOD_SERVICE);
		if (show)
			imm.showSoftInput(this, 0, m_KeyboardResultReceiver);
		else
			imm.hideSoftInputFromWindow(getWindowToken(), 0, m_KeyboardResultReceiver);
	}

	public boolean isKeyboardShown()
	{
		return m_IsKeyboardShown;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Only destruction is forwarded; the create and change callbacks do nothing.
		nativeOnSurfaceDestroyed(m_NativeHandle);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		// Before API 18, and for non-pointer sources, default handling applies.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			return super.onGenericMotionEvent(event);
		if (!event.isFromSource(InputDevice.SOURCE_CLASS_POINTER))
			return super.onGenericMotionEvent(event);
		return nativeOnPointerEvent(m_NativeHandle, event);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return nativeOnPointerEvent(m_NativeHandle, event);
	}

	@Override
	public boolean onHoverEvent(MotionEvent event)
	{
		return nativeOnPointerEvent(m_NativeHandle, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Native code sees every key-down and its answer is returned; a character event follows
		// separately.
		boolean rv = nativeOnKeyEvent(m_NativeHandle, event.getAction(),
		        event.getKeyCode(), event);

		switch (event.getKeyCode())
		{
			// Enter sends '\n' and Del sends 0x8. Other keys use getUnicodeChar, where 0 (for
			// example an arrow key) sends nothing.
			case KeyEvent.KEYCODE_ENTER:
				nativeOnCharEvent(m_NativeHandle, '\n', event);
				break;

			case KeyEvent.KEYCODE_DEL:
				nativeOnCharEvent(m_NativeHandle, 0x8, event);
				break;

			default:
			{
				int unichar = event.getUnicodeChar();
				if (unichar != 0)
				{
					nativeOnCharEvent(m_NativeHandle, unichar, event);
				}
			}
		}
		return rv;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return nativeOnKeyEvent(m_NativeHandle, event.getAction(),
		        event.getKeyCode(), event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		// Unknown-key multiples carry text, for example from an IME commit. Each UTF-16 unit is
		// sent separately, so a surrogate pair arrives as two calls.
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN)
		{
			String chars = event.getCharacters();
			for (int i = 0; i < chars.length(); i++)
				nativeOnCharEvent(m_NativeHandle, chars.charAt(i), event);

		}
		return false;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		// actionDone
		outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
		// Prevents the fullscreen extract editor so the game stays visible.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;

		// With fullEditor false, committed text arrives as key events, which onKeyMultiple
		// handles.
		return new BaseInputConnection(this, false)
		{
			private final KeyEvent delKeyDownEvent =
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

			private final KeyEvent delKeyUpEvent =
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);

			@Override
			public boolean deleteSurroundingText(int leftLength, int rightLength)
			{
				// One Del press per call, whatever the lengths, is sent before the default
				// deletion.
				KDNativeWindow.this.onKeyDown(KeyEvent.KEYCODE_DEL, delKeyDownEvent);
				KDNativeWindow.this.onKeyUp(KeyEvent.KEYCODE_DEL, delKeyUpEvent);
				return super.deleteSurroundingText(leftLength, rightLength);
			}
		};
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		nativeOnFocusChanged(m_NativeHandle, hasFocus);

		// On these boards, gaining focus arms the one-shot keyboard re-show in the result
		// receiver.
		if ((Build.BOARD.equals("inc")
		        || Build.BOARD.equals("mecha")
		        || Build.BOARD.equals("marvel")
		        || Build.BOARD.equals("marvelc")
		        || Build.BOARD.equals("supersonic")) && hasFocus)
			m_DoHTCKeyboardWorkaround = true;
	}

	@Override
	public boolean isReadyToShow()
	{
		// Requires a surface and at least one frame swapped by native code.
		return getHolder().getSurface() != null && nativeGetSwapCount(m_NativeHandle) > 0;
	}

}
