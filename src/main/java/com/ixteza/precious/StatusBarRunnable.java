/*
 * Shows or hides the status bar on the current activity by toggling the parent of the title view
 * and the window's fullscreen flags. PreciousJNI.ShowStatusBar posts it to the main handler only
 * on API 21 and up, and only when the requested state differs from the last one.
 */
package com.ixteza.precious;

import android.view.View;
import android.view.WindowManager;

import com.ixteza.precious.PreciousLog.LoggingLevel;

final class StatusBarRunnable implements Runnable {
    private boolean visible;

    StatusBarRunnable(boolean visible)
    {
        this.visible = visible;
    }

    @Override
    public final void run()
    {
        Object[] someLogContent = { "ShowStatusBar" };
        PreciousLog.Log( PreciousJNI.logTag, LoggingLevel.INFO, someLogContent );

        if( PreciousJNI.currentActivity != null )
        {
            // If the activity has no title view, findViewById returns null. The exception that
            // follows is swallowed, so the window flags below are still set.
            try
            {
                if( visible )
                {
                    View view = (View) PreciousJNI.currentActivity.findViewById(android.R.id.title).getParent();
                    view.setVisibility( View.VISIBLE );
                }
                else
                {
                    View view = (View) PreciousJNI.currentActivity.findViewById(android.R.id.title).getParent();
                    view.setVisibility( View.GONE );
                }
            }
            catch (Exception e)
            {
                // Do nothing here
            }

            // Each branch sets one flag and clears the opposite one, so the two flags never stay
            // set together.
            if( visible )
            {
                PreciousJNI.currentActivity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
                PreciousJNI.currentActivity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

            }
            else
            {
                PreciousJNI.currentActivity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
                PreciousJNI.currentActivity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
            }
        }
    }
}
