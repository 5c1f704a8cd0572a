/*
 * Checks the PreciousUiActivity layer of MyEyeNativeActivity under Robolectric: its GL surface and
 * renderer, dialogs, touch, lifecycle calls, orientation settings, back press, activity results
 * and the accelerometer. Engine records each native call, so tests clear it and then read either
 * the last call of a given name or the full list.
 */
package com.ixteza.precious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class PreciousUiActivityTest
{
	@Test
	public void layerStartsAndFollowsTheLifecycle() throws InterruptedException
	{
		// Cleared before setup, so that only the lifecycle calls from this activity are recorded.
		Engine.clear();
		ActivityController<MyEyeNativeActivity> controller = Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		MyEyeNativeActivity activity = controller.get();
		assertEquals(activity, PreciousUiActivity.GetUiActivity());
		// The GL surface view is the first child of the activity's layout.
		assertEquals(activity.getGLSurfaceView(), activity.getLayout().getChildAt(0));
		assertNotNull(activity.getGLSurfaceView().getPreciousRenderer());
		assertTrue(PreciousUiActivity.isVisible());

		CountDownLatch ran = new CountDownLatch(1);
		// The task runs on the GL thread rather than this one, so the test waits up to 5 s on the
		// latch.
		activity.runOnGLThread(ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));

		assertTrue(PreciousUiActivity.showAlertDialog("Title", "Message"));
		// The dialog is shown from the main looper, so it appears only after an idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		activity.getGLSurfaceView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		// The first 0 is the value of ACTION_DOWN, and 10, 20 are the touch coordinates.
		assertEquals("nativePassInput(0, 10, 20, 0)", Engine.last("nativePassInput"));

		controller.pause();
		// Pausing alone turns visibility off and reaches the engine.
		assertFalse(PreciousUiActivity.isVisible());
		assertNotNull(Engine.last("nativeOnPause"));
		// The restart after stop is what sends nativeOnRestart.
		controller.stop().restart().start();
		assertNotNull(Engine.last("nativeOnRestart"));
		controller.resume().pause().stop().destroy();
		assertNotNull(Engine.last("nativeOnDestroy"));
	}

	@Test
	public void orientationsRoundTrip()
	{
		MyEyeNativeActivity activity = Robolectric.buildActivity(MyEyeNativeActivity.class).setup().get();
		// setOrientationsSupported returns the setting it replaces, ANY at the start, so a caller
		// can restore it as done below.
		assertEquals("ANY", activity.setOrientationsSupported("PORTRAIT"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		String saved = activity.setOrientationsSupported("ANY");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
		activity.setOrientationsSupported(saved);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		// LANDSCAPE maps to the fixed landscape value, not to a sensor-driven one.
		activity.setDefaultOrientation("LANDSCAPE");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void backPressReachesTheEngineThenTheDefault()
	{
		MyEyeNativeActivity activity = Robolectric.buildActivity(MyEyeNativeActivity.class).setup().get();
		Engine.clear();
		activity.onBackPressed();
		assertNotNull(Engine.last("nativeOnBackPressed"));
		// MyEyeNativeActivity enabled the default back action, so the activity finishes.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void activityResultsAreRouted()
	{
		MyEyeNativeActivity activity = Robolectric.buildActivity(MyEyeNativeActivity.class).setup().get();
		Engine.clear();
		// Request code 2 is routed to the e-mail result even when it is cancelled and carries no
		// data.
		activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
		assertNotNull(Engine.last("nativeEmailClosed"));
		activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/audio/7")));
		assertEquals("nativeAudioPlayTrack(content://media/audio/7)", Engine.last("nativeAudioPlayTrack"));
		activity.onActivityResult(9, Activity.RESULT_OK, null);
		// Engine was cleared at the start, so two calls mean that request code 9 reached no engine
		// method.
		assertEquals(2, Engine.calls().size());
	}

	@Test
	public void accelerometerFeedsTheEngine()
	{
		MyEyeNativeActivity activity = Robolectric.buildActivity(MyEyeNativeActivity.class).setup().get();
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE));
		Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		// Started after the sensor is added, so the listener hears the event sent below.
		PreciousJNI.startAccelerometer();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
			.setValues(new float[] {1f, 2f, 9.5f}).setTimestamp(1).build());
		PreciousJNI.stopAccelerometer();
		// The engine gets the three values exactly as sent: 1, 2 and 9.5.
		assertEquals("nativeSetAccelerometer(1, 2, 9.5)", Engine.last("nativeSetAccelerometer"));
	}
}
