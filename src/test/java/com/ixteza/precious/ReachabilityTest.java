/*
 * Checks PreciousJNI's network reachability answers against states set on Robolectric's shadow
 * ConnectivityManager. It also checks that probing a host port ends in a nativeSetHostStatus
 * engine call. The first test makes wifi the active network with mobile down, then removes the
 * active network while mobile is connected, and checks the overall, wifi and mobile answers each
 * time. The second test stops and restarts the activity, probes one listening and one freed local
 * port, and then removes the active network. Probe results arrive asynchronously, so awaitStatus
 * polls the recorded engine calls while running the main looper.
 */
package com.ixteza.precious;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ReachabilityTest
{
	/**
	 * Builds a shadow NetworkInfo of the given type whose detailed state and plain state both read
	 * CONNECTED or both read DISCONNECTED, with subtype 0 and marked available.
	 */
	private static NetworkInfo info(int type, boolean connected)
	{
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void networkStates()
	{
		// Creates, starts and resumes the activity before any reachability query is made.
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, true);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, false));
		// Wifi is registered by type and also made the active network, so the overall and wifi
		// answers are true while mobile, registered as disconnected, is false.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertTrue(PreciousJNI.NetworkReachability());
		assertTrue(PreciousJNI.NetworkReachabilityWifi());
		assertFalse(PreciousJNI.NetworkReachabilityMobile());

		// No active network and no wifi info at all; the mobile network is up but not active.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, true));
		// With the active network gone, the overall and wifi answers drop to false, while mobile
		// reads true from its own connected info even though it is not active.
		assertFalse(PreciousJNI.NetworkReachability());
		assertFalse(PreciousJNI.NetworkReachabilityWifi());
		assertTrue(PreciousJNI.NetworkReachabilityMobile());
	}

	/** Runs the posted checks until the engine hears a host status that starts so, bounded; returns it. */
	private static String awaitStatus(String start) throws InterruptedException
	{
		// Polls at most 100 rounds with 50 ms sleeps, about five seconds plus looper time, and
		// scans every recorded call each round; null means nothing matched in time, which the
		// callers' assertNotNull turns into a failure.
		for (int i = 0; i < 100; i++)
		{
			for (String call : Engine.calls())
				if (call.startsWith(start))
					return call;
			// Idling the main looper runs work posted there before the next scan.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void hostStatusReachesEngineAfterStopAndStart() throws Exception
	{
		ActivityController<MyEyeNativeActivity> app = Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		// The host stops and starts the app before the engine asks.
		app.pause().stop().restart().start().resume();
		try (ServerSocket open = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1")))
		{
			int closed;
			// Binding port 0 and closing at once yields a port number that was just free and now
			// has no listener, so a connect to it fails.
			try (ServerSocket gone = new ServerSocket(0)) { closed = gone.getLocalPort(); }
			int port = open.getLocalPort();
			// Clears earlier calls so only results from these probes can match.
			Engine.clear();
			PreciousJNI.NetworkReachabilityHost("127.0.0.1", port);
			PreciousJNI.NetworkReachabilityHost("127.0.0.1", closed);
			// The open port is matched by prefix only, leaving its third argument unchecked, while
			// the closed port must report false with 0.
			assertNotNull(awaitStatus("nativeSetHostStatus(" + port + ", true, "));
			assertNotNull(awaitStatus("nativeSetHostStatus(" + closed + ", false, 0)"));

			// With no network the open port is reported offline without a connect.
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			// The earlier call for this port carried true, so a match here can only come from a
			// later report.
			assertNotNull(awaitStatus("nativeSetHostStatus(" + port + ", false, 0)"));
		}
		finally
		{
			// Runs in finally so the activity is torn down even when an assertion fails.
			app.pause().stop().destroy();
		}
	}
}
