/*
 * Tests Geocode by replacing the "location" binder service with a dynamic proxy for
 * ILocationManager. Its forwardGeocode answers through the callback, with one fixed address or
 * with the error text when one is set. The host's own service is saved before each test and put
 * back after it. Each lookup clears the engine's record, starts the Geocode and polls for
 * nativeGotLocationForGPS, idling the main looper between polls.
 */
package com.ixteza.precioussocial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.ILocationManager;
import android.location.provider.IGeocodeCallback;
import android.os.Looper;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lookups as the engine starts them. The host's location service answers forward lookups with
 * the address set here, or with an error; its reverse geocoder (Robolectric's) knows no address.
 */
@RunWith(RobolectricTestRunner.class)
public class GeocodeTest
{
	/**
	 * The tail of the printed call for any failed lookup: false, two zeros and then empty text
	 * fields.
	 */
	private static final String FAILED = ", false, 0, 0, , , , , , , , , , )";
	private Map<String, Object> services;
	private Object hostLocation;
	/**
	 * While this is null, forwardGeocode returns the address. Once it is set, the callback's
	 * onError gets it instead.
	 */
	private String error;

	@Before
	public void start()
	{
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		Address london = new Address(Locale.UK);
		london.setLatitude(51.5);
		london.setLongitude(-0.125);
		london.setFeatureName("10");
		london.setThoroughfare("Downing Street");
		london.setLocality("London");
		london.setCountryCode("GB");
		// binderServices is read by reflection so the host entry can be put back in restore,
		// because addBinderService overwrites it.
		services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
		hostLocation = services.get("location");
		ShadowServiceManager.addBinderService("location", ILocationManager.class, (ILocationManager) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { ILocationManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("forwardGeocode")) {
						// The callback is the second argument. Every proxied method,
						// forwardGeocode included, returns null.
						IGeocodeCallback callback = (IGeocodeCallback) args[1];
						if (error != null)
							callback.onError(error);
						else
							callback.onResults(Collections.singletonList(london));
					}
					return null;
				}));
	}

	@After
	public void restore()
	{
		services.put("location", hostLocation);
	}

	/** Starts the lookup and waits a bounded time for its reply (background, then main, then GL thread). */
	private static String lookup(Geocode geocode) throws InterruptedException
	{
		Engine.clear();
		geocode.start();
		// Up to 100 rounds of 50 ms, about 5 seconds.
		for (int i = 0; i < 100 && Engine.last("nativeGotLocationForGPS") == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Engine.last("nativeGotLocationForGPS");
	}

	@Test
	public void forwardLookupReachesEngine() throws Exception
	{
		// The expected call is the id and true, longitude before latitude, and then the feature
		// name, thoroughfare, locality and country code in their slots. Fields the address never
		// set print as null.
		assertEquals("nativeGotLocationForGPS(7, true, -0.125, 51.5, 10, Downing Street, null, London, null, null, null, null, GB, null)",
				lookup(new Geocode("10 Downing Street, London", 7)));
	}

	@Test
	public void failedLookupsStillReply() throws Exception
	{
		error = "no network";
		assertEquals("nativeGotLocationForGPS(8" + FAILED, lookup(new Geocode("10 Downing Street, London", 8)));
		// Reverse: the host finds nothing, or the latitude is out of range.
		assertEquals("nativeGotLocationForGPS(9" + FAILED, lookup(new Geocode(-0.125f, 51.5f, 9)));
		// 100 is the out-of-range latitude, so the lookup fails without an address.
		assertEquals("nativeGotLocationForGPS(10" + FAILED, lookup(new Geocode(0f, 100f, 10)));
	}
}
