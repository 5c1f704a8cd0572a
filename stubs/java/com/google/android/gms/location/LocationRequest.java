// Stand-in for Google Play services' LocationRequest: the interval, fastest interval and priority that
// PreciousGPS asks for.
package com.google.android.gms.location;

public final class LocationRequest
{
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_NO_POWER = 105;

	/**
	 * Both default to 0 here, unlike the real request's hour and ten minutes.
	 */
	long interval;
	long fastestInterval;
	int priority = PRIORITY_BALANCED_POWER_ACCURACY;

	public static LocationRequest create()
	{
		return new LocationRequest();
	}

	public LocationRequest setInterval(long intervalMillis)
	{
		interval = intervalMillis;
		return this;
	}

	public LocationRequest setFastestInterval(long fastestIntervalMillis)
	{
		fastestInterval = fastestIntervalMillis;
		return this;
	}

	public LocationRequest setPriority(int priority)
	{
		this.priority = priority;
		return this;
	}
}
