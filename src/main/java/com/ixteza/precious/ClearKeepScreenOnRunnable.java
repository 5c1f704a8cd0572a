package com.ixteza.precious;

import android.view.WindowManager;

/**
 * Removes FLAG_KEEP_SCREEN_ON from the main activity's window; clearing a flag that is not set
 * changes nothing.
 */
final class ClearKeepScreenOnRunnable implements Runnable {
    @Override
    public final void run()
    {
        // Undoes the keep screen on flag set by KeepScreenOnRunnable.
        PreciousJNI.GetMainActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }

}
