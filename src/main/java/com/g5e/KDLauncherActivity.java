/*
 * Serves as the launch screen. It reads an asset manifest that lists the expected expansion files
 * with their sizes. If any file is missing or has the wrong size, it asks the expansion download
 * service to start and shows a progress overlay with a cellular-permission dialog and a
 * fatal-error dialog. State and progress reports arrive through the IDownloaderClient callbacks
 * once the stub connects in onResume. On completion, or when nothing needs downloading,
 * proceedAndLaunch starts the activity named in meta-data and finishes this one. m_Assets is
 * filled from the manifest and used by both the delivery check and the launch intent.
 */
package com.g5e;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;

public class KDLauncherActivity
extends 	KDBaseActivity
implements	IDownloaderClient
{
	private static final String LOG_TAG = "g5launcher";
	
	private TextView			m_ProgressText;
	private ProgressBar 		m_ProgressBar;
	/**
	 * Last download state handled, so a repeated report of the same state is ignored.
	 */
	private int				m_State;
	/**
	 * Proxy to the download service, null until onServiceConnected runs.
	 */
	private IDownloaderService m_RemoteService;
	private IStub				m_DownloaderClientStub;
	private AlertDialog		m_FatalMessage;
	private AlertDialog		m_CellMessage;
	/**
	 * A set, so duplicate manifest lines with the same path and size collapse into one entry under
	 * AssetDescriptor equality.
	 */
	private Collection<AssetDescriptor> m_Assets = new HashSet<AssetDescriptor>();
	
	/**
	 * Loads the manifest into m_Assets, then checks each listed file. If the manifest is missing
	 * or cannot be read, the error is only printed: the set keeps whatever was read, and an empty
	 * set passes the check.
	 */
	boolean expansionFilesDelivered()
	{
		try
		{
			Reader reader = new InputStreamReader(getAssets().open("fsExtra.manifest"));
			try
			{
				readAssetDescriptors(m_Assets, reader);
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			System.err.println(e);
		}
		
		// For each of the files check if it exists with the expected size.
		for(AssetDescriptor asset : m_Assets)
		{
			// The final false means a file of the wrong size is reported as missing but not
			// deleted.
			if(!Helpers.doesFileExist(this, asset.file.toString(), asset.size, false))
				return false;	
		}
		
		return true;
	}
	
	/**
	 * Builds the overlay and both dialogs. The downloader callbacks use these views and dialogs
	 * directly, so this has to run before the stub connects in onResume.
	 */
	private void initializeDownloadUI()
	{
		// Create the stub for our client.
		m_DownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, KDDownloadService.class);
		AbsoluteLayout layout = getAbsoluteLayout();
		DisplayMetrics dm = getDisplayMetrics();

		// Main background:
		layout.setBackgroundColor(0xA0000000);
		
		// Progress bar:
		m_ProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// Sizes scale with screen width and with density relative to 240 dpi, and integer division
		// runs left to right. At 1280x720 and 240 dpi: width 640, height 1280/80=16, x 320, y
		// 576+30=606, so the bar is centred horizontally.
		m_ProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				dm.widthPixels / 2,
				dm.widthPixels / 80 * dm.densityDpi / 240,
				dm.widthPixels / 4,
				dm.heightPixels * 4 / 5 + 30 * dm.densityDpi / 240));
		// Placeholder maximum until onDownloadProgress sets one from the real totals.
		m_ProgressBar.setMax(1000);
		layout.addView(m_ProgressBar);
		
		// Progress bar text:
		m_ProgressText = new TextView(this);
		// At 1280x720 and 240 dpi the text box is 853 wide and 100 high at x 213, y 501. Its
		// bottom, at 601, sits just above the bar at 606, and the text is bottom-aligned into that
		// gap.
		m_ProgressText.setLayoutParams(new AbsoluteLayout.LayoutParams(
				dm.widthPixels * 2 / 3,
				dm.densityDpi * 100 / 240,
				dm.widthPixels / 6,
				dm.heightPixels * 4 / 5 - 75 * dm.densityDpi / 240));
		m_ProgressText.setTextColor(0xFFFFFFFF);
		m_ProgressText.setShadowLayer(2.0f, 0, 0, 0xFF000000);
		m_ProgressText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layout.addView(m_ProgressText);
		
		// Cellular warning message and buttons:
		m_CellMessage = new AlertDialog.Builder(this).create();
		m_CellMessage.setCanceledOnTouchOutside(false);
		m_CellMessage.setMessage(getString(R.string.text_paused_cellular));
		// Cancelling the dialog, for example with the back key, closes the launcher; touches
		// outside do not cancel it.
		m_CellMessage.setOnCancelListener(new DialogInterface.OnCancelListener () {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		m_CellMessage.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.text_button_resume_cellular),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {					
				// The cellular flag is set before requestContinueDownload so that the resumed
				// download may use the mobile network.
				m_RemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
				m_RemoteService.requestContinueDownload();
				dialog.dismiss();
			}
		});	
		m_CellMessage.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.text_button_wifi_settings), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system Wi-Fi settings so the user can connect instead of allowing
				// cellular data.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		
		// Fatal error message:
		m_FatalMessage = new AlertDialog.Builder(this).create();
		m_FatalMessage.setCanceledOnTouchOutside(false);
		m_FatalMessage.setOnCancelListener(new DialogInterface.OnCancelListener () {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		m_FatalMessage.setButton(AlertDialog.BUTTON_NEUTRAL,getString(android.R.string.ok),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {					
				finish();
			}
		});
	}

    /**
     * Starts the expansion file download if required, otherwise launches the game.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        Toast.makeText(this, "示例网分享更多精彩游戏Games.example", Toast.LENGTH_LONG).show();
        Toast.makeText(this, "示例网分享更多精彩游戏Games.example", Toast.LENGTH_LONG).show();
        super.onCreate(savedInstanceState);

        // Only a missing or wrong-sized file leads to the downloader; otherwise control falls
        // through to proceedAndLaunch.
        if (!expansionFilesDelivered()) {
            try {
                Intent launchIntent = getIntent();
                // The notification intent reopens this activity with the original action and
                // categories, and CLEAR_TOP brings a running instance forward instead of stacking
                // another one.
                Intent intentToLaunchThisActivityFromNotification =
                    new Intent(this, getClass());
                intentToLaunchThisActivityFromNotification.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(
                        launchIntent.getAction());
                                
                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(
                                category);
                    }
                }

                // Build PendingIntent used to open this activity from Notification
                PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                    		this, 
                    		0, 
                    		intentToLaunchThisActivityFromNotification,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                
                // Request to start the download
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                        this,
                        pendingIntent, 
                        KDDownloadService.class);
                // Any other result means a download is under way, so the overlay is built and
                // launching waits for STATE_COMPLETED. NO_DOWNLOAD_REQUIRED, or the exception
                // below, falls through to an immediate launch.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    initializeDownloadUI();
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        }
        proceedAndLaunch();
    }

    @Override
    protected void onResume() 
    {
        // The stub exists only when the download UI was built, so a plain launch never connects.
        if(m_DownloaderClientStub != null)
	        m_DownloaderClientStub.connect(this);
        
    	super.onResume();
    }
    
    @Override
    protected void onStop() {
        // Pairs with the connect in onResume.
        if (null != m_DownloaderClientStub) {
        	m_DownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

	@Override
	public void onServiceConnected(Messenger remoteServiceMessenger) {
        // Once we've bound for the service, we can now connect to the service
        // for any updates about the download.
        m_RemoteService = DownloaderServiceMarshaller.CreateProxy(remoteServiceMessenger);
        // Registers this client's messenger so the service sends state and progress reports, then
        // asks it to resume any pending work.
        m_RemoteService.onClientUpdated(m_DownloaderClientStub.getMessenger());
        m_RemoteService.requestContinueDownload();
	}
	
	@Override
	public void onDownloadStateChanged(int newState) {
        if (m_State == newState) return; 
        m_State = newState;
        // setText with a resource id resolves the state's message string.
        m_ProgressText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		// isNew makes the bar indeterminate and showDashboard keeps the overlay visible. States
		// not listed here keep both true and hide both dialogs.
		boolean isNew = true;
		boolean showDashboard = true;
		boolean showCellMessage = false;
        String newStateText = getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        Log.i(LOG_TAG, newStateText);
        boolean showFatal = false;
        switch (newState) {
	        case IDownloaderClient.STATE_IDLE:
	            // STATE_IDLE means the service is listening, so it's
	            // safe to start making calls via m_RemoteService.
	            isNew = true;
	            break;
	        case IDownloaderClient.STATE_CONNECTING:
	        case IDownloaderClient.STATE_FETCHING_URL:
	            showDashboard = true;
	            isNew = true;
	            break;
	        case IDownloaderClient.STATE_DOWNLOADING:
	    		isNew = false;
	            showDashboard = true;
	            break;

	        // Failures hide the overlay and show the fatal dialog with the state's text; its
	        // button and its cancel both finish.
	        case IDownloaderClient.STATE_FAILED_CANCELED:
	        case IDownloaderClient.STATE_FAILED:
	        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
	        case IDownloaderClient.STATE_FAILED_UNLICENSED:
	            isNew = false;
	            showDashboard = false;
	            showFatal = true;
	            break;

	        // These pauses hide the overlay and ask the user whether to continue over mobile data.
	        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
	        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
	    		showCellMessage = true;
	            isNew = false;
	            showDashboard = false;
	            break;

	        // Pauses leave the overlay visible with a determinate bar and close both dialogs.
	        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
	            isNew = false;
	            break;

	        case IDownloaderClient.STATE_PAUSED_ROAMING:
	        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
	            isNew = false;
	            break;

	        // Launches and returns before the overlay, dialogs or bar are touched.
	        case IDownloaderClient.STATE_COMPLETED:
	        	proceedAndLaunch();
	            return;

	        default:
	            isNew = true;
	    }

		// The overlay's visibility is changed only when it differs from the wanted value.
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		
		// Update the dashboard visibility and the message dialogs:
        if (getAbsoluteLayout().getVisibility() != newDashboardVisibility)
            getAbsoluteLayout().setVisibility(newDashboardVisibility);
        
        // Shows or dismisses only on a change. Exceptions from show or dismiss are printed, so a
        // state report never throws out of this callback.
        if(m_CellMessage.isShowing() != showCellMessage) {
            try {if (showCellMessage) m_CellMessage.show(); else m_CellMessage.dismiss(); } catch (Exception e) { e.printStackTrace(); }        	
        }
        if(m_FatalMessage.isShowing() != showFatal) {
            // The message is set before showing so the dialog names the current failure.
            try {if (showFatal) { m_FatalMessage.setMessage(newStateText); m_FatalMessage.show(); } else m_FatalMessage.dismiss(); } catch (Exception e) { e.printStackTrace(); }
        }
        
        m_ProgressBar.setIndeterminate(isNew);
	}
	
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		// Shifting right by 8 divides the byte counts by 256 so they fit in an int. Example: a
		// total of 3,221,225,472 bytes becomes 12,582,912. Progress is scaled the same way, so the
		// ratio is kept.
		m_ProgressBar.setMax((int)(progress.mOverallTotal >> 8));
		m_ProgressBar.setProgress((int)(progress.mOverallProgress >> 8));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Asks before closing. The positive button finishes; the neutral one finishes and also pauses
	 * the download if the service has connected; the negative one only dismisses.
	 */
	@Override
	public void onBackPressed() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.text_close));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.text_button_yes),new DialogInterface.OnClickListener () {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,getString(R.string.text_button_no),new DialogInterface.OnClickListener () {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				if(m_RemoteService != null)
					m_RemoteService.requestPauseDownload();
			}
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.text_button_cancel),new DialogInterface.OnClickListener () {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
        });
        alertDialog.show();
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false stops the search UI from opening.
		return false;
	}
	
	/**
	 * The target class comes from the KD_LAUNCH_EXE meta-data and the delay from KD_LAUNCH_DELAY,
	 * which is 0 when absent.
	 */
	private void proceedAndLaunch()
	{
		final Intent intent = new Intent();
		intent.setClassName(this, getMetaDataString("KD_LAUNCH_EXE"));

		// Pass the expansion file path to the new activity:
		for(AssetDescriptor asset : m_Assets)
		{
			// Each asset's path is the downloader's save folder joined with its relative name.
			// Every asset writes the same key, so only the value from the last asset the set
			// yields is kept.
			intent.putExtra("KD_OBB_PATH", new File(new File(Helpers.getSaveFilePath(this)), asset.file.toString()).getAbsolutePath());			
		}
		
		// Even with a 0 delay the launch is posted, so it runs after the current callback returns.
		m_Handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bundle extras = intent.getExtras();
				if(extras != null && !extras.isEmpty())
					System.out.println("Intent.extras = " + extras);
				
		        startActivity(intent);
		        finish();
		        // Called right after startActivity and finish so that no transition animation
		        // plays.
		        overridePendingTransition(0, 0);				
			}            
		}, getMetaDataInt("KD_LAUNCH_DELAY"));
	}
	
	/**
	 * Each line is "size/path", e.g. "1024/main.obb" gives size 1024 and file main.obb. A blank
	 * line or a line without a slash gives a slash position of -1, so parsing the size throws. The
	 * caller's catch then stops reading and keeps the entries added so far.
	 */
	static void readAssetDescriptors(Collection<AssetDescriptor> result, Reader reader) throws IOException
	{
		BufferedReader buffer = new BufferedReader(reader);		
		
		for(;;)
		{
			// Read a line from manifest:
			String text = buffer.readLine();
			if(text == null)
				break;
			
			// Split the line at the first slash into the size and the path:
			text = text.trim();
			// Only the first slash splits the line, so "20/a/b.obb" gives size 20 and path
			// "a/b.obb".
			int pathPos = text.indexOf('/');
			String path = text.substring(pathPos + 1);
			
			// Create an asset descriptor:
			AssetDescriptor asset = new AssetDescriptor();
			
			// Put the size of the asset:
			asset.size = Long.parseLong(text.substring(0, pathPos));
			
			// Put the relative path to the asset:
			asset.file = new File(path);
			
			Log.i(LOG_TAG, asset.toString());
			
			// And add it to the result set:
			result.add(asset);
		}		
	}
	
	/**
	 * Equality and hashing use both path and size, so the same path listed with two sizes makes
	 * two entries.
	 */
	private static class AssetDescriptor
	{
		public File file;
		public long size;
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Folds the 64-bit size into an int by XORing its two halves.
			result = prime * result + (int) (size ^ (size >>> 32));
			result = prime * result + (file == null ? 0 : file.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AssetDescriptor other = (AssetDescriptor) obj;
			if (file == null) {
				if (other.file != null)
					return false;
			} else if (!file.equals(other.file))
				return false;
			if (size != other.size)
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "AssetDescriptor [file=" + file + ", size=" + size + "]";
		}
	}
}
