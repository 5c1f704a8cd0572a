/*
 * Tests Facebook.tryLogin, closeSession and postToFacebook in a started activity. Each test begins
 * with no current access token, then reads the login outcome from the engine's last nativeLoggedIn
 * or nativeLogInCancelled call, usually after idling the main looper. One test puts a throwing
 * Mockito LoginManager into Facebook's private static loginManager field by reflection. Another
 * mocks ShareApi statically, captures the content passed to share, and walks its private fields to
 * match each postToFacebook argument to where it lands.
 */
package com.ixteza.precioussocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.isNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareContent;
import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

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
		// The token is cleared first, so none set by an earlier test is in place when the activity
		// starts.
		AccessToken.setCurrentAccessToken(null);
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		Engine.clear();
	}

	@Test
	public void loginWithoutTokenReportsFailure()
	{
		Facebook.tryLogin(false, 0x02);
		// Idling runs the work tryLogin posts to the main looper before the outcome is checked.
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
		// Rejecting the saved token also clears it as the current token.
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void savedTokenLackingAnAskedPermissionLogsInAgain()
	{
		// 0x02 asks for user_status, which this token was not granted.
		AccessToken.setCurrentAccessToken(new AccessToken("profile-token", Arrays.asList("public_profile")));
		Facebook.tryLogin(false, 0x02);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nativeLogInCancelled(true)", Engine.last("nativeLogInCancelled"));
		assertNull(Engine.last("nativeLoggedIn"));
	}

	@Test
	public void loginThatThrowsReportsFailure() throws Exception
	{
		// The SDK throws at once for a read permission in a publish login, as 0x11 (user_likes, publish_actions) asks.
		LoginManager throwing = Mockito.mock(LoginManager.class);
		// The mock throws as soon as a publish login is started.
		Mockito.doThrow(new FacebookException("Cannot pass a read permission (user_likes) to a request for publish authorization"))
				.when(throwing).logInWithPublishPermissions(Mockito.any(), Mockito.any());
		Field manager = Facebook.class.getDeclaredField("loginManager");
		manager.setAccessible(true);
		// The field is static, so its owner is given as null.
		manager.set(null, throwing);
		Facebook.tryLogin(false, 0x11);
		// The failure is reported without idling the looper, so it reaches the engine before
		// tryLogin returns.
		assertEquals("nativeLogInCancelled(true)", Engine.last("nativeLogInCancelled"));
	}

	@Test
	public void logoutTellsTheEngine()
	{
		Facebook.closeSession();
		assertEquals("nativeLoggedOut()", Engine.last("nativeLoggedOut"));
	}

	/**
	 * Reads a private field declared on the object's own class. getDeclaredField does not look at
	 * superclasses and throws NoSuchFieldException for a field declared there.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void postSharesItsArgumentsOnTheUiThread() throws Exception
	{
		try (MockedStatic<ShareApi> shareApi = Mockito.mockStatic(ShareApi.class))
		{
			// postToFacebook is called from a thread other than the main one, as the engine does,
			// and join waits up to 5 seconds for it.
			Thread engine = new Thread(() -> Facebook.postToFacebook("m", "c", "im", "https://x.test/i.jpg", "d", "https://x.test/c", "https://x.test/l"));
			engine.start();
			engine.join(5000);
			// A pending main-looper task shows the share was posted there rather than run on the
			// calling thread.
			assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
			shadowOf(Looper.getMainLooper()).idle();

			ArgumentCaptor<ShareContent> shared = ArgumentCaptor.forClass(ShareContent.class);
			// share must have been called with the built content and a null callback.
			shareApi.verify(() -> ShareApi.share(shared.capture(), isNull()));
			assertEquals(Uri.parse("https://x.test/c"), field(shared.getValue(), "contentUrl"));
			// The content's action holds "clip" in its properties, and clip's properties map
			// og:title, og:description, og:url and og:image. Arguments one, five and seven land in
			// the first three. Argument four is the image URL, two its caption, three the message
			// in its parameters, and six the content URL.
			Object clip = ((Map<?, ?>) field(field(shared.getValue(), "action"), "properties")).get("clip");
			Map<?, ?> properties = (Map<?, ?>) field(clip, "properties");
			assertEquals(Arrays.asList("m", "d", "https://x.test/l"), Arrays.asList(properties.get("og:title"), properties.get("og:description"), properties.get("og:url")));
			Object photo = properties.get("og:image");
			assertEquals(Uri.parse("https://x.test/i.jpg"), field(photo, "imageUrl"));
			assertEquals("c", field(photo, "caption"));
			assertEquals("im", ((Bundle) field(photo, "parameters")).getString("message"));
		}
	}
}
