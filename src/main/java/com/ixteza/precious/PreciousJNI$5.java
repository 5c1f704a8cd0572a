package com.ixteza.precious;

import android.view.WindowManager;

final class PreciousJNI$5 implements Runnable {
    @Override
    public final void run()
    {
        // Undoes the keep screen on flag set by PreciousJNI$4.
        PreciousJNI.GetMainActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }

}
