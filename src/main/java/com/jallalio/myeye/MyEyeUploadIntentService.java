/*
 * Runs native background uploads after the activity stops. An intent sets a deadline and waits 5
 * s. It then calls nativeBackgroundUpload repeatedly until the deadline passes, the UI becomes
 * visible, or the native call fails.
 */
package com.jallalio.myeye;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import com.ixteza.precious.PreciousUiActivity;

public class MyEyeUploadIntentService extends IntentService
{
	private static volatile long uploadDeadlineNanos = 0;
	private static long sleepMs = 5000;
	private static String TAG = "MyEyeUploadIntentService";

	public MyEyeUploadIntentService()
	{
		super("MyEyeUploadIntentService");
		uploadDeadlineNanos = 0;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Work runs only while no deadline is set; the deadline returns to 0 when the run ends,
		// and in onTaskRemoved and onDestroy.
		if (uploadDeadlineNanos <= 0)
		{
			if (intent != null)
			{
				// Duration in microseconds plus the 5 s sleep (5,000,000 µs), times 1000 for
				// nanoseconds: with durationUs 300,000,000, the deadline is 305 s from now.
				uploadDeadlineNanos = System.nanoTime() + (intent.getLongExtra("durationUs", 0L) + (sleepMs * 1000)) * 1000;
			}

			try
			{
				if (nativeCanBackgroundUpload())
				{
					SystemClock.sleep(sleepMs);

					while (System.nanoTime() < uploadDeadlineNanos)
					{
						// stop if the app is in the foreground
						PreciousUiActivity.GetUiActivity();
						if (PreciousUiActivity.isVisible())
							break;
						nativeBackgroundUpload();
					}
				}
			}
			catch (UnsatisfiedLinkError e)
			{
				// native upload code not available
			}
			catch (Exception e)
			{
				// abandon the background upload
			}

			uploadDeadlineNanos = 0;
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		uploadDeadlineNanos = 0;
		stopSelf();
	}

	@Override
	public void onDestroy()
	{
		uploadDeadlineNanos = 0;
		super.onDestroy();
	}

	public static native boolean nativeCanBackgroundUpload();
	public static native void nativeBackgroundUpload();
}
