// Stand-in for Google Play services' GoogleApiClient, under the shrunk name PreciousGPS uses
// (com.google.android.gms.common.api.h): a() connect, b() disconnect, c() isConnected. Connecting asks the
// platform for what the added APIs need (com.google.android.gms.common.g) and then, on the main looper as the
// real client does, calls onConnected or onConnectionFailed.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.a_2;
import com.google.android.gms.common.d;
import com.google.android.gms.common.g;

import java.util.ArrayList;
import java.util.List;

public final class h
{
	/** An API a client can be built with, such as LocationServices' (com.google.android.gms.location.e.a). */
	public static final class Api
	{
		public Api()
		{
		}
	}

	private final Context context;
	private final List<j> callbacks;
	private final List<d> failedListeners;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	h(Context context, List<j> callbacks, List<d> failedListeners)
	{
		this.context = context;
		this.callbacks = new ArrayList<j>(callbacks);
		this.failedListeners = new ArrayList<d>(failedListeners);
	}

	public Context getContext()
	{
		return context;
	}

	/** connect */
	public void a()
	{
		if (connected || connecting)
		{
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			public void run() {
				if (!connecting)
				{
					return;
				}
				connecting = false;
				int status = g.a(context);
				if (status == a_2.SUCCESS)
				{
					connected = true;
					for (j callback : callbacks)
					{
						callback.onConnected(null);
					}
				}
				else
				{
					for (d listener : failedListeners)
					{
						listener.onConnectionFailed(new a_2(status));
					}
				}
			}
		});
	}

	/** disconnect */
	public void b()
	{
		connecting = false;
		connected = false;
	}

	/** isConnected */
	public boolean c()
	{
		return connected;
	}
}
