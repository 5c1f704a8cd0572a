// Stand-in for Google Play services' Api (com.google.android.gms.common.api.Api): an API a client can be built
// with, such as LocationServices.API.
package com.google.android.gms.common.api;

public final class Api
{
	public Api()
	{
	}
}
