/*
 * Keeps the main activity's screen on. disableScreenTimeout posts it to the main handler.
 */
package com.ixteza.precious;

import android.view.WindowManager;

final class KeepScreenOnRunnable implements Runnable {
    @Override
    public final void run()
    {
        PreciousJNI.GetMainActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }

}
