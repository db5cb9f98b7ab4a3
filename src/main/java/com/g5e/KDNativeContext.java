/*
 * Connects a native engine to Android. start() sends key/value settings to native code through
 * kdSetenvNative and then calls kdInitNative. The settings are, in order: locale, application and
 * activity meta-data, intent extras, app paths, device details and the lines of a developer file.
 * Native code later calls the package-private kd* methods to show dialogs, create windows, stores,
 * downloads and notifications, open assets and URLs, and read display metrics. Native (context,
 * function) pairs are wrapped in pooled WorkItems and run either on the main looper or on one of
 * three scheduled executors chosen by priority; each run calls dispatchInvoke.
 */
package com.g5e;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 * Implementation of native support methods called via jni.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class KDNativeContext
{
	/**
	 * onActivityResult calls each listener here; as a HashSet, a listener added twice is called
	 * once, and call order is not defined.
	 */
	final Set<OnResultListener> onResultListeners = new HashSet<OnResultListener>();
	public Runnable onMainLayoutAdded;
	public Runnable onMainLayoutRemoved;

	/**
	 * Treated as an Activity only when it is one: otherwise getActivity returns null and init
	 * skips every intent-based setting.
	 */
	private final Context m_Context;

	public KDNativeContext(Context context)
	{
		m_Context = context;
		KDUtils.setContext(context);
	}

	/**
	 * init must finish before kdInitNative so the native side starts with all settings present.
	 * Checked exceptions from init are wrapped in Error, while the Error thrown for an unreadable
	 * OBB path passes through unwrapped, since catch (Exception) does not catch it.
	 */
	public void start()
	{
		try
		{
			init();
		}
		catch (Exception e)
		{
			throw new Error(e);
		}
		kdInitNative();
	}

	public void stop()
	{
		kdShutdownNative();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (OnResultListener listener : onResultListeners)
		{
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	interface OnResultListener
	{
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	public Activity getActivity()
	{
		return (m_Context instanceof Activity) ? (Activity) m_Context : null;
	}

	/**
	 * The native side receives settings in this order: application meta-data, activity meta-data,
	 * intent extras, fixed paths and device details, then developer-file pairs.
	 */
	@SuppressWarnings("ConstantConditions")
	private void init() throws PackageManager.NameNotFoundException
	{
		// set default locale
		kdSetenvNative("KD_LOCALE", Locale.getDefault().toString());

		// application meta-data
		Bundle applicationMetaData =
			m_Context.getPackageManager().getApplicationInfo(m_Context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		// ApplicationInfo.metaData is null when the manifest declares no meta-data, so that step
		// is skipped.
		if (applicationMetaData != null)
		{
			kdSetenvBundle(applicationMetaData);
		}

		// activity parameters (AndroidManifest.xml)
		Intent intent = (m_Context instanceof Activity) ? ((Activity) m_Context).getIntent() : null;
		if (intent != null)
		{
			Bundle activityMetaData =
				m_Context.getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA).metaData;
			if (activityMetaData != null)
			{
				kdSetenvBundle(activityMetaData);
			}

			// app parameters (Java Intent)
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				kdSetenvBundle(bundle);
				// The OBB paths are checked only after all extras have already been sent to native
				// code. An unreadable file throws, so start aborts before kdInitNative.
				if (bundle.containsKey("KD_OBB_PATH"))
				{
					String path = bundle.get("KD_OBB_PATH").toString();
					if (!new File(path).canRead())
					{
						throw new Error("can't read " + path);
					}
				}
				if (bundle.containsKey("KD_OBB_PATCH_PATH"))
				{
					String path = bundle.get("KD_OBB_PATCH_PATH").toString();
					if (!new File(path).canRead())
					{
						throw new Error("can't read " + path);
					}
				}
			}
		}

		// paths, urls, ids,...
		kdSetenvNative("KD_APK_PATH", m_Context.getApplicationInfo().sourceDir);
		// The APK path comes from sourceDir, while the app path is the native library directory.
		kdSetenvNative("KD_APP_PATH", m_Context.getApplicationInfo().nativeLibraryDir);
		kdSetenvNative("KD_TMP_PATH", KDUtils.getInternalCachePath(m_Context));
		kdSetenvNative("KD_DATA_PATH", KDUtils.getInternalDataPath(m_Context));
		kdSetenvNative("KD_LOCALDATA_PATH", KDUtils.getExternalDataPath(m_Context));
		kdSetenvNative("KD_CACHE_PATH", KDUtils.getExternalCachePath(m_Context));
		kdSetenvNative("KD_APP_ID", m_Context.getPackageName());

		kdSetenvNative("KD_JAR_VERSION", " JAR v1 (Aug 11 2015 16:34:55)");
		kdSetenvNative("KD_UDID", KDUtils.getUDID(m_Context));
		// For example, Build fields "M", "X", "B" and release "9" give "Android (M X,B) v9".
		kdSetenvNative("KD_ATTRIB_PLATFORM", "Android ("
			+ Build.MANUFACTURER
			+ " "
			+ Build.MODEL
			+ ","
			+ Build.BOARD + ") v"
			+ Build.VERSION.RELEASE);

		// read dev override values from a file in the app's own data folder, which no other app can write
		File KD_DEVELOPER_MODE = new File(KDUtils.getInternalDataPath(m_Context), "KD_DEVELOPER_MODE");
		// Each line is split at its first '='. "A=b=c" sends key "A" with value "b=c", and lines
		// with no '=' are ignored. On any failure the trace is printed and pairs already read stay
		// sent. The finally block sets KD_DEVELOPER_MODE to "1" whenever the file exists, even if
		// reading failed.
		if (KD_DEVELOPER_MODE.exists())
		{
			try
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(KD_DEVELOPER_MODE), "UTF-8"));
				for (String line = br.readLine(); line != null; line = br.readLine())
				{
					int i = line.indexOf('=');
					if (i != -1)
					{
						kdSetenvNative(line.substring(0, i), line.substring(i + 1));
					}
				}
				br.close();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			finally
			{
				kdSetenvNative("KD_DEVELOPER_MODE", "1");
			}
		}
	}

	// a (context, function) pair handed to the native dispatcher.
	static class WorkItem
		implements Runnable
	{
		/**
		 * function and context are opaque native values returned unchanged to dispatchInvoke.
		 */
		long function;
		long context;
		// reference to next item in synchronized free list.
		private WorkItem next;

		/**
		 * mPool heads a singly linked free list guarded by the WorkItem.class lock, and mPoolSize
		 * counts its items.
		 */
		private static WorkItem mPool;
		private static int mPoolSize = 0;

		//factory method
		public static WorkItem obtain()
		{
			// Pops the list head under the lock; when the pool is empty, a new item is allocated
			// outside the lock.
			synchronized (WorkItem.class)
			{
				if (mPool != null)
				{
					WorkItem m = mPool;
					mPool = m.next;
					m.next = null;
					mPoolSize--;
					return m;
				}
			}
			return new WorkItem();
		}

		//factory method
		public static WorkItem obtain(long context, long function)
		{
			WorkItem m = obtain();
			m.context = context;
			m.function = function;
			return m;
		}

		//free this object. this will return it to the free pool, if possible.
		public void recycle()
		{
			synchronized (WorkItem.class)
			{
				// Once 64 items are pooled, further items are not linked in and are left to the
				// garbage collector. Fields are zeroed only for pooled items.
				if (mPoolSize < 64)
				{
					function = 0;
					context = 0;
					next = mPool;
					mPool = this;
					mPoolSize++;
				}
			}
		}

		@Override
		public void run()
		{
			// The item recycles itself after running, so it must not be run twice or kept after
			// run. If dispatchInvoke throws, recycle is skipped.
			dispatchInvoke(context, function);
			recycle();
		}
	}

	/**
	 * Items wait here, separate from Handler messages. Each post of the shared runner polls
	 * exactly one item, so one post per add keeps both counts equal and runs items in FIFO order.
	 */
	static final Queue<WorkItem> dispatchMainQueue = new ConcurrentLinkedQueue<WorkItem>();
	static final Runnable dispatchMainQueueRunner = new Runnable()
	{
		@Override
		public void run()
		{
			dispatchMainPump();
		}
	};
	/**
	 * Bound to the main looper; it both posts the runner and serves as the reference for the
	 * main-thread check.
	 */
	static final Handler dispatchMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Indexed directly by priority, so only 0, 1 and 2 are valid; any other value throws
	 * ArrayIndexOutOfBoundsException in dispatchGlobalAsync or dispatchGlobalAfter.
	 */
	static final ScheduledExecutorService[] dispatchExecutors =
	{
		new KDDispatchExecutor(2),
		new KDDispatchExecutor(5),
		new KDDispatchExecutor(9),
	};

	/**
	 * True only when the caller is running on the main looper's thread.
	 */
	static boolean dispatchMainHasThreadAccess()
	{
		return dispatchMainHandler.getLooper() == Looper.myLooper();
	}

	static void dispatchMainAsync(long context, long function)
	{
		// The item is queued before the runner is posted, so the runner always finds at least this
		// item.
		dispatchMainQueue.add(WorkItem.obtain(context, function));
		dispatchMainHandler.post(dispatchMainQueueRunner);
	}

	static void dispatchGlobalAsync(int priority, long context, long function)
	{
		dispatchExecutors[priority].execute(WorkItem.obtain(context, function));
	}

	static void dispatchGlobalAfter(int priority, long timeout, long context, long function)
	{
		// The delay is in nanoseconds: a timeout of 500000000 schedules the item half a second
		// later.
		dispatchExecutors[priority].schedule(WorkItem.obtain(context, function), timeout, TimeUnit.NANOSECONDS);
	}

	//called by dispatchMainQueueRunner
	static void dispatchMainPump()
	{
		// poll returns null on an empty queue, and then nothing runs.
		Runnable runnable = dispatchMainQueue.poll();
		if (runnable != null)
		{
			runnable.run();
		}
	}

	/**
	 * Each non-null value is sent as its toString under its key, so Integer 3 becomes "3" and
	 * Boolean true becomes "true"; null values are skipped.
	 */
	void kdSetenvBundle(Bundle bundle)
	{
		for (String name : bundle.keySet())
		{
			Object value = bundle.get(name);
			if (value != null)
			{
				String sval = value.toString();
				if (sval != null)
				{
					kdSetenvNative(name, sval);
				}
			}
		}
	}

	/**
	 * The native side gets the index of the chosen label: BUTTON_POSITIVE (-1) gives -(1 + -1) =
	 * 0, NEGATIVE (-2) gives 1 and NEUTRAL (-3) gives 2. Dismissing without a button gives -1.
	 * hasResult is a one-element array so both listeners can change it; it is set before
	 * dismiss(), so the dismiss listener skips a second report.
	 */
	void kdShowMessage(String title, String message, String[] buttonLabels, final long nativeCallback)
	{
		// only post result once (for double presses, etc...)
		final boolean[] hasResult = new boolean[1];
		DialogInterface.OnClickListener lstr =
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (!hasResult[0])
					{
						kdShowMessageNative(nativeCallback, -(1 + which));
						hasResult[0] = true;
						dialog.dismiss();
					}
				}
			};
		AlertDialog ad =
			new AlertDialog.Builder(m_Context)
		.create();
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setOnDismissListener(
			new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					if (!hasResult[0])
					{
						kdShowMessageNative(nativeCallback, -1);
						hasResult[0] = true;
					}
				}
			});
		// Labels after the third are ignored. With null or no labels the dialog has no buttons,
		// and its only possible result is -1 from dismissal.
		if (buttonLabels != null)
		{
			if (buttonLabels.length > 0)
			{
				ad.setButton(DialogInterface.BUTTON_POSITIVE, buttonLabels[0], lstr);
			}
			if (buttonLabels.length > 1)
			{
				ad.setButton(DialogInterface.BUTTON_NEGATIVE, buttonLabels[1], lstr);
			}
			if (buttonLabels.length > 2)
			{
				ad.setButton(DialogInterface.BUTTON_NEUTRAL, buttonLabels[2], lstr);
			}
		}
		ad.show();
	}

	//=========================================================================
	// native bridge => KDNativeIdleTime
	//=========================================================================

	boolean kdGetIdleTimerState()
	{
		// Returns true when FLAG_KEEP_SCREEN_ON is not set, meaning the idle timer is active.
		return (getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
			== 0;
	}

	void kdSetIdleTimerState(boolean enable)
	{
		// Enabling the idle timer clears keep-screen-on; disabling it sets the flag.
		if (enable)
		{
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	//=========================================================================
	// native bridge => KDNativeWindow
	//=========================================================================

	KDNativeWindow kdCreateWindow(long id)
	{
		return new KDNativeWindow(m_Context, id);
	}

	//=========================================================================
	// native bridge => KDNativeWebWindow
	//=========================================================================

	KDNativeWebWindow kdCreateWebWindow(long id)
	{
		return new KDNativeWebWindow(m_Context, id);
	}

	KDNativeWebWindow kdCreateWebDialog(long id, int closeTimeout, String closeText)
	{
		return new KDNativeWebWindow(m_Context, id, closeTimeout, closeText);
	}

	//=========================================================================
	// native bridge => KDNativeVideoWindow
	//=========================================================================

	KDNativeVideoWindow kdCreateVideoWindow(long id)
	{
		// Receives this context object, where the other window types receive only the Android
		// context.
		return new KDNativeVideoWindow(this, id);
	}

	//=========================================================================
	// native bridge => kdOpenAssetFd
	//=========================================================================
	AssetFileDescriptor openAssetFd(String path) throws IOException
	{
		// The native side fills slot 0 with the start offset and slot 1 with the length of the
		// asset inside fd; -1 means the asset was not found.
		long[] offsetAndLength = new long[2];
		int fd = kdOpenAssetFd(path, offsetAndLength);
		if (-1 == fd)
		{
			throw new FileNotFoundException("Asset file: " + path);
		}
		return new AssetFileDescriptor(
			KDUtils.adoptParcelFd(fd), offsetAndLength[0], offsetAndLength[1]);
	}

	//=========================================================================
	// native bridge => KDNativeAttrib: display size.
	//=========================================================================

	int kdQueryAttrib_WIDTH()
	{
		DisplayMetrics displayMetrics = KDUtils.getDisplayMetrics(m_Context);
		return displayMetrics.widthPixels;
	}

	int kdQueryAttrib_HEIGHT()
	{
		DisplayMetrics displayMetrics = KDUtils.getDisplayMetrics(m_Context);
		return displayMetrics.heightPixels;
	}

	int kdQueryAttrib_DPI()
	{
		DisplayMetrics displayMetrics = KDUtils.getDisplayMetrics(m_Context);
		// The sum is cast before the division: xdpi 320.5 plus ydpi 319.7 gives 640.2, cast to
		// 640, so the result is 320.
		return (int) (displayMetrics.xdpi + displayMetrics.ydpi) / 2;
	}

	//=========================================================================
	// native bridge => KDNativeOpenURL: kdOpenURL
	//=========================================================================

	int kdOpenURL(String url)
	{
		// Returns 0 once startActivity succeeds. Any exception, such as no activity handling the
		// intent, prints a trace and returns 1.
		try
		{
			Intent intent = KDUtils.intentForURL(url);
			m_Context.startActivity(intent);
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 1;
	}

	//=========================================================================
	// native bridge => KDNativeStore
	//=========================================================================

	// package name suffixes that select a store sub-package
	static final String[] KNOWN_STORE_SUFFIXES =
	{
		".amzn",
	};

	KDNativeStore kdCreateStore(long id, String provider) throws Exception
	{
		return KDNativeStore.create(this, id, provider);
	}

	//=========================================================================
	// native bridge => KDNativeNotification
	//=========================================================================
	KDNativeNotification kdCreateNotification(long id)
	{
		return new KDNativeNotification(m_Context, id);
	}

	Object[] kdQueryScheduledNotifications()
	{
		return KDNativeNotification.queryScheduledNotifications(m_Context);
	}

	//=========================================================================
	// native bridge => KDNativeDownload
	//=========================================================================
	KDNativeDownload kdCreateDownload(String url, String headers)
	{
		return KDNativeDownload.create(this, url, headers);
	}

	KDNativeDownload kdQueryDownload(String id)
	{
		return KDNativeDownload.query(this, id);
	}

	//=========================================================================
	// native bridge => loader support
	//=========================================================================

	static Class<?> kdGetClass(String path) throws ClassNotFoundException
	{
		return Class.forName(path);
	}

	static Class<?> kdGetSubPackageClass(String sub, String name) throws ClassNotFoundException
	{
		// "com.g5e.KDNativeContext" gives "com.g5e". With sub ".amzn" and name "S" the result is
		// "com.g5e.amzn.S"; with a null sub it is "com.g5e.S". sub therefore needs a leading '.'.
		String pkg = KDNativeContext.class.getName();
		pkg = pkg.substring(0, pkg.lastIndexOf('.'));
		if (sub != null)
		{
			pkg += sub;
		}
		return kdGetClass(pkg + "." + name);
	}

	Class<?> kdGetStoreClass(String name, String sub) throws ClassNotFoundException
	{
		// A null sub takes the first known suffix found anywhere in the app's package name, since
		// contains is used rather than endsWith. "a.amzn.b" therefore also selects ".amzn". A
		// non-null sub is used as given.
		if (sub == null)
		{
			String pkg = m_Context.getPackageName();
			for (String suf : KNOWN_STORE_SUFFIXES)
			{
				if (pkg.contains(suf))
				{
					sub = suf;
					break;
				}
			}
		}
		return kdGetSubPackageClass(sub, name);
	}

	//=========================================================================
	//
	//      JNI Methods.
	//
	// KDNativeContext jni native methods
	private native void kdInitNative();

	private native void kdShutdownNative();

	private native int kdSetenvNative(String key, String val);
	/**
	 * Callers read offsetLength only when the result is not -1.
	 */
	private native int kdOpenAssetFd(String path, long[] offsetLength);
	/**
	 * buttonResult is either a label index from 0 to 2 or -1 for dismissal, as computed in
	 * kdShowMessage.
	 */
	private native void kdShowMessageNative(long nativeCallback, int buttonResult);

	// dispatch
	static native void dispatchInvoke(long context, long function);
}
