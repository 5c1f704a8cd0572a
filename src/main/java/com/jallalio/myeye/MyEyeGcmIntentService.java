/*
 * Turns push messages into either an in-app event or a system notification. onHandleIntent copies
 * the extras of a "gcm" message into JSON through wrap. showNotification then does one of two
 * things: if the UI activity is visible, it hands that JSON to native code; otherwise it posts a
 * notification that reopens MyEyeNativeActivity with the JSON attached. Alerts that arrive while
 * the app is hidden build up in the static alertQueue, and a message that arrives while the app is
 * visible clears it.
 */
package com.jallalio.myeye;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousUiActivity;
import com.ixteza.preciouspushnotification.GcmBroadcastReceiver;
import com.ixteza.preciouspushnotification.GcmIntentService;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEyeGcmIntentService extends GcmIntentService
{
	private NotificationManager notificationManager;
	/**
	 * A single fixed id, so each notify call replaces the previous notification instead of adding
	 * another.
	 */
	private static int notificationId = 10972;

	/**
	 * System.nanoTime of the last alert posted while the app was hidden; used for the 5-second
	 * sound limit.
	 */
	private static long lastAlertTime = -1l;

	/**
	 * Alert texts received while the app is not visible, oldest first.
	 */
	private static Queue<String> alertQueue = new LinkedList<String>();
	
	private static Object nullSentinel = new NullSentinel();

	public MyEyeGcmIntentService()
	{
		PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, "STARTED");
	}

    @Override
    protected void onHandleIntent(Intent intent)
    {
		PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, "onHandleIntent");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( this );
        String messageType = gcm.getMessageType( intent );

		PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, "received: " + messageType);

        if ( ! extras.isEmpty() )
		{
            if ( "send_error".equals(messageType) )
			{
                // send errors are ignored
            }
			else if ( "deleted_messages".equals(messageType) )
			{
                // deleted messages are ignored
            }
			else if ( "gcm".equals(messageType) )
			{
				JSONObject json = new JSONObject();

				// Each extra becomes a JSON field. A value that wrap maps to null is left out,
				// because JSONObject.put with null removes the key; a JSONException is logged and
				// only that key is skipped.
				for (String key : extras.keySet())
				{
					try { json.put(key, wrap(extras.get(key))); }
					catch (JSONException e) {
						PreciousLog.LogMessage(PreciousLog.LoggingLevel.ERROR, "onHandleIntent failure: " + e);
					}
				}
				
				showNotification(json.toString());
			}
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent( intent );
    }

	private void showNotification(String message)
	{
		PreciousUiActivity.GetUiActivity();
		// While the UI is on screen, the payload goes straight to native code and queued alerts
		// are dropped.
		if (PreciousUiActivity.isVisible())
		{
			PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, "Received when active: " + message);
			nativeSendNotification(PreciousJNI.StringToBytes(message));
			alertQueue.clear();
		}
		else
		{
			PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, "Received when INACTIVE: " + message);
			notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);

			Intent notificationIntent = new Intent(this, MyEyeNativeActivity.class);

			// The full JSON travels with the intent, so MyEyeNativeActivity.getIntentString can
			// read it back from "notify".
			notificationIntent.putExtra("notify", message);

			// With SINGLE_TOP, an activity already on top receives this intent through onNewIntent
			// instead of being created again.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a
			// tap opens the latest payload.
			PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			try
			{
				JSONObject json = new JSONObject(message);
				// getString throws when "alert" or "sound" is missing; the catch then logs the
				// error, and nothing is queued or shown.
				String alert = json.getString("alert");
				String sound = json.getString("sound");

				alertQueue.add(alert);
				PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, "alert queue size: " + alertQueue.size());

				Resources res = this.getResources();
				Bitmap appIcon = BitmapFactory.decodeResource(res, this.getApplicationInfo().icon);
				int myWidth   = (int) res.getDimension(android.R.dimen.notification_large_icon_width);;
				int myHeight  = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
				appIcon = Bitmap.createScaledBitmap(appIcon, myWidth, myHeight, false);

				Uri soundURI = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notification);

				PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, "Intent URI: " + soundURI + " : " + sound);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_stat_s_blue_cannonball_60)
					.setContentTitle(res.getString(R.string.gcm_title))
					.setLargeIcon(appIcon)
					.setAutoCancel(true)
					.setContentIntent(intent)
					.setContentText(alert);

                // play the sound at most once every 5 seconds
                long currentAlertTime = System.nanoTime();
                // Example with alerts at 0 s, 3 s and 9 s: the 3 s alert is silent (3 s gap) and
                // the 9 s alert plays (6 s gap). The payload's "sound" must also be
                // "notification.mp3". lastAlertTime moves on every alert, whether or not the sound
                // played.
                if ((currentAlertTime - lastAlertTime) > 5000000000l && sound.equals("notification.mp3"))
                {
                	PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, "Intent PlaySound: " + soundURI);
                    builder.setSound(soundURI);
                }
				lastAlertTime = currentAlertTime;

				// With two or more queued alerts, the notification switches to inbox style and
				// lists every queued line, oldest first.
				if (alertQueue.size() > 1)
				{
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
					inboxStyle.setSummaryText(res.getString(R.string.gcm_summary));

					for (CharSequence line : alertQueue)
						inboxStyle.addLine(line);

					builder.setStyle(inboxStyle);
				}

				notificationManager.notify(notificationId, builder.build());

			}
			catch ( Exception e )
			{
				PreciousLog.LogMessage(PreciousLog.LoggingLevel.ERROR, "Notification issues: " + message + " > " + e);
			}
		}
	}

	/**
	 * Converts a Bundle value into something JSONObject.put accepts. Null becomes nullSentinel;
	 * JSON types, boxed primitives and strings pass through; collections and arrays become
	 * JSONArray; maps become JSONObject; other java.* objects become their toString. Anything
	 * else, or a conversion that throws, yields null.
	 */
	public static Object wrap(Object o)
	{
		if (o == null) { return nullSentinel; }

		if (o instanceof JSONArray || o instanceof JSONObject || o.equals(nullSentinel)) { return o; }

		try
		{
			if (o instanceof Collection<?>) { return new JSONArray((Collection<?>) o); }
			else if (o.getClass().isArray()) { return new JSONArray(o); }
			else if (o instanceof Map<?, ?>) { return new JSONObject((Map<?, ?>) o); }
			else if (o instanceof Boolean || o instanceof Byte || o instanceof Character || o instanceof Double ||
					o instanceof Float || o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof String) { return o; }
			else if (o.getClass().getPackage().getName().startsWith("java.")) { return o.toString(); }
		} 
		catch (Exception e) { }
		
		return null;
	}

	public static native void nativeSendNotification(byte[] message);

}
