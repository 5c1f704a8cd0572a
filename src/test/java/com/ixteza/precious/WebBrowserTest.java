/*
 * Drives PreciousWebBrowser's static web overlay the way the engine does and checks the WebView
 * through Robolectric shadows. Opening and rect calls take effect on the main thread, so idle()
 * runs before the view's parent and margins are read. Those margins are derived from the content
 * view's size. Back presses go through the activity's onKeyDown and reach the engine only while
 * the page is open. Pages are also closed by popping the fragment back stack, and after the
 * activity is recreated a back stack entry remains to pop even though the browser reports closed.
 */
package com.ixteza.precious;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The web overlay as the engine drives it: page, rect, buttons, expand, back key, close; the page's client. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest
{
	private MyEyeNativeActivity activity;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(MyEyeNativeActivity.class).setup().get();
		Engine.clear();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean back()
	{
		// Sends a back key down event straight to onKeyDown; the return value tells whether the
		// activity consumed it.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void engineDrivesPage()
	{
		PreciousWebBrowser.openWebUrl("http://127.0.0.1/page", false, 2f);
		PreciousWebBrowser.openViewRect(10, 20, 200, 300);
		idle();
		WebView web = PreciousWebBrowser.webView;
		assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
		assertTrue(PreciousWebBrowser.getIsOpen());
		assertSame(activity.getLayout(), web.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
		int width = activity.findViewById(android.R.id.content).getWidth();
		// The last two arguments are a size: the right margin is the content width minus 10 + 200,
		// that is width - 210.
		assertArrayEquals(new int[] {10, 20, width - 210}, new int[] {params.leftMargin, params.topMargin, params.rightMargin});

		// UpdateRect takes a size, as openViewRect does.
		PreciousWebBrowser.UpdateRect(30, 40, 250, 350);
		idle();
		int height = activity.findViewById(android.R.id.content).getHeight();
		// The same holds for UpdateRect: the right margin is width - (30 + 250) and the bottom
		// margin is height - (40 + 350).
		assertArrayEquals(new int[] {30, 40, width - 280, height - 390}, new int[] {params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin});

		PreciousJNI.SetOrientations("PORTRAIT");
		// Expanding zeroes the margins and allows every sensor orientation; contracting brings
		// back the 30 margin and turns the portrait set before into sensor portrait.
		PreciousWebBrowser.expandView();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
		assertArrayEquals(new int[] {0, 0, 0}, new int[] {params.leftMargin, params.topMargin, params.rightMargin});
		PreciousWebBrowser.contractView();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(30, params.leftMargin);

		// The last argument, 7, comes back in nativeWebButtonCallback when the button is clicked.
		PreciousWebBrowser.addButton("data/images/VideoMap/ME(2DMap)World.png", 50, 60, 1f, 0, 7);
		idle();
		View button = PreciousWebBrowser.buttons.get(0);
		assertSame(activity.getLayout(), button.getParent());
		button.performClick();
		assertEquals("nativeWebButtonCallback(7)", Engine.last("nativeWebButtonCallback"));

		// Forward goes to the next page of the history.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/page");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/next");
		web.goBack();
		// After going back one page, navPageForward leads to exactly one goForward call on the
		// WebView.
		PreciousWebBrowser.navPageForward();
		idle();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		// The back key closes the page through the engine while it shows, and no more once it is closed.
		assertTrue(back());
		assertEquals("nativeWebClosed()", Engine.last("nativeWebClosed"));
		PreciousWebBrowser.closeWeb();
		idle();
		// closeWeb hides the web view and its buttons rather than removing them.
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals(View.INVISIBLE, button.getVisibility());
		Engine.clear();
		// Once the page is closed, a back press sends no nativeWebClosed.
		back();
		assertNull(Engine.last("nativeWebClosed"));
	}

	@Test
	public void pageOpenedAfterACloseTakesItsRect()
	{
		PreciousWebBrowser.openWebUrl("http://127.0.0.1/one", false, 1f);
		idle();
		PreciousWebBrowser.UpdateRect(15, 25, 150, 250);
		idle();
		PreciousWebBrowser.expandView();
		// Closed while expanded; the next page is placed at the same rect.
		activity.getFragmentManager().popBackStackImmediate();
		PreciousWebBrowser.openWebUrl("http://127.0.0.1/two", false, 1f);
		idle();
		PreciousWebBrowser.UpdateRect(15, 25, 150, 250);
		idle();
		WebView web = PreciousWebBrowser.webView;
		// The second page is placed in the activity layout at 15,25 after the first was popped
		// while expanded.
		assertSame(activity.getLayout(), web.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertArrayEquals(new int[] {15, 25}, new int[] {params.leftMargin, params.topMargin});
		// Pops the second page's fragment so no page remains.
		activity.getFragmentManager().popBackStackImmediate();
	}

	@Test
	public void pageFragmentIsRecreatedFromSavedState()
	{
		ActivityController<MyEyeNativeActivity> controller = Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		PreciousWebBrowser.openWebUrl("http://127.0.0.1/page", false, 1f);
		idle();
		controller.recreate();
		// After recreation the browser reports closed, yet the restored back stack still holds an
		// entry to pop.
		assertFalse(PreciousWebBrowser.getIsOpen());
		assertTrue(controller.get().getFragmentManager().popBackStackImmediate());
	}

	@Test
	public void clientSendsMailtoAndAsksOnSslError()
	{
		PreciousWebBrowser.setIgnoreSSLErrors(true);
		PreciousWebBrowser.openWebHtml("<p>hi</p>", 1f);
		idle();
		// Ignoring is switched back off before the error below, and the client then asks through a
		// dialog.
		PreciousWebBrowser.setIgnoreSSLErrors(false);
		WebView web = PreciousWebBrowser.webView;
		assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A mailto URL is consumed: the client starts ACTION_SEND with the address, subject and
		// body taken from the URL, and returns true.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@b.io?subject=Hi&body=Yo"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"a@b.io"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Yo", mail.getStringExtra(Intent.EXTRA_TEXT));
		// Other URLs are loaded in the same WebView.
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next");
		assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());

		boolean[] proceeded = {false};
		// The handler only records proceed(), so the test can see what the dialog's positive
		// button does.
		client.onReceivedSslError(web, new SslErrorHandler()
		{
			@Override
			public void proceed()
			{
				proceeded[0] = true;
			}
		}, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://127.0.0.1/"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(R.string.notification_error_ssl_cert_invalid), shadowOf(dialog).getMessage());
		// Pressing the positive button makes the handler proceed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(proceeded[0]);
	}
}
