package com.jallalio.myeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherReachesResumedWithTheEngineTold()
	{
		Engine.clear();
		// setup runs create, start and resume, so the app name, device, locale and resume calls
		// must all be captured by the time it returns.
		ActivityController<MyEyeNativeActivity> controller = Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		assertEquals("nativeSetAppName(MyEye)", Engine.last("nativeSetAppName"));
		assertNotNull(Engine.last("nativeSetDevice"));
		assertTrue(Engine.last("nativeSetLocaleAndCountry").startsWith("nativeSetLocaleAndCountry(en, "));
		assertNotNull(Engine.last("nativeOnResume"));

		// Stopping the activity starts the upload service; getNextStartedService only reads it
		// from the shadow's queue, so the test runs it itself below.
		controller.pause().stop();
		Intent started = Shadows.shadowOf(controller.get()).getNextStartedService();
		assertEquals(MyEyeUploadIntentService.class.getName(), started.getComponent().getClassName());
		// The upload service asks the engine first; the stand-in answers that it cannot upload.
		Robolectric.buildIntentService(MyEyeUploadIntentService.class, started).create().handleIntent();
		assertEquals("nativeCanBackgroundUpload()", Engine.last("nativeCanBackgroundUpload"));
		assertEquals(null, Engine.last("nativeBackgroundUpload"));
		controller.destroy();
	}

	@Test
	public void deepLinkAndTappedNotificationReachTheEngineOnce()
	{
		Engine.clear();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myeye://video?id=42"));
		ActivityController<MyEyeNativeActivity> controller = Robolectric.buildActivity(MyEyeNativeActivity.class, link).setup();
		// The link's single id=42 query pair reaches the engine as a video_id field in the
		// notification payload.
		assertTrue(Engine.last("nativeSendNotification").contains("\"video_id\":\"42\""));
		// A browser's link resolves to the app.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("myeye://watch?clip=harbour-88")).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(MyEyeNativeActivity.class.getName(), controller.get().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		// Only a URI with one "=" gives a payload.
		assertEquals(null, controller.get().getIntentString(new Intent(Intent.ACTION_VIEW, Uri.parse("x?a=1&b=2"))));

		// onResume cleared the intent, so the next resume hands nothing on.
		Engine.clear();
		controller.pause().resume();
		assertEquals(null, Engine.last("nativeSendNotification"));

		controller.pause();
		// A new intent given while paused replaces the cleared one, so the next resume forwards
		// its notify extra unchanged.
		controller.newIntent(new Intent().putExtra("notify", "{\"alert\":\"hi\"}"));
		controller.resume();
		assertEquals("nativeSendNotification({\"alert\":\"hi\"})", Engine.last("nativeSendNotification"));
		controller.pause().stop().destroy();
	}
}
