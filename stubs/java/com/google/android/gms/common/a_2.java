// Stand-in for Google Play services' ConnectionResult, under the shrunk name PreciousGPS uses
// (com.google.android.gms.common.a_2): the status code of a connection attempt.
package com.google.android.gms.common;

public final class a_2
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int statusCode;

	public a_2(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public int getErrorCode()
	{
		return statusCode;
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{statusCode=" + (statusCode == SUCCESS ? "SUCCESS" : statusCode == SERVICE_MISSING ? "SERVICE_MISSING" : String.valueOf(statusCode)) + "}";
	}
}
