package com.ixteza.precious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.ixteza.precioussocial.Location;
import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeGcmIntentService;
import com.jallalio.myeye.MyEyeNativeActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * GPS, map overlay, push and analytics in the started app, as the engine and the platform drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsMapPushTest
{
	/**
	 * Built in start() and driven through its lifecycle by the push and map tests.
	 */
	private ActivityController<MyEyeNativeActivity> controller;
	private MyEyeNativeActivity app;

	@Before
	public void start()
	{
		// Each test starts the app afresh, as a new process would (no map singleton left from another test).
		PreciousMapView.sPreciousMapView = null;
		// setup() runs create, start and resume, so every test begins with the app shown.
		controller = Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		app = controller.get();
		// Cleared after setup so start-up calls never satisfy an Engine.last check.
		Engine.clear();
	}

	/** Lets the main looper, the map's timer and the GL thread run until the condition holds. */
	private static void settle(BooleanSupplier done) throws InterruptedException
	{
		// At most 200 rounds of 10 ms real time and 20 ms looper time, so a condition that never
		// holds fails the assert instead of hanging.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			// The real sleep lets the GL and timer threads run; idleFor moves the looper clock so
			// delayed posts fire.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void platformFixReachesGpsLatitude()
	{
		Location.GPSInitialise();
		// Runs whatever GPSInitialise posted to the main looper, so the listener is in place
		// before the fix arrives.
		shadowOf(Looper.getMainLooper()).idle();
		fix(51.5, -0.12);
		// Delta 0: the coordinates must come through unchanged.
		assertEquals(51.5, Location.GPSGetLatitude(), 0);
		assertEquals(-0.12, Location.GPSGetLongitude(), 0);

		// The first fix switched updates off; starting again hears the next one.
		Location.GPSStart();
		shadowOf(Looper.getMainLooper()).idle();
		fix(48.85, 2.35);
		assertEquals(48.85, Location.GPSGetLatitude(), 0);
	}

	private void fix(double latitude, double longitude)
	{
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Both time stamps set so the fix is current when the location manager delivers it.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Listener callbacks arrive through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mapMovesToLocationAndSendsMarkerTap() throws Exception
	{
		// The overlay is hidden at alpha 0, so the engine raises it after showing.
		PreciousMapView.staticShowMap(0, 100, 300, 200);
		PreciousMapView.staticSetAlpha(1f);
		// Waits for the map to exist and for its first camera report.
		settle(() -> PreciousMapView.sPreciousMapView.map != null && Engine.last("nativeMapsOnCameraMoved") != null);
		// Pin and location take longitude first, then latitude.
		PreciousMapView.staticAddPin(-0.12, 51.5, "pin7");
		PreciousMapView.staticSetLocation(-0.12, 51.5);
		// A 0.1-degree box centred on the point: longitude -0.12 ± 0.05 gives -0.17 and -0.07,
		// latitude 51.5 ± 0.05 gives 51.45 and 51.55.
		settle(() -> "nativeMapsOnCameraMoved(-0.17, 51.45, -0.07, 51.55)".equals(Engine.last("nativeMapsOnCameraMoved")));
		// true means the tap hit a marker.
		assertTrue(PreciousMapView.sPreciousMapView.map.tap(new LatLng(51.5, -0.12)));
		settle(() -> "nativeMapsOnMarkerPressed(pin7)".equals(Engine.last("nativeMapsOnMarkerPressed")));

		// A timer tick already queued when the engine hides the map does not show it again.
		PreciousMapView view = PreciousMapView.sPreciousMapView;
		// Queues a createMap tick ahead of the hide.
		view.handler.post(view::createMap);
		PreciousMapView.staticHideMap();
		// Ten rounds let the queued tick and any timer tick run.
		for (int i = 0; i < 10; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertNull(view.mapFragment);
		assertEquals(View.INVISIBLE, app.getFragmentManager().findFragmentByTag("map").getView().getVisibility());
		// The hidden map's timer posts no more ticks.
		Thread.sleep(100);
		// After 100 ms of real time nothing new is queued on the main looper.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

		// Shown again after the hide, the reused fragment's view is visible.
		PreciousMapView.staticShowMap(40, 210, 288, 240);
		settle(() -> view.mapFragment != null);
		assertEquals(View.VISIBLE, view.mapFragment.getView().getVisibility());

		// Nor does the timer of a map whose view is destroyed with the activity.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	private void push(String alert)
	{
		// A GCM message addressed to the app's category, carrying the alert text and a sound file.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.jallalio.myeye")
			.putExtra("alert", alert).putExtra("sound", "notification.mp3");
		// Ordered, as GCM delivers it, so the app's receiver can start its service.
		app.sendOrderedBroadcast(message, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Skips other services the app started; expects a queued start of MyEyeGcmIntentService.
		do
			started = shadowOf(app.getApplication()).getNextStartedService();
		while (!started.getComponent().getClassName().equals(MyEyeGcmIntentService.class.getName()));
		// Handles the intent on the test thread, so its results are there when this returns.
		Robolectric.buildIntentService(MyEyeGcmIntentService.class, started).create().handleIntent();
	}

	@Test
	public void pushIsNotifiedWhenHiddenAndSentToEngineWhenShown()
	{
		// Paused and stopped, the app counts as hidden, so the push becomes a notification.
		controller.pause().stop();
		push("Hello");
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(Engine.last("nativeSendNotification"));
		assertNotNull(shown.sound);
		// A second alert within 5 s, handled by a new service instance, is silent.
		push("Hello again");
		Notification both = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertNull(both.sound);
		// Both alerts are listed under the summary.
		assertEquals(app.getString(R.string.gcm_summary), both.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		CharSequence[] lines = both.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertEquals("Hello again", lines[lines.length - 1].toString());
		assertEquals("Hello", lines[lines.length - 2].toString());

		// Resumed, the app is shown, so the alert goes to the engine as JSON.
		controller.restart().resume();
		push("Again");
		assertTrue(Engine.last("nativeSendNotification").contains("\"alert\":\"Again\""));
	}

	@Test
	public void analyticsRunWithoutError()
	{
		// Empty and non-empty parameters and each flag; no nativeLogError means none failed.
		PreciousJNI.AnalyticsInit("key");
		PreciousJNI.AnalyticsLogEvent("open", "", "", true, false);
		PreciousJNI.AnalyticsLogEvent("open", "a", "b", false, false);
		PreciousJNI.AnalyticsLogEvent("open", "", "", false, true);
		assertNull(Engine.last("nativeLogError"));
	}
}
