/*
 * Main UI activity. On creation it loads the native libraries and sets up the social modules; its
 * lifecycle calls are forwarded to PBDCapture. Launch data arrives either as a push payload in the
 * "notify" extra or as a data URI, and getIntentString turns either one into a JSON string.
 * onResume passes that string to PBDCapture once and then clears it. onStop starts
 * MyEyeUploadIntentService for a 300-second background window, and onDestroy stops it.
 */
package com.jallalio.myeye;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousMapView;
import com.ixteza.precious.PreciousUiActivity;
import com.ixteza.preciouspushnotification.PushNotifications;
import com.ixteza.precioussocial.Facebook;
import com.ixteza.precioussocial.Instagram;
import com.ixteza.precioussocial.LinkedIn;
import com.ixteza.precioussocial.Twitter;

import org.json.JSONObject;

public class MyEyeNativeActivity extends PreciousUiActivity
{
	private static String TAG = "MyEyeNativeActivity";

	@Override
	public void onCreate(Bundle savedState)
	{
		PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, "==============================================");
		PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, "MyEyeNativeActivity onCreate");

		// Load native libraries
		try
		{
			// gnustl_shared, the NDK's shared C++ runtime, is loaded first so the libraries loaded
			// after it can resolve against it.
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("precious");
			System.loadLibrary("precioussocial");
			System.loadLibrary("preciousservermodule");
			System.loadLibrary("preciouspushnotification");
			System.loadLibrary("myeye");
		}
		catch (UnsatisfiedLinkError e)
		{
			// A missing library is fatal: the error is rethrown as a RuntimeException, so the
			// activity is not created.
			throw new RuntimeException("Native code library failed to load: " + e);
		}

		PreciousJNI.nativeSetAssetManager(getResources().getAssets());

		super.onCreate(savedState);

		Facebook.onCreate(this, savedState);
		Twitter.onCreate(this, savedState);
		Instagram.onCreate(this, savedState);
		LinkedIn.onCreate(this, savedState);

		final Intent intent = getIntent();

		String intentString = this.getIntentString(intent);
		PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, "onCreate: Intent: " + intentString);

		PBDCapture.onCreate();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

		PreciousMapView.Get();

		enableBackButtonDefault();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		PreciousLog.LogMessage(PreciousLog.LoggingLevel.WARNING, "onNewIntent - " + intent);
		super.onNewIntent(intent);
		// Stored so that the onResume that follows reads this intent rather than the one that
		// first created the activity.
		setIntent(intent);
	}

	@Override
	public void onResume()
	{
		String intentString = this.getIntentString(getIntent());
		PreciousLog.LogMessage(PreciousLog.LoggingLevel.WARNING, "onResume: Intent: " + intentString);

		// Swapping in an empty intent means later resumes see no payload, so a notification or
		// link is handled only once.
		Intent clearIntent = new Intent();
		setIntent(clearIntent);

		super.onResume();

		PBDCapture.onResume(intentString);
		PushNotifications.onResume();

		// The layout listener that re-hides the navigation bar is attached only when
		// PreciousJNI.HardwareCheck() is at least LOLLIPOP.
		if (PreciousJNI.HardwareCheck() >= Build.VERSION_CODES.LOLLIPOP)
		{
			View decorView = getWindow().getDecorView();
			ViewTreeObserver observer = decorView.getRootView().getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new GlobalLayoutListener(this));
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		PBDCapture.onStop();
		// Start service so it is allowed to keep going in the background
		Intent uploadIntent = new Intent(this, MyEyeUploadIntentService.class);
		// 300,000,000 µs is 300 s; the upload service adds its own 5 s start delay on top.
		uploadIntent.putExtra("durationUs", 300000000L);
		startService(uploadIntent);
	}

	@Override
	public void onTrimMemory(int level)
	{
	    PreciousLog.LogMessage(PreciousLog.LoggingLevel.WARNING, "MyEyeNativeActivity onTrimMemory()", level);
	    super.onTrimMemory(level);
		PBDCapture.onTrimMemory();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		PBDCapture.onPause();
	}

	@Override
	public void onDestroy()
	{
		PreciousLog.LogMessage(PreciousLog.LoggingLevel.WARNING, "onDestroy");
		stopService(new Intent(this, MyEyeUploadIntentService.class));
		PBDCapture.onDestroy();
		Facebook.onDestroy();
		super.onDestroy();
	}

	public String getIntentString(Intent intent)
	{
		String json = null;

		// Check received from push notification
		json = intent.getStringExtra("notify");

		// A "notify" extra from a notification tap takes precedence over the data URI.
		if (json == null)
		{
			// Check received from data:// (eg. browser)
			Uri dataUri = intent.getData();
			if (dataUri != null)
			{
				String uri = dataUri.toString();
				if (uri != null)
				{
					String[] splitUri = uri.split("=");
					if (splitUri.length == 2)
						json = "{\"from\":\"0\",\"type\":\"X\",\"user\":\"0\",\"alert\":\"X\",\"video_id\":" +
							JSONObject.quote(splitUri[1]) + ",\"android.support.content.wakelockid\":3,\"collapse_key\":\"do_not_collapse\",\"location\":\"X\"}";
				}
			}
		}

		// Null when the intent has neither a "notify" extra nor a usable URI.
		return json;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
		Facebook.onActivityResult(requestCode, resultCode, data);
	}
	
    public static native boolean nativeMATGetIsExistingUser();
    public static native String nativeMATGetKey();
}
