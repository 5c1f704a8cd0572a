package com.ixteza.precioussocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Facebook.tryLogin in the started app, as the engine calls it: the sign-in itself cannot be made
 * here, so a needed login ends in nativeLogInCancelled(true).
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	@Before
	public void start()
	{
		AccessToken.setCurrentAccessToken(null);
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		Engine.clear();
	}

	@Test
	public void loginWithoutTokenReportsFailure()
	{
		Facebook.tryLogin(false, 0x02);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nativeLogInCancelled(true)", Engine.last("nativeLogInCancelled"));
		assertNull(Engine.last("nativeLoggedIn"));
	}

	@Test
	public void savedTokenIsReusedUnlessItHoldsAnUnaskedPermission()
	{
		// The tracker carries the saved token to Facebook; its permissions fit 0x02.
		AccessToken.setCurrentAccessToken(new AccessToken("saved-token", Arrays.asList("user_status", "public_profile", "publish_actions")));
		Facebook.tryLogin(false, 0x02);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nativeLoggedIn(saved-token)", Engine.last("nativeLoggedIn"));
		assertNull(Engine.last("nativeLogInCancelled"));

		// user_photos was granted but is not asked for by 0x02: a new login is needed.
		AccessToken.setCurrentAccessToken(new AccessToken("photos-token", Arrays.asList("user_status", "user_photos")));
		Engine.clear();
		Facebook.tryLogin(false, 0x02);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nativeLogInCancelled(true)", Engine.last("nativeLogInCancelled"));
		assertNull(Engine.last("nativeLoggedIn"));
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void postRunsItsShareOnTheUiThread() throws InterruptedException
	{
		Thread engine = new Thread(() -> Facebook.postToFacebook("m", "c", "im", "n", "d", "https://x.test/c", "https://x.test/l"));
		engine.start();
		engine.join(5000);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
