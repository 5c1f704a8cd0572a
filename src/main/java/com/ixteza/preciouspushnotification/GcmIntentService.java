package com.ixteza.preciouspushnotification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousUiActivity;

import org.json.JSONException;
import org.json.JSONObject;

import static com.ixteza.precious.PreciousLog.LogE;
import static com.ixteza.precious.PreciousLog.LogI;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock
 * for this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 *
 */
public class GcmIntentService extends IntentService {
	public static final String TAG = "GcmIntentService";
	public static final int NOTIFICATION_ID = 1;
    
    public GcmIntentService() {
        super(TAG);
		LogI(TAG, "STARTED");
    }
    
    /**
     * Implemented in native code; receives the message as bytes from PreciousJNI.StringToBytes,
     * never as a Java string.
     */
    public static native void nativeSendNotification(byte[] data);
    
    /**
     * Messages are forwarded to native code only while the UI activity is visible; otherwise they
     * are logged and dropped.
     */
    private static void handleMessage(String data)
    {
        if (PreciousUiActivity.isVisible()) {
            LogI(TAG, "Received when active: " + data);
            nativeSendNotification(PreciousJNI.StringToBytes(data));
        }
        else {
            LogI(TAG, "Received when INACTIVE: " + data);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
		LogI(TAG, "onHandleIntent");
        Bundle extras = intent.getExtras();
        // The instance is only used to classify the incoming intent by message type.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The message type is read from the intent received in the BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An intent with no extras skips all handling but still releases the wake lock. A null
        // extras bundle would throw before that release.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			// Process message based on type.
			if ("send_error".equals(messageType)) {
				handleMessage("Send error: " + extras.toString());
			} else if ("deleted_messages".equals(messageType)) {
				handleMessage("Deleted messages on server: " + extras.toString());
				// If it's a regular GCM message, do some work.
			} else if ("gcm".equals(messageType)) {
				// Every extra becomes one JSON field, for example extras {"title": "Hi", "count":
				// 3} give {"title":"Hi","count":3}.
				JSONObject json = new JSONObject();
				for (String key : extras.keySet()){
					try{
						// JSONObject.wrap() will infer the type and set the correct parameter.
						json.put(key, JSONObject.wrap(extras.get(key)));
					} catch(JSONException e){
						// A failed key is skipped and the rest of the bundle is still sent.
						LogE(TAG, "Unexpected item in the bagging area");
					}
				}
				handleMessage(json.toString());
			}
		}
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
