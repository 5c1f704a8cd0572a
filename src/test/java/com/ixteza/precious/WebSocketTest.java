/*
 * Checks that the app's WebSocket wrapper reports open, received data, close and error to the
 * engine, using a local java_websocket server that echoes each text message. Because the callbacks
 * come asynchronously, each expectation polls the engine's recorded calls instead of reading them
 * once.
 */
package com.ixteza.precious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The engine's WebSocket against a server on 127.0.0.1; its events arrive on the client's own thread. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketTest
{
	@Before
	public void start()
	{
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		// Clearing after setup means Engine.last sees only calls made by the test itself.
		Engine.clear();
	}

	/**
	 * Polls up to 200 times at 25 ms, about 5 seconds. It returns null when the call never
	 * arrives, so the caller's assertEquals fails with that null.
	 */
	private static String await(String name) throws InterruptedException
	{
		for (int i = 0; i < 200 && Engine.last(name) == null; i++)
			Thread.sleep(25);
		return Engine.last(name);
	}

	@Test
	public void openSendReceiveClose() throws Exception
	{
		// Port 0 lets the system choose a free port. Every text message is answered with "echo "
		// plus the message, so sending "hi" comes back as "echo hi".
		WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0))
		{
			@Override public void onOpen(org.java_websocket.WebSocket conn, ClientHandshake handshake) {}
			@Override public void onMessage(org.java_websocket.WebSocket conn, String message) { conn.send("echo " + message); }
			@Override public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) {}
			@Override public void onError(org.java_websocket.WebSocket conn, Exception ex) {}
		};
		server.start();
		try {
			// The chosen port is only known once the server has bound, so this waits until getPort
			// turns positive or about 5 seconds pass.
			for (int i = 0; i < 200 && server.getPort() <= 0; i++)
				Thread.sleep(25);
			String url = "ws://127.0.0.1:" + server.getPort() + "/";
			WebSocket socket = new WebSocket(url);
			assertEquals("nativeWebSocketDidOpen(" + url + ")", await("nativeWebSocketDidOpen"));
			socket.send("hi");
			assertEquals("nativeWebSocketDidRecieveData(" + url + ", echo hi)", await("nativeWebSocketDidRecieveData"));
			socket.close();
			assertEquals("nativeWebSocketDidClose(" + url + ")", await("nativeWebSocketDidClose"));
			// A normal close must not also produce an error event.
			assertNull(Engine.last("nativeWebSocketDidError"));
		}
		finally {
			// Stopping in finally, with a 1000 ms timeout, ends the server thread even when an
			// assertion above fails.
			server.stop(1000);
		}
	}

	@Test
	public void refusedConnectReportsErrorAndClose() throws Exception
	{
		int port;
		// The port is bound and then closed at once, so a connect to it is expected to be refused.
		try (ServerSocket closed = new ServerSocket(0)) { port = closed.getLocalPort(); }
		String url = "ws://127.0.0.1:" + port + "/";
		new WebSocket(url);
		assertEquals("nativeWebSocketDidError(" + url + ")", await("nativeWebSocketDidError"));
		assertEquals("nativeWebSocketDidClose(" + url + ")", await("nativeWebSocketDidClose"));
		// A refused connect gives an error followed by a close, but never an open.
		assertNull(Engine.last("nativeWebSocketDidOpen"));
	}
}
