/*
 * Tests the Instagram, LinkedIn and Twitter connect flows and Instagram's feed paging in a started
 * activity. AsyncTask's executor is swapped so each background part is added to a list instead of
 * run. runNext runs the oldest queued part and idles the main looper so its result reaches the
 * engine. Saved tokens are written straight into each provider's shared preferences as
 * "token,secret". The paging test serves feed JSON from a local HttpServer whose next_url points
 * back at itself.
 */
package com.ixteza.precioussocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousWebBrowser;
import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Instagram, LinkedIn and Twitter logins in the started app. Background parts of the tasks are
 * queued and only run by hand, so nothing goes to the providers' hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest
{
	/**
	 * Queued background work in the order it was submitted. Its size shows how many tasks a call
	 * started.
	 */
	private final List<Runnable> background = new ArrayList<>();
	private MyEyeNativeActivity app;

	@Before
	public void start()
	{
		app = Robolectric.buildActivity(MyEyeNativeActivity.class).setup().get();
		// The executor hands each Runnable to the list, so nothing runs until runNext takes it.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Engine.clear();
	}

	private void runNext()
	{
		// The first task is removed before it runs, so repeated calls work through the queue in
		// order. Calling this on an empty list throws.
		background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void saveToken(String provider, String token)
	{
		// Each provider has its own preferences file under the key TOKEN. The value is split at
		// the comma, so "itok," gives the token itok and an empty secret.
		app.getSharedPreferences("com.ixteza.precioussocial." + provider + ".TOKEN_STORE_KEY", 0).edit().putString("TOKEN", token).commit();
	}

	@Test
	public void silentConnectUsesOnlyASavedToken()
	{
		Instagram.connect(PreciousJNI.StringToBytes("key"), PreciousJNI.StringToBytes("secret"), true);
		// A silent connect with nothing saved replies at once with null values and queues no work.
		// Instagram's reply has three arguments and the others have two.
		assertEquals("nativeLoggedIn(null, null, null)", Engine.last("nativeLoggedIn"));
		Engine.clear();
		LinkedIn.connect("key", "secret", true);
		assertEquals("nativeLoggedIn(null, null)", Engine.last("nativeLoggedIn"));
		Engine.clear();
		Twitter.connect("key", "secret", true);
		assertEquals("nativeLoggedIn(null, null)", Engine.last("nativeLoggedIn"));
		assertTrue(background.isEmpty());

		saveToken("Instagram", "itok,");
		saveToken("LinkedIn", "ltok,lsec");
		saveToken("Twitter", "ttok,tsec");
		Engine.clear();
		Instagram.connect(PreciousJNI.StringToBytes("key"), PreciousJNI.StringToBytes("secret"), true);
		LinkedIn.connect("key", "secret", true);
		Twitter.connect("key", "secret", true);
		// Each waits for its validation (not run: it asks the provider).
		assertNull(Engine.last("nativeLoggedIn"));
		assertEquals(3, background.size());
		// The saved token is parsed from preferences before any validation runs.
		assertEquals("itok", Instagram.token.getToken());
		assertEquals("tsec", Twitter.accessToken.getSecret());
	}

	@Test
	public void emptyTokenSavedAfterAFailedExchangeIsValidated()
	{
		// "," splits into an empty token and an empty secret. These are still queued for
		// validation rather than treated as absent.
		for (String provider : new String[] {"Instagram", "LinkedIn", "Twitter"})
			saveToken(provider, ",");
		Instagram.connect(PreciousJNI.StringToBytes("key"), PreciousJNI.StringToBytes("secret"), true);
		LinkedIn.connect("key", "secret", true);
		Twitter.connect("key", "secret", true);
		assertEquals(3, background.size());
		assertEquals("", Instagram.token.getToken());
		assertEquals("", Twitter.accessToken.getSecret());
	}

	@Test
	public void authorisationPageAndCallbacksGoThroughSocialWebClient() throws Exception
	{
		// Opening the browser first creates the WebView that the authorisation page loads into.
		// Its private static field webView is read below.
		PreciousWebBrowser.openWebUrl("about:blank", false, 1f);
		shadowOf(Looper.getMainLooper()).idle();
		Instagram.connect(PreciousJNI.StringToBytes("key"), PreciousJNI.StringToBytes("secret"), false);
		// Running the queued part loads the authorise URL with the key as client_id and the
		// redirect URI URL-encoded.
		runNext();
		Field field = PreciousWebBrowser.class.getDeclaredField("webView");
		field.setAccessible(true);
		WebView web = (WebView) field.get(null);
		assertEquals("https://api.instagram.com/oauth/authorize/?client_id=key&redirect_uri=callback%3A%2F%2Finstagram%2Foauth&response_type=code",
				shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Instagram's callback with a code closes the web view and marks the authenticate button
		// as pressed. The scheme match ignores case, as the upper-case CALLBACK shows. A LinkedIn
		// oauth_problem is intercepted too, but an https page returns false and loads normally.
		assertTrue(client.shouldOverrideUrlLoading(web, "callback://instagram/oauth?code=abc"));
		assertEquals("nativeWebClosed()", Engine.last("nativeWebClosed"));
		assertTrue(PreciousWebBrowser.hasPressedAuthenticateButton());
		assertTrue(client.shouldOverrideUrlLoading(web, "CALLBACK://twitter/oauth?oauth_token=t&oauth_verifier=v"));
		assertTrue(client.shouldOverrideUrlLoading(web, "callback://linkedin/oauth?oauth_problem=user_refused"));
		assertFalse(client.shouldOverrideUrlLoading(web, "https://api.instagram.com/accounts/login/"));
		// The Instagram and Twitter token exchanges wait (not run: they ask the provider); the refusal starts none.
		assertEquals(2, background.size());
	}

	@Test
	public void feedPagesAndKeepsEntriesWithoutCaption() throws Exception
	{
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
		final List<String> asked = new ArrayList<>();
		// Each request's query is recorded, and every request gets the same page: code 200, a
		// next_url for page 2, and two entries, the second with a null caption.
		server.createContext("/feed", exchange -> {
			asked.add(exchange.getRequestURI().getQuery());
			String entry = "{\"user\":{\"username\":\"ann\",\"profile_picture\":\"p\"},\"images\":{\"standard_resolution\":{\"url\":\"u\"}},\"caption\":";
			byte[] page = ("{\"meta\":{\"code\":200},\"pagination\":{\"next_url\":\"" + base + "?page=2\"},\"data\":["
					+ entry + "{\"text\":\"sea\"}}," + entry + "null}]}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		try {
			saveToken("Instagram", "itok,");
			Instagram.connect(PreciousJNI.StringToBytes("key"), PreciousJNI.StringToBytes("secret"), true);
			// The validation queued by connect is dropped, so the next runNext runs the feed
			// request.
			background.clear();

			Instagram.GetFeedFromUrl(PreciousJNI.StringToBytes(base), 5);
			runNext();
			// count and the saved access token are added to the request's query.
			assertEquals("count=5&access_token=itok", asked.get(0));
			assertEquals(2, Engine.last("nativeAddPhotos").split("FeedData@").length - 1);
			// Five were asked for and two came back, so the remaining 3 are requested from
			// next_url.
			assertEquals("nativeRequestMore(" + base + "?page=2, 3)", Engine.last("nativeRequestMore"));

			Engine.clear();
			Instagram.GetFeedFromUrl(PreciousJNI.StringToBytes(base), 1);
			runNext();
			assertEquals(1, Engine.last("nativeAddPhotos").split("FeedData@").length - 1);
			// Only one of the page's two entries is kept when one was asked for, and no further
			// page is requested.
			assertNull(Engine.last("nativeRequestMore"));
		}
		finally {
			// stop(0) shuts the server down without waiting for open exchanges.
			server.stop(0);
		}
	}
}
