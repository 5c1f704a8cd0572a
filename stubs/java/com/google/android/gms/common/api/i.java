// Stand-in for Google Play services' GoogleApiClient.Builder, under the shrunk name PreciousGPS uses
// (com.google.android.gms.common.api.i): a(api) addApi, a(callbacks) addConnectionCallbacks,
// a(listener) addOnConnectionFailedListener, a() build. The APIs here all hand on to the platform, so an added
// API needs no setting up.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.d;

import java.util.ArrayList;
import java.util.List;

public final class i
{
	private final Context context;
	private final List<j> callbacks = new ArrayList<j>();
	private final List<d> failedListeners = new ArrayList<d>();

	public i(Context context)
	{
		this.context = context;
	}

	public i a(h.Api api)
	{
		return this;
	}

	public i a(j connectionCallbacks)
	{
		callbacks.add(connectionCallbacks);
		return this;
	}

	public i a(d connectionFailedListener)
	{
		failedListeners.add(connectionFailedListener);
		return this;
	}

	public h a()
	{
		return new h(context, callbacks, failedListeners);
	}
}
