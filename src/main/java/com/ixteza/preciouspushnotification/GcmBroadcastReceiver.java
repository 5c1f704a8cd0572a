package com.ixteza.preciouspushnotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import static com.ixteza.precious.PreciousLog.LogI;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a partial wake lock
 * for your app. It passes off the work of processing the incoming intent to {@code GcmIntentService},
 * a subclass of {@code IntentService}.
 *
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	public static final String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
		// Logs the exact component the broadcast is redirected to, so a wrong package or class
		// name shows up here first.
		LogI(TAG, "onReceive: " + context.getPackageName() + ":" + GcmIntentService.class.getName());
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the ordered broadcast as handled; the real work continues in GcmIntentService
        // under the wake lock.
        setResultCode(Activity.RESULT_OK);
    }
}
