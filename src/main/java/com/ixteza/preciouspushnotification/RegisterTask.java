/*
 * Registers the device with Google Cloud Messaging off the UI thread and returns a status message,
 * which onPostExecute logs on the UI thread. It reads and writes PushNotifications' static fields,
 * so initialise must run first to set the sender ID, context, activity and device ID.
 */
package com.ixteza.preciouspushnotification;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixteza.precious.PreciousJNI;

import java.io.IOException;

import static com.ixteza.precious.PreciousLog.LogI;

/**
 * This task registers the device for push notifications in the background,
 * using the sender ID passed to {@code PushNotifications.initialise}.
 *
 */
final class RegisterTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
        return register();
    }

    @Override
    protected void onPostExecute(Object msg) { LogI(PushNotifications.logTag, (String) msg); }

    private static String register()
    {
		LogI(PushNotifications.logTag, "registerInBackground Start");
        String msg;
        try {
            // Covers runs where registerForNotifications has not created the shared instance yet.
            if (PushNotifications.gcmInstance == null){
                PushNotifications.gcmInstance = GoogleCloudMessaging.getInstance(PushNotifications.appContext);
            }
            // This call blocks on the network, which is why it runs in doInBackground.
            PushNotifications.registrationId = PushNotifications.gcmInstance.register(PushNotifications.senderId);

            msg = "Device registered, registration ID=" + PushNotifications.registrationId;
            PushNotifications.nativeSetRegistrationId(
        		PreciousJNI.StringToBytes(PushNotifications.androidId),
        		PreciousJNI.StringToBytes(PushNotifications.registrationId)
        	);
            LogI(PushNotifications.logTag, "registerInBackground: " + msg + " " + PushNotifications.androidId + " " +PushNotifications.registrationId);

            // Persist the regID - no need to register again.
            PushNotifications.storeRegistrationId(PushNotifications.appContext, PushNotifications.registrationId);
        } catch (IOException ex) {
            // On failure nothing is stored or passed to native code, so a later
            // registerForNotifications call registers again.
            msg = "Error :" + ex.getMessage();
        }
        return msg;
    }
}
