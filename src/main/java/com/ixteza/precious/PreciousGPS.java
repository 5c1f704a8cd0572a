package com.ixteza.precious;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import com.ixteza.precious.PreciousLog.LoggingLevel;

/**
 * Precious GPS using Google Play location services.
 */
public final class PreciousGPS implements ConnectionCallbacks, OnConnectionFailedListener, LocationListener
{
	
    private static String logTag = "PreciousGPS";
    
    /**
     * Guards location and the values derived from it, which are read from other threads.
     */
    private Object lock = new Object();
    /**
     * Read in onConnected to choose whether to request updates or drop them.
     */
    private boolean gpsRequested = false;
    private boolean initialising = false;
    // Latest Location retrieved
    private Location previousLocation;
    private Location location;
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    
    // Latest latitude and longitude
    private double latitude;
    private double longitude;
    private float distance;
    private float speed;
    private float elapsedTime;
    private long startNanos;

    
    /**
     * Constructor initialises GPS in an attempt to get a quick location fix
     */
    public PreciousGPS(Context context)
    {
    	PreciousLog.Log(logTag, LoggingLevel.INFO, "INITIALISING...");
    	
    	// Update interval 10000 ms, fastest 1000 ms; 102 is the priority value as passed.
    	locationRequest = LocationRequest.create();
    	locationRequest.setInterval(10000L);
    	locationRequest.setFastestInterval(1000L);
    	locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        
        // Create connection to Google's positioning system
    	apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)   
    								.addConnectionCallbacks(this)
    								.addOnConnectionFailedListener(this)
    								.build();
        
        // No location yet
        previousLocation = null;
        location = null;
        distance = 0;
        speed = 0;
        elapsedTime = 0;
        
        // Start using GPS (will be stopped again once we have a fix)
        startUsingGPS();
        startNanos = SystemClock.elapsedRealtimeNanos();
        initialising = true;
    }
    
    /**
     * Returns horizontal accuracy of location
     */
    public final double getAccuracy() 
    { 
    	// 500 is returned until the first fix.
    	double acc = 500; // default when there is no fix
    	
    	synchronized (lock)
    	{
    		if (location != null)
    		{
   				acc = location.getAccuracy();
   			}
        }
    	
        return acc; 
    }
    
    public final float getAvgSpeed() 
    {    	
    	synchronized (lock)
    	{
    		if (location != null)
	    	{
	    		if (location.hasSpeed()) 
	        	{
	               	// Keeps the last known speed when the new fix has no speed.
	               	speed = location.getSpeed();
	          	} 
	    	}
    	}
    	
    	return speed; 
    }
    
    public final float getDistance()
    {  
    	synchronized (lock)
    	{
    		if (location != null)
	    	{    		  	    	
		    	if (previousLocation != null)
		    	{
		    		// Distance between the last two fixes only, not a running total; 0 until two
		    		// fixes exist.
		    		distance = location.distanceTo(previousLocation);
		       	}
	    	}
    	}
    	
    	return distance;
    }
    
    public final float getElapsedTime()
    {  
    	synchronized (lock)
    	{
    		if (location != null)
	    	{    		  	    	
    			// Seconds since construction, e.g. fix at start plus 2.5e9 ns gives 2.5.
    			elapsedTime = (location.getElapsedRealtimeNanos() - startNanos) / 1E09F;
	    	}
    	}
    	
    	return elapsedTime;
    }
    
    /**
     * @return latitude
     */
    public final double getLatitude() 
    {
    	synchronized (lock)
    	{
    		if (location != null)
	    	{    		  	
    			latitude = location.getLatitude();
	    	}
    	}
    	
    	return latitude;
    }

    /**
     * @return latest location
     */
    public final Location getLocation() 
    {
        // Read without the lock, unlike the other getters.
        return location;
    }

    /**
     * @return longitude
     */
    public final double getLongitude() 
    {
        synchronized (lock)
    	{
    		if (location != null)
	    	{    		  	
    			longitude = location.getLongitude();
	    	}
    	}
    	
    	return longitude;
    }
    
    public final float getSecondsSinceLastLocationUpdate()
    {
    	// 10000 seconds is returned until the first fix.
    	float dt = 10000; // default when there is no fix
    	
    	synchronized (lock)
    	{
    		if (location != null)
	    	{    		  	    	
	    		dt = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1E09F;
	       	}
    	}
    	
    	return dt;
    }
    
    /**
     * @return latest speed
     */
    public final float getSpeed() 
    {
       	synchronized (lock)
    	{
    		if (location != null)
	    	{    		  	
	    		if (location.hasSpeed()) 
	        	{
	               	speed = location.getSpeed();
	          	} 
	    	}
    	}
    	
    	return speed;
    }
    
    
	@Override
	public void onConnected(Bundle connectionHint) 
	{
		// Connected to Google Play services!
		if (gpsRequested)
		{
			PreciousLog.Log(logTag, LoggingLevel.INFO, "GoogleApiClient connected... starting location request");
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } 
		else
		{
			PreciousLog.Log(logTag, LoggingLevel.INFO, "GoogleApiClient connected... but GPS not required now, so abandoned");
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		PreciousLog.Log(logTag, LoggingLevel.INFO, "onConnectionFailed..." + result);
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// The connection to Google Play services was lost for some reason.
    	PreciousLog.Log(logTag, LoggingLevel.INFO, "onConnectionSuspended..." + cause);
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		// The location is guarded by the lock as it is read from other threads
    	PreciousLog.Log(logTag, LoggingLevel.INFO, "onLocationChanged..." + location);
        synchronized (lock)
        {
        	previousLocation = this.location;
        	this.location = location;
        
        	// Update our co-ordinates
        	latitude = this.location.getLatitude();
        	longitude = this.location.getLongitude();
        }
        // Only the first fix after construction switches updates off; later startUsingGPS calls
        // turn them on again, and they then stay on.
        if (initialising)
        {
        	// We now have an initial location, so can stop using GPS 
        	initialising = false;
           	PreciousLog.Log(logTag, LoggingLevel.INFO, "GPS initialisation complete... switching off");
        	LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
	}
    
    /**
     * Start using GPS for fixes 
     */
    public final void startUsingGPS()
    { 
    	PreciousLog.Log(logTag, LoggingLevel.INFO, "startUsingGPS");
    	
    	gpsRequested = true;
    	// Connecting is asynchronous; onConnected then starts updates if still requested. A client
    	// that is already connected starts them here.
    	if (!apiClient.isConnected())
    	{
        	PreciousLog.Log(logTag, LoggingLevel.INFO, "connecting to GoogleApiClient...");
        	apiClient.connect();
    	}
    	else
    	{
    		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    	}
    }
    
    /**
     * Stop using GPS, so will not receive or poll anymore. This can be used to switch GPS off when it is not needed.
     */
    public final void stopUsingGPS()
    { 
    	PreciousLog.Log(logTag, LoggingLevel.INFO, "stopUsingGPS");

    	gpsRequested = false;
    	if (apiClient.isConnected())
    	{
    		// Disable us being called back
        	PreciousLog.Log(logTag, LoggingLevel.INFO, "Disconnecting from GoogleApiClient...");    	
    		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    		// Updates are removed before disconnecting, so no callbacks arrive afterwards.
    		apiClient.disconnect();
    	}
    }
    
    /**
     * Only logs the requested distance filter.
     */
    public void updateDistanceFilter(float distance) 
    {
    	// TODO: Not yet ported over
    	PreciousLog.Log(logTag, LoggingLevel.INFO, "updateDistanceFilter to " + distance);
    }
    
    
    
}
