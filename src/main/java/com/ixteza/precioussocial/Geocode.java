/*
 * Looks up an address from coordinates, or coordinates from an address string, with Android's
 * Geocoder on a background thread, and passes the result to native code. A caller builds one
 * instance with the constructor for the lookup direction and then calls start, which launches the
 * task from the UI thread on the shared thread pool. doInBackground keeps the first match in
 * mAddress. onPostExecute, or onCancelled if an error cancelled the task, then calls
 * nativeGotLocationForGPS on the GL thread. That call carries mUniqueId so native code can match
 * the reply to its request.
 */
package com.ixteza.precioussocial;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousUiActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Geocode extends AsyncTask {
    static String logTag = "Geocode";

    /**
     * Chosen by the caller and passed back unchanged in every native callback.
     */
    public int mUniqueId = 0;

    /**
     * Inputs for reverse lookups only; the reported coordinates come from mAddress, not from these
     * fields.
     */
    public float mLat = 0.0f;
    public float mLng = 0.0f;

    /**
     * Written on the background thread and read later by the GL-thread runnable in onPostExecute.
     */
    public Address 	mAddress = null;

    /**
     * true selects coordinate-to-address lookup and false selects the address-string lookup; it is
     * set by the constructor.
     */
    public Boolean  mReverseGeocode = false;
    public String   mAddressToFind = null;

    /**
     * Longitude comes before latitude. Failures pass false, zero coordinates and empty strings in
     * all ten text fields.
     */
    public native static void nativeGotLocationForGPS(int uniqueId,
                                               boolean retVal,
                                               float lng,
                                               float lat,
                                               byte[] address,
                                               byte[] thorough,
                                               byte[] subThorough,
                                               byte[] locality,
                                               byte[] subLocality,
                                               byte[] adminArea,
                                               byte[] subadminArea,
                                               byte[] postCode,
                                               byte[] countryCode,
                                               byte[] countryName
    );

    protected Object doInBackground(Object[] params) {

        return lookupAddress();
    }

    /**
     * Returns true only when the lookup found at least one address and the task was not cancelled;
     * in that case mAddress holds the first match.
     */
    private Boolean lookupAddress() {
        List<Address>	foundAdresses = null;
        Boolean retVal = false;
        Geocoder geocoder = new Geocoder(PreciousUiActivity.GetUiActivity().getApplicationContext(), Locale.getDefault());
        try {
            if (mReverseGeocode) {
                PreciousLog.LOGI(logTag, "starting reverse lookup: "+mLat+","+mLng);
                foundAdresses = geocoder.getFromLocation(mLat, mLng, 1); // Here 1 represent max location result to returned
            } else {
                PreciousLog.LOGI(logTag, "starting forward lookup: "+mAddressToFind);
                foundAdresses = geocoder.getFromLocationName(mAddressToFind, 1); // Here 1 represent max location result to returned
            }
        } catch (IOException ex) {
            PreciousLog.LOGW(logTag, "downloadUrl Failed IOException");
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so native code
            // still gets a failure reply.
            cancel(true);
        }
        catch(IllegalArgumentException e) {
            // Geocoder throws this for coordinates out of range or a null address string.
            PreciousLog.LOGW(logTag, "downloadUrl Failed IllegalArgumentException");
            cancel(true);
        }

        if (foundAdresses != null) {
            if (foundAdresses.size() != 0) {
                // Also covers a task cancelled from outside while the lookup ran.
                if (isCancelled() == false) {
                    PreciousLog.LOGI(logTag, "ASYNC  geocoder winz");
                    mAddress = foundAdresses.get(0);
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    /**
     * Reports failure with the request id, so native code is not left waiting when a lookup error
     * cancelled the task.
     */
    protected void onCancelled (Object result) {
        PreciousUiActivity.GetUiActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeGotLocationForGPS(	mUniqueId,
                        false,
                        0.0f,
                        0.0f,
                        PreciousJNI.StringToBytes(""),
                        PreciousJNI.StringToBytes(""),
                        PreciousJNI.StringToBytes(""),
                        PreciousJNI.StringToBytes(""),
                        PreciousJNI.StringToBytes(""),
                        PreciousJNI.StringToBytes(""),
                        PreciousJNI.StringToBytes(""),
                        PreciousJNI.StringToBytes(""),
                        PreciousJNI.StringToBytes(""),
                        PreciousJNI.StringToBytes("")
                );
            }
        });
    }
    protected void onPostExecute(Object result) {
        // mAddress is set only where lookupAddress returns true, so the first branch always
        // reports success as true and the second reports false.
        final Boolean success = (Boolean) result;
        PreciousUiActivity.GetUiActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mAddress != null) {
                    PreciousLog.LOGI(logTag, "onPostExecute "+mAddress);
                    nativeGotLocationForGPS(	mUniqueId,
                            success,
                            (float)mAddress.getLongitude(),
                            (float)mAddress.getLatitude(),
                            PreciousJNI.StringToBytes(mAddress.getFeatureName()),
                            PreciousJNI.StringToBytes(mAddress.getThoroughfare()),
                            PreciousJNI.StringToBytes(mAddress.getSubThoroughfare()),
                            PreciousJNI.StringToBytes(mAddress.getLocality()),
                            PreciousJNI.StringToBytes(mAddress.getSubLocality()),
                            PreciousJNI.StringToBytes(mAddress.getAdminArea()),
                            PreciousJNI.StringToBytes(mAddress.getSubAdminArea()),
                            PreciousJNI.StringToBytes(mAddress.getPostalCode()),
                            PreciousJNI.StringToBytes(mAddress.getCountryCode()),
                            PreciousJNI.StringToBytes(mAddress.getCountryName())
                    );
                } else {
                    nativeGotLocationForGPS(	mUniqueId,
                            false,
                            0.0f,
                            0.0f,
                            PreciousJNI.StringToBytes(""),
                            PreciousJNI.StringToBytes(""),
                            PreciousJNI.StringToBytes(""),
                            PreciousJNI.StringToBytes(""),
                            PreciousJNI.StringToBytes(""),
                            PreciousJNI.StringToBytes(""),
                            PreciousJNI.StringToBytes(""),
                            PreciousJNI.StringToBytes(""),
                            PreciousJNI.StringToBytes(""),
                            PreciousJNI.StringToBytes("")
                    );
                }
            }
        });
    }

    /**
     * The arguments are longitude and then latitude, the reverse of Geocoder's order. For example,
     * Geocode(-0.12f, 51.5f, 7) looks up latitude 51.5 and longitude -0.12.
     */
    public Geocode (float lng, float lat, int uniqueId) {
        super();
        this.mLng = lng;
        this.mLat = lat;
        this.mReverseGeocode = true;
        mUniqueId = uniqueId;
    }

    public Geocode (String address, int uniqueId) {
        super();
        this.mReverseGeocode = false;
        this.mUniqueId = uniqueId;
        mAddressToFind = address;
    }

    /**
     * AsyncTask must be executed on the UI thread, so start may be called from any thread. An
     * instance can run only once, so a second start throws IllegalStateException on the UI thread.
     * THREAD_POOL_EXECUTOR lets several lookups run in parallel.
     */
    public void start() {
        PreciousUiActivity.GetUiActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PreciousLog.LOGI(logTag, "ASYNC start geocoder");
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            }
        });
    }
}
