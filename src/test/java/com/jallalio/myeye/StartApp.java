package com.jallalio.myeye;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

/**
 * The start (README): the host drives the launcher through its whole lifecycle; the native
 * engine stand-in prints each call it receives. Run only by name (mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		System.out.println("host: create, start, resume");
		// The host: lines interleave on System.out with the engine: lines, in call order.
		ActivityController<MyEyeNativeActivity> controller = Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		System.out.println("host: pause, stop");
		controller.pause().stop();
		// Null when stop started no service.
		Intent started = Shadows.shadowOf(controller.get()).getNextStartedService();
		System.out.println("host: service started at stop: " + (started == null ? null : started.getComponent().getClassName()));
		System.out.println("host: destroy");
		controller.destroy();
	}
}
