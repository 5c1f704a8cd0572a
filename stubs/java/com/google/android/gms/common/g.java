// Stand-in for Google Play services' GooglePlayServicesUtil, under the shrunk name PushNotifications and
// ErrorDialogRunnable use (com.google.android.gms.common.g). The services stood in for here hand on to the
// platform, so availability is what the platform gives: success when it offers a location service, else
// SERVICE_MISSING. The error dialog is a plain alert.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class g
{
	private g() {}

	/** isGooglePlayServicesAvailable */
	public static int a(Context context)
	{
		return context.getSystemService(Context.LOCATION_SERVICE) != null ? a_2.SUCCESS : a_2.SERVICE_MISSING;
	}

	/** isUserRecoverableError: a missing service can be mended by the user in the system settings. */
	public static boolean b(int errorCode)
	{
		return errorCode == a_2.SERVICE_MISSING;
	}

	/** getErrorDialog */
	public static Dialog a(int errorCode, Activity activity, int requestCode)
	{
		if (errorCode == a_2.SUCCESS)
		{
			return null;
		}
		return new AlertDialog.Builder(activity)
			.setMessage("Google Play services are not available on this device (" + new a_2(errorCode) + ").")
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
