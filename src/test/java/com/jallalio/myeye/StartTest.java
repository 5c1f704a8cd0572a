package com.jallalio.myeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
		ActivityController<MyEyeNativeActivity> controller = Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		assertEquals("nativeSetAppName(MyEye)", Engine.last("nativeSetAppName"));
		assertNotNull(Engine.last("nativeSetDevice"));
		assertTrue(Engine.last("nativeSetLocaleAndCountry").startsWith("nativeSetLocaleAndCountry(en, "));
		assertNotNull(Engine.last("nativeOnResume"));

		controller.pause().stop();
		Intent started = Shadows.shadowOf(controller.get()).getNextStartedService();
		assertEquals(MyEyeUploadIntentService.class.getName(), started.getComponent().getClassName());
		controller.destroy();
	}

	@Test
	public void deepLinkPayloadIsReadOnce()
	{
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myeye://video?id=42"));
		ActivityController<MyEyeNativeActivity> controller = Robolectric.buildActivity(MyEyeNativeActivity.class, link).setup();
		MyEyeNativeActivity activity = controller.get();
		assertTrue(activity.getIntentString(link).contains("\"video_id\":\"42\""));
		assertEquals(null, activity.getIntentString(new Intent(Intent.ACTION_VIEW, Uri.parse("x?a=1&b=2"))));
		// onResume replaced the intent, so the payload is not handled a second time.
		assertEquals(null, activity.getIntentString(activity.getIntent()));

		Intent tapped = new Intent().putExtra("notify", "{\"alert\":\"hi\"}");
		controller.newIntent(tapped);
		assertEquals("{\"alert\":\"hi\"}", activity.getIntentString(activity.getIntent()));
		controller.pause().stop().destroy();
	}
}
