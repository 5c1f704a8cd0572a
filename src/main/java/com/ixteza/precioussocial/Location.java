/*
 * Exposes one shared PreciousGPS through static calls: the control methods post their work to the
 * UI thread, while the getters read the current instance directly on the calling thread.
 * GPSInitialise must be posted before the other control calls, because they dereference gps
 * without a null check. The getters instead fall back to fixed defaults while gps is null.
 */
package com.ixteza.precioussocial;

import com.ixteza.precious.PreciousGPS;
import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousUiActivity;

public class Location {
	
	static String logTag = "Location";
	/**
	 * volatile so that the instance created on the UI thread becomes visible to getters called
	 * from other threads.
	 */
	static volatile PreciousGPS gps = null;

	//---GPS code------------------------------------------
	public static void GPSInitialise()
	{	
		PreciousUiActivity.GetUiActivity().runOnUiThread(new Runnable(){
	        public void run(){
				PreciousLog.i(logTag, "GPSInitialise");
	        	gps = new PreciousGPS(PreciousUiActivity.GetUiActivity());          
		    }
		});
	}
	
	public static void GPSUpdateDistanceFilter(final float metres)
	{
		PreciousUiActivity.GetUiActivity().runOnUiThread(new Runnable(){
	        public void run(){
	        	gps.updateDistanceFilter(metres);
		    }
		});
	}
	
	public static void GPSStart()
	{
		PreciousUiActivity.GetUiActivity().runOnUiThread(new Runnable(){
	        public void run(){
	        	gps.startUsingGPS();
		    }
		});
	}
	
	public static void GPSStop()
	{
		PreciousUiActivity.GetUiActivity().runOnUiThread(new Runnable(){
	        public void run(){
	        	gps.stopUsingGPS();
		    }
		});
	}
	
	public static double GPSGetLatitude()
	{
		return gps == null ? 0.0 : gps.getLatitude();
	}
	
	public static double GPSGetLongitude()
	{
		return gps == null ? 0.0 : gps.getLongitude();
	}
	
	public static double GPSGetAccuracy()
	{
		// Without an instance the getters return zero, except accuracy (500) and seconds since the
		// last update (10000).
		return gps == null ? 500.0 : gps.getAccuracy();
	}
	
	public static float GPSGetSpeed()
	{
		return gps == null ? 0.0f : gps.getSpeed();
	}
	
	public static float GPSGetAvgSpeed()
	{
		return gps == null ? 0.0f : gps.getAvgSpeed();
	}
	
	public static float GPSGetDistance()
	{
		return gps == null ? 0.0f : gps.getDistance();
	}
	
	public static float GPSGetElapsedTime()
	{
		return gps == null ? 0.0f : gps.getElapsedTime();
	}
	
	public static boolean GPSValidate(float timeoutSeconds)
	{
		float elapsedTime = gps == null ? 0.0f : gps.getElapsedTime();
		float speed = gps == null ? 0.0f : gps.getSpeed();
		// True only for 0 < elapsed < timeoutSeconds and 0 < speed < 100; e.g. 30 s elapsed with a
		// 60 s timeout at speed 5 gives true, and a null gps gives false.
		return (elapsedTime > 0 && elapsedTime < timeoutSeconds && speed > 0 && speed < 100) ? true : false;
	}
	
	public static float GPSGetSecondsSinceLastLocationUpdate()
	{
		return gps == null ? 10000.0f : gps.getSecondsSinceLastLocationUpdate();
	}
}
