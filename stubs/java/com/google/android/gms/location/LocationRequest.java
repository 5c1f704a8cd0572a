// Stand-in for Google Play services' LocationRequest, with the shrunk member names PreciousGPS uses:
// static a() create, a(long) setInterval, b(long) setFastestInterval, a(int) setPriority.
package com.google.android.gms.location;

public final class LocationRequest
{
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_NO_POWER = 105;

	long interval;
	long fastestInterval;
	int priority = PRIORITY_BALANCED_POWER_ACCURACY;

	public static LocationRequest a()
	{
		return new LocationRequest();
	}

	public LocationRequest a(long intervalMillis)
	{
		interval = intervalMillis;
		return this;
	}

	public LocationRequest b(long fastestIntervalMillis)
	{
		fastestInterval = fastestIntervalMillis;
		return this;
	}

	public LocationRequest a(int priority)
	{
		this.priority = priority;
		return this;
	}
}
