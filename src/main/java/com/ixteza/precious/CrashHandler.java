/*
 * PreciousJNI.onCreate installs this as the default handler for uncaught exceptions. It logs the
 * failing thread's name, the stack trace and the exception, then shows an alert titled with the
 * app label and releases the camera.
 */
package com.ixteza.precious;

import android.content.res.Resources;

import com.ixteza.precious.PreciousLog.LoggingLevel;

/**
 * Catch unexpected crashes
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException (Thread t, Throwable e)
    {
        Object[] someLogContent = { "UncaughtExceptionHandler() on thread "+t.getName()};
        PreciousLog.Log(PreciousJNI.logTag, LoggingLevel.ERROR, someLogContent);

        someLogContent = new Object[]{java.util.Arrays.toString(e.getStackTrace())};
        PreciousLog.Log(PreciousJNI.logTag, LoggingLevel.ERROR, someLogContent);

        someLogContent = new Object[]{e.toString()};
        PreciousLog.Log(PreciousJNI.logTag, LoggingLevel.ERROR, someLogContent);
        e.printStackTrace();

        // Relies on currentActivity, which PreciousJNI.onCreate sets before it installs this
        // handler.
        Resources resources = PreciousJNI.currentActivity.getResources();
        PreciousUiActivity.showAlertDialog(PreciousJNI.currentActivity.getApplicationInfo().loadLabel(PreciousJNI.currentActivity.getPackageManager()).toString(),
                resources.getString(R.string.unexpected_error));

        PreciousCamera.release();
    }
}
