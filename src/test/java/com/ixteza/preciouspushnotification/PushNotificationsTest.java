/*
 * Tests how PushNotifications keeps a registration id in its preferences, and how a broadcast
 * reaches the engine through GcmBroadcastReceiver and GcmIntentService. Before each test the
 * activity is started, the sender id is set, the preferences are emptied and the engine's call
 * record is cleared. The message test runs the service by hand on the intent the receiver started,
 * both before and after the activity is paused.
 */
package com.ixteza.preciouspushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest
{
	/**
	 * The controller is kept so a test can use the activity as a context and can pause it later.
	 */
	private ActivityController<MyEyeNativeActivity> controller;

	@Before
	public void start()
	{
		controller = Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		PushNotifications.initialise("sender-1");
		// The preferences are emptied so that no registration stored by an earlier test can be
		// recovered.
		PushNotifications.getPrefs().edit().clear().commit();
		Engine.clear();
	}

	@Test
	public void storedRegistrationIsRecoveredAndAFailedOneLeavesNone() throws InterruptedException
	{
		assertFalse(PushNotifications.getNotificationsEnabled());
		PushNotifications.registerForNotifications();
		// The sleep and the looper idle give the failed background attempt time to finish and to
		// post anything it would send.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The service cannot be reached here, so nothing is registered.
		assertNull(Engine.last("nativeSetRegistrationId"));
		assertFalse(PushNotifications.getNotificationsEnabled());

		// With an id already stored, registerForNotifications reports it to the engine at once,
		// since the check follows with no wait.
		PushNotifications.storeRegistrationId(controller.get(), "reg-1");
		PushNotifications.registerForNotifications();
		assertTrue(Engine.last("nativeSetRegistrationId").endsWith(", reg-1)"));
		// Initialising again re-reads the stored registration, which now turns notifications on.
		PushNotifications.initialise("sender-1");
		assertTrue(PushNotifications.getNotificationsEnabled());

		// A registration stored by another app version is not used.
		PushNotifications.getPrefs().edit().putInt("appVersion", -5).commit();
		PushNotifications.initialise("sender-1");
		assertFalse(PushNotifications.getNotificationsEnabled());
	}

	@Test
	public void messageReachesTheEngineOnlyWhileVisible()
	{
		// A receiver is registered under a test action. The ordered broadcast carries an "alert"
		// extra, and the receiver turns it into a started service intent.
		controller.get().registerReceiver(new GcmBroadcastReceiver(), new IntentFilter("test.GCM"), Context.RECEIVER_EXPORTED);
		controller.get().sendOrderedBroadcast(new Intent("test.GCM").putExtra("alert", "Hi"), null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent message;
		// Started services are popped until the one for GcmIntentService turns up, which skips any
		// other service the app started.
		do
			message = shadowOf(controller.get()).getNextStartedService();
		while (!message.getComponent().getClassName().equals(GcmIntentService.class.getName()));
		// The service runs on the captured intent, and the engine receives the extras as JSON that
		// includes "alert":"Hi".
		Robolectric.buildIntentService(GcmIntentService.class, message).create().handleIntent();
		assertTrue(Engine.last("nativeSendNotification").contains("\"alert\":\"Hi\""));

		Engine.clear();
		// Once paused the activity is no longer visible, so the same intent produces no engine
		// call.
		controller.pause();
		Robolectric.buildIntentService(GcmIntentService.class, message).create().handleIntent();
		assertNull(Engine.last("nativeSendNotification"));
	}
}
