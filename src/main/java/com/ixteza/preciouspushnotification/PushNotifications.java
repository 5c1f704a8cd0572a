package com.ixteza.preciouspushnotification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousUiActivity;

import java.util.concurrent.atomic.AtomicInteger;

import static com.ixteza.precious.PreciousLog.LogE;
import static com.ixteza.precious.PreciousLog.LogI;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a partial wake lock
 * for your app. It passes off the work of processing the incoming intent to {@code GcmIntentService},
 * a subclass of {@code IntentService}.
 *
 */
public class PushNotifications extends GcmBroadcastReceiver {
	/**
	 * All state is static and is shared by the receiver, RegisterTask and the native side;
	 * initialise must run first.
	 */
	static String logTag = "PushNotifications";
	static Context appContext;
	static GoogleCloudMessaging gcmInstance;
    static AtomicInteger msgId = new AtomicInteger();
    static Activity activity = null;
    static String senderId = null;
	static String androidId;
	static String registrationId;
	
	/**
     * @return Application's {@code SharedPreferences}.
     */
    static SharedPreferences getPrefs() {
        // Uses the UI activity's preferences, so activity must be set by initialise before any
        // load or store.
        return activity.getSharedPreferences(
                PreciousUiActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
	
    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPrefs();
        int appVersion = getAppVersion(context);
        LogI(logTag, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, which matters because this runs on the RegisterTask
        // background thread.
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private static String loadRegistrationId(Context context) {
        final SharedPreferences prefs = getPrefs();
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
			LogI(logTag, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, the stored registration ID is not used.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // After an app update the stored ID is ignored, which forces a fresh registration.
        if (registeredVersion != currentVersion) {
			LogI(logTag, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            // The app's own package always exists, so this is treated as an unrecoverable error.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

	public static boolean getNotificationsEnabled() {
		// registrationId is empty until initialise has run, and reading it before then throws.
		LogI(logTag, "getNotificationsEnabled Start: " + !registrationId.isEmpty());
		if (registrationId.isEmpty()) {
			// Falls back to the stored ID only when no ID is held in memory.
			registrationId = loadRegistrationId(appContext);
		}
		LogI(logTag, "getNotificationsEnabled: " + !registrationId.isEmpty());
		if (registrationId.isEmpty())
			return false;
		return true;
	}
    
    /**
     * Check the device to make sure it has the Google Play Services APK.  If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static boolean checkPlayServices() {
        // Reads the Play Services status code; the shown code treats only 0 as usable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // 0 means Google Play Services are available
        if (resultCode != 0) {
            // Only when isUserRecoverableError accepts the code is the user shown a dialog to resolve it; it must be
            // posted to the UI thread.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                activity.runOnUiThread(new ErrorDialogRunnable(resultCode));
            } else {
				LogE(logTag, "This device is not supported");
            }
            return false;
        }
        return true;
    }
    
    public static void initialise(String SenderId) {
		LogI(logTag, "initialise: " + SenderId);
        PushNotifications.senderId = SenderId;
        activity = PreciousUiActivity.GetUiActivity();
        appContext = activity.getApplicationContext();
		// Clears the in-memory ID so getNotificationsEnabled reloads it from preferences.
		registrationId = "";
		androidId = android.provider.Settings.Secure.getString(appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
     }
    
    public static native void nativeSetRegistrationId(byte[] androidId, byte[] regId);
     
    public static void shutdown() {
		LogI(logTag, "shutdown");
    }

    public static void onResume() {
        // Check device for Play Services APK.
        if (activity != null) {
            checkPlayServices();
        }
    }

    public static void update() {
    }
    
    public static void registerForNotifications() {
		LogI(logTag, "registerForNotifications");
        // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
        if (checkPlayServices()) {
            // Kept in a static field so RegisterTask can reuse it instead of creating another.
            gcmInstance = GoogleCloudMessaging.getInstance(appContext);
            registrationId = loadRegistrationId(appContext);
            if (registrationId.isEmpty()) {
				LogI(logTag, "new registration");
				RegisterTask task = new RegisterTask();
				// Registration runs off the UI thread because RegisterTask makes a blocking call.
				task.execute(null, null, null);
			}
            else {
				LogI(logTag, "recovered cached reg id");
                // The native side gets the cached ID right away, with no network call.
                nativeSetRegistrationId(
					PreciousJNI.StringToBytes(androidId),
					PreciousJNI.StringToBytes(registrationId)
				);
            }
        } else {
			LogI(logTag, "No valid Google Play Services APK found.");
        }
    }
}
