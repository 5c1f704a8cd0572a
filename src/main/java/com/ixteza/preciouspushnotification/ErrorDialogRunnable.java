package com.ixteza.preciouspushnotification;

import android.app.Dialog;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * This class allows you to create a runnable that shows the correct error dialog that allows the
 * user to try downloading / enabling the Google Play Services 
 *
 */
final class ErrorDialogRunnable implements Runnable {
	private int resultCode;
	
	/**
	 * Holds the status code from checkPlayServices until the UI thread runs the dialog.
	 */
	ErrorDialogRunnable(int r) { resultCode = r; }

    @Override
    public final void run() {
        // 9000 is the request code for the dialog. When a null dialog comes back, nothing is
        // shown.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, PushNotifications.activity, 9000);
        if (dialog != null) { dialog.show(); }
    }
}
