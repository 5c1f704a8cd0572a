// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common.GooglePlayServicesUtil).
// The services stood in for here hand on to the platform, so availability is what the platform gives: success
// when it offers a location service, else SERVICE_MISSING. The error dialog is a plain alert.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil
{
	private GooglePlayServicesUtil() {}

	public static int isGooglePlayServicesAvailable(Context context)
	{
		return context.getSystemService(Context.LOCATION_SERVICE) != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
	}

	/** A missing service can be mended by the user in the system settings. */
	public static boolean isUserRecoverableError(int errorCode)
	{
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		if (errorCode == ConnectionResult.SUCCESS)
		{
			return null;
		}
		return new AlertDialog.Builder(activity)
			.setMessage("Google Play services are not available on this device (" + new ConnectionResult(errorCode) + ").")
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
