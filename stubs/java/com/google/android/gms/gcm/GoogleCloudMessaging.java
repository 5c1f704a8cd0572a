// Stand-in for Google Cloud Messaging's client (com.google.android.gms.gcm.GoogleCloudMessaging), with the
// members the push code uses. The message type is read from the received intent; registration needs the GCM
// service, which cannot be reached from here, so register fails as the real client does when it cannot
// reach the service.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleCloudMessaging
{
	private static final String MESSAGE_TYPE_MESSAGE = "gcm";
	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {}

	public static synchronized GoogleCloudMessaging getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/** The "message_type" extra of a received message; a plain message carries none and is "gcm". */
	public String getMessageType(Intent intent)
	{
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}

	/** Blocking; answers the registration id, or throws when none can be had. */
	public String register(String senderId) throws IOException
	{
		throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
	}
}
