/*
 * Redirects each push broadcast to MyEyeGcmIntentService in this package and starts it with
 * startWakefulService, so a wake lock is held until that service releases it.
 */
package com.jallalio.myeye;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixteza.precious.PreciousLog;
import com.ixteza.preciouspushnotification.GcmBroadcastReceiver;

public class MyEyeGcmBroadcastReceiver extends GcmBroadcastReceiver 
{ 
	@Override
    public void onReceive(Context context, Intent intent)
	{	
		PreciousLog.LogMessage(PreciousLog.LoggingLevel.INFO, 
				"onReceive: " + context.getPackageName() + ":" + MyEyeGcmIntentService.class.getName());

        ComponentName comp = new ComponentName(context.getPackageName(), MyEyeGcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Sets the ordered-broadcast result to RESULT_OK.
        setResultCode(Activity.RESULT_OK);
    }
}
