// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api.GoogleApiClient) and its
// nested types. Connecting asks the platform for what the added APIs need (GooglePlayServicesUtil) and then, on
// the main looper as the real client does, calls onConnected or onConnectionFailed.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient
{
	public static final class Builder
	{
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context)
		{
			this.context = context;
		}

		/** The APIs here all hand on to the platform, so an added API needs no setting up. */
		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks)
		{
			callbacks.add(connectionCallbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener connectionFailedListener)
		{
			failedListeners.add(connectionFailedListener);
			return this;
		}

		public GoogleApiClient build()
		{
			// No check that an API was added; Play services' builder throws when none was.
			return new GoogleApiClient(context, callbacks, failedListeners);
		}
	}

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners)
	{
		this.context = context;
		this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
		this.failedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
	}

	public Context getContext()
	{
		return context;
	}

	public void connect()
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
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				if (status == ConnectionResult.SUCCESS)
				{
					connected = true;
					for (ConnectionCallbacks callback : callbacks)
					{
						callback.onConnected(null);
					}
				}
				else
				{
					for (OnConnectionFailedListener listener : failedListeners)
					{
						listener.onConnectionFailed(new ConnectionResult(status));
					}
				}
			}
		});
	}

	public void disconnect()
	{
		connecting = false;
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}
}
