/*
 * Runs HttpConnection against a local HttpServer whose echo handler records each request's method,
 * X-Token header and body, and answers "got " plus the body. Every test goes through download,
 * which sets the id and header the engine would, starts the connection and then idles the main
 * looper until the engine records nativeDownloadComplete. The HTTPS test uses its own server with
 * a self-signed certificate and checks that HttpCustomHttpClient refuses it until
 * SelfSigned.trust(true) is in effect.
 */
package com.ixteza.precious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;
import com.jallalio.myeye.SelfSigned;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Downloads as the engine starts them, against servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest
{
	/**
	 * Filled on the server's threads, one entry per request, holding the method, the token and the
	 * body separated by spaces.
	 */
	private final List<String> asked = new ArrayList<>();
	private final HttpHandler echo = exchange -> {
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		asked.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " " + body);
		byte[] reply = ("got " + body).getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
		exchange.getResponseHeaders().add("X-Reply", "yes");
		// The reply length is sent as the content length, so a GET with an empty body gets the 4
		// bytes "got ".
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	};
	private HttpServer server;

	@Before
	public void start() throws IOException
	{
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		// Port 0 lets the system pick a free port; the tests read it back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", echo);
		server.start();
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	/** Starts the download as the engine does and waits (bounded) for its result. */
	private static String download(HttpConnection connection, String id) throws InterruptedException
	{
		Engine.clear();
		connection.setUniqueId(id);
		connection.setHeaderField("X-Token", "t");
		connection.startDownload();
		// At most 200 rounds of 25 ms, about 5 s; idling the main looper lets results posted there
		// reach the engine.
		for (int i = 0; i < 200 && Engine.last("nativeDownloadComplete") == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return Engine.last("nativeDownloadComplete");
	}

	@Test
	public void getAndPostReachEngine() throws Exception
	{
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		assertEquals("nativeDownloadComplete(g, text/plain, 200, got )", download(new HttpConnection(url), "g"));
		// The server's header map gives the name as X-reply, and the engine receives it in that
		// form.
		assertTrue(Engine.calls().contains("nativeDownloadAddResponseHeader(g, X-reply, yes)"));
		// The last progress call for the GET counts 4, the length of "got ".
		assertEquals("nativeUpdateProgress(g, 4, -1)", Engine.last("nativeUpdateProgress"));

		HttpConnection post = new HttpConnection(url);
		post.setConnectionMethod("POST");
		post.setBody("abc".getBytes("UTF-8"));
		assertEquals("nativeDownloadComplete(p, text/plain, 200, got abc)", download(post, "p"));
		// The POST reports 3 against a total of 3, the three bytes of abc.
		assertTrue(Engine.calls().contains("nativeUpdateProgress(p, 3, 3)"));

		File file = File.createTempFile("body", ".bin");
		Files.write(file.toPath(), "from file".getBytes("UTF-8"));
		post = new HttpConnection(url);
		post.setConnectionMethod("POST");
		post.setBodyFilename(file.getPath());
		assertEquals("nativeDownloadComplete(f, text/plain, 200, got from file)", download(post, "f"));
		file.delete();
		// Every request carried the token t, and the file's contents arrived as the third body.
		assertEquals("[GET t , POST t abc, POST t from file]", asked.toString());
	}

	@Test
	public void replyWithNoBodyReportsStatusAndHeaders() throws Exception
	{
		server.createContext("/store", exchange -> {
			exchange.getResponseHeaders().add("X-Stored", "id-31");
			// A length of -1 sends the 204 with no body at all.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		HttpConnection post = new HttpConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/store");
		post.setConnectionMethod("POST");
		post.setBody("abc".getBytes("UTF-8"));
		// With no content type the engine gets the placeholder unknwn, and the missing body
		// arrives as an empty string.
		assertEquals("nativeDownloadComplete(s, unknwn, 204, )", download(post, "s"));
		assertTrue(Engine.calls().contains("nativeDownloadAddResponseHeader(s, X-stored, id-31)"));
	}

	@Test
	public void unreachableUrlReportsFailure() throws Exception
	{
		int port;
		// Binding and then closing a socket gives a local port that most likely has nothing
		// listening on it.
		try (ServerSocket closed = new ServerSocket(0)) { port = closed.getLocalPort(); }
		// A refused connection is reported as status 0, with no type and no body.
		assertEquals("nativeDownloadComplete(u, unknwn, 0, )", download(new HttpConnection("http://127.0.0.1:" + port + "/"), "u"));
		// A URL that does not parse ends the task with no result and no exception of its own.
		assertNull(new HttpConnection("http://127.0.0.1:" + port + "/a b").doInBackground());
	}

	@Test
	public void httpsTrustsOnlyWhatTheDefaultTrustOrKeystoresHold() throws Exception
	{
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The server presents a self-signed certificate that the client's default stores do not
		// hold.
		secure.setHttpsConfigurator(new HttpsConfigurator(SelfSigned.serverContext()));
		secure.createContext("/", echo);
		secure.start();
		String url = "https://127.0.0.1:" + secure.getAddress().getPort() + "/";
		try {
			try {
				new HttpCustomHttpClient().execute(new HttpGet(url));
				fail("an unknown certificate was trusted");
			}
			catch (SSLException expected) {
			}
			SelfSigned.trust(true);
			HttpResponse response = new HttpCustomHttpClient().execute(new HttpGet(url));
			assertEquals(200, response.getStatusLine().getStatusCode());
			assertEquals("got ", EntityUtils.toString(response.getEntity()));
		}
		finally {
			// Restores the default so the setting does not carry into other tests, and stopping
			// the server frees its port.
			SelfSigned.trust(false);
			secure.stop(0);
		}
	}
}
