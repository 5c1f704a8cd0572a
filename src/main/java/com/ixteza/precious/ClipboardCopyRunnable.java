/*
 * Copies a given string to the system clipboard when run. PreciousJNI.CopyTextToClipboard posts it
 * to the main handler, so the work happens on that handler's thread.
 */
package com.ixteza.precious;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.ixteza.precious.PreciousLog.LoggingLevel;

final class ClipboardCopyRunnable implements Runnable {
    private String text;

    ClipboardCopyRunnable(String text)
    {
        this.text = text;
    }

    @Override
    public final void run()
    {
        try
        {
            ClipboardManager myClipboard = (ClipboardManager) PreciousJNI.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            String uri = text;
            Object[] someLogContent = { "CopyTextToClipboard: " + Uri.parse(uri)};
            PreciousLog.Log( PreciousJNI.logTag, LoggingLevel.INFO, someLogContent );
            // The string is stored as a raw URI clip labelled "URI", built from Uri.parse of the
            // text, not as a plain-text clip. Any exception from the service lookup, parsing or
            // setting the clip is caught below and logged at ERROR level.
            ClipData myClip = ClipData.newRawUri("URI",Uri.parse(uri));
            myClipboard.setPrimaryClip(myClip);
        }
        catch(Exception e)
        {
            Object[] someLogContent = { "CopyTextToClipboard issues: " + e};
            PreciousLog.Log( PreciousJNI.logTag, LoggingLevel.ERROR, someLogContent );
        }
    }
}
