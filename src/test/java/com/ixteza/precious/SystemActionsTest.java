/*
 * Checks the system actions PreciousJNI carries out for the engine, using Robolectric shadows to
 * see the started intents, window flags, dialogs, notifications, speech engine and sensor
 * listeners. Before each test, start() builds a fresh activity and clears the recorded engine
 * calls. The speech test calls start() again after destroying its first activity. Work posted to
 * the main thread is run with idle() before window or dialog state is read. Engine calls are
 * checked through Engine.last by name or by scanning Engine.calls.
 */
package com.ixteza.precious;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** System actions the engine asks for through PreciousJNI, the crash handler and error logging. */
@RunWith(RobolectricTestRunner.class)
public class SystemActionsTest
{
	/**
	 * The controller lets tests pause, stop and destroy the activity; start() replaces both
	 * fields.
	 */
	private ActivityController<MyEyeNativeActivity> controller;
	private MyEyeNativeActivity activity;

	@Before
	public void start()
	{
		controller = Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		activity = controller.get();
		Engine.clear();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void intentsReachTheHost()
	{
		// The mail intent is started for a result with request code 2 and carries the address as a
		// one-element array under EXTRA_EMAIL.
		PreciousJNI.RequestEmail("a@b.io", "Hi", "Yo");
		ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, mail.requestCode);
		assertArrayEquals(new String[] {"a@b.io"}, mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL));

		PreciousJNI.makePhoneCall("123");
		assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
		PreciousJNI.OpenSettings();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// The URL goes in as bytes from StringToBytes and comes back as the started intent's data.
		PreciousJNI.OpenURLExternally(PreciousJNI.StringToBytes("http://127.0.0.1/x"));
		assertEquals("http://127.0.0.1/x", shadowOf(activity).getNextStartedActivity().getDataString());

		PreciousJNI.ShareExternally("Look", "http://127.0.0.1/app");
		// Sharing starts a chooser titled "Share with", and the text sits in the intent wrapped
		// inside it.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Look", share.getStringExtra(Intent.EXTRA_TEXT));

		// No mail app: the engine is told the mail closed.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		PreciousJNI.RequestEmail("a@b.io", "Hi", "Yo");
		assertEquals("nativeEmailClosed()", Engine.last("nativeEmailClosed"));
	}

	@Test
	public void screenClipboardDialogAndNotification()
	{
		PreciousJNI.CopyTextToClipboard("http://127.0.0.1/x");
		PreciousJNI.ShowStatusBar(true);
		PreciousJNI.disableScreenTimeout();
		// showAlertDialog returns true at once; the clipboard, flags and dialog are read only
		// after idle() runs posted work.
		assertTrue(PreciousJNI.showAlertDialog("Title", "Message", "OK", 1));
		idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is read back as the clip item's URI, not as plain text.
		assertEquals("http://127.0.0.1/x", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
		// Showing the status bar sets FLAG_FORCE_NOT_FULLSCREEN; hiding it below sets
		// FLAG_FULLSCREEN instead.
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		PreciousJNI.ShowStatusBar(false);
		PreciousJNI.enableScreenTimeout();
		idle();
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

		PreciousJNI.SetOrientations("LANDSCAPE");
		// SetOrientations("LANDSCAPE") gives sensor landscape, while
		// SetDefaultOrientation("PORTRAIT") gives fixed portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		PreciousJNI.SetDefaultOrientation("PORTRAIT");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		new PreciousJNI().ScheduleNewNotification("Title", "Text");
		// Notifications are posted with id 1, which is how the shadow manager is queried here and
		// below.
		assertEquals("Title", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
		// A tap opens the app.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
		// The tap intent must resolve to an activity through the package manager.
		assertNotNull(activity.getPackageManager().resolveActivity(tap, 0));
		// Unscheduling removes id 1, and UnscheduleAllLocalNotifications below leaves no
		// notification at all.
		new PreciousJNI().UnscheduleNotification();
		assertNull(shadowOf(notifications).getNotification(1));
		new PreciousJNI().ScheduleNewNotification("Title", "Text");
		new PreciousJNI().UnscheduleAllLocalNotifications();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void textToSpeechSpeaksOrAsksForItsData()
	{
		// The UK locale is made available on the shadow before the engine is created, so a
		// successful init sets it as the current language.
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		PreciousJNI.createSpeechEngine(Locale.UK);
		ShadowTextToSpeech tts = shadowOf(PreciousJNI.speechEngine);
		// Init is completed by calling the stored listener directly with SUCCESS.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.UK, tts.getCurrentLanguage());
		PreciousJNI.TextToSpeechUtter("hello");
		assertEquals("hello", tts.getLastSpokenText());
		// Destroying the activity shuts the speech engine down.
		controller.pause().stop().destroy();
		assertTrue(tts.isShutdown());

		// The host's engine lacks the language's data: the data install starts from the app context.
		start();
		PreciousJNI.createSpeechEngine(Locale.UK);
		// Keeps the listener registered by createSpeechEngine, then swaps speechEngine for one
		// that reports LANG_MISSING_DATA, so the listener's init sees missing data and starts the
		// install.
		TextToSpeech.OnInitListener listener = shadowOf(PreciousJNI.speechEngine).getOnInitListener();
		PreciousJNI.speechEngine = new TextToSpeech(activity, null)
		{
			@Override
			public int isLanguageAvailable(Locale locale)
			{
				return TextToSpeech.LANG_MISSING_DATA;
			}
		};
		listener.onInit(TextToSpeech.SUCCESS);
		Intent install = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.getAction());
		// The install intent appears on the application's shadow and carries
		// FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
		// non-activity context.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Destroys the second activity as well.
		controller.pause().stop().destroy();
	}

	@Test
	public void gyroIntegratesRates()
	{
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE));
		sensors.addSensor(sensor);
		// Resetting before starting makes the integrated angles begin from zero.
		PreciousJNI.resetGyro();
		PreciousJNI.startGyro();
		// Two events 0.5 s apart with rates 2, 0 and -4: the first only sets the start time, and
		// the second adds rate times 0.5 s, giving 1, 0 and -2.
		for (long t : new long[] {1000000000L, 1500000000L})
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {2f, 0f, -4f}).setTimestamp(t).build());
		PreciousJNI.stopGyro();
		assertEquals("nativeSetGyro(1, 0, -2)", Engine.last("nativeSetGyro"));
	}

	@Test
	public void crashIsLoggedToTheEngineAndShown() throws InterruptedException
	{
		// Nothing catches the exception, so it goes to the uncaught exception handler on the
		// thread named worker; join waits at most five seconds.
		Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); }, "worker");
		crashing.start();
		crashing.join(5000);
		// Runs the main looper so the error dialog is shown before the checks.
		idle();
		// The handler logs separate bracketed entries: the thread line, the exception's toString,
		// and its stack frames.
		assertTrue(Engine.calls().contains("nativeLogError([ UncaughtExceptionHandler() on thread worker ])"));
		assertTrue(Engine.calls().contains("nativeLogError([ java.lang.IllegalStateException: boom ])"));
		// The thrown exception's frames, not the array's identity.
		assertTrue(Engine.calls().stream().anyMatch(call -> call.startsWith("nativeLogError([ [com.ixteza.precious.SystemActionsTest.lambda$")));
		// The dialog shown after the crash carries the unexpected_error string as its message.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("MyEye", shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.unexpected_error), shadowOf(dialog).getMessage());
	}

	@Test
	public void onlyErrorsAreLoggedToTheEngine()
	{
		// Info, warning and debug messages produce no nativeLogError call.
		PreciousLog.i("T", "info");
		PreciousLog.w("T", "warning");
		PreciousLog.Log("T", PreciousLog.LoggingLevel.DEBUG, "debug");
		assertNull(Engine.last("nativeLogError"));
		// An ERROR message with an extra argument logs each part in its own brackets, here
		// "failed" then 3.
		PreciousLog.Log("T", PreciousLog.LoggingLevel.ERROR, "failed", 3);
		assertEquals("nativeLogError([ failed ][ 3 ])", Engine.last("nativeLogError"));
	}
}
