package com.ixteza.precioussocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;
import com.jallalio.myeye.SelfSigned;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * IMAP over implicit TLS as the engine drives it, against servers on 127.0.0.1. The host's TLS is the JDK's here, so
 * its default trust can be pointed at the test's certificate.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EmailTest
{
	@Before
	public void start()
	{
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		Engine.clear();
	}

	/** Waits (bounded) for the task's result to reach the engine through the main looper. */
	private static String await(String name) throws InterruptedException
	{
		// Up to 400 rounds of 25 ms, about 10 seconds. Idling in each round runs whatever the
		// background task has posted to the main thread.
		for (int i = 0; i < 400 && Engine.last(name) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return Engine.last(name);
	}

	@Test
	public void refusedConnectReportsFailure() throws Exception
	{
		int port;
		try (ServerSocket closed = new ServerSocket(0)) { port = closed.getLocalPort(); }
		// ImapConnect returns true straight away even with no listener on the port. The failure
		// reaches the engine later as false.
		assertTrue(Email.ImapConnect("127.0.0.1", port));
		assertEquals("nativeImapConnectResponse(false)", await("nativeImapConnectResponse"));
	}

	@Test
	public void commandsReachEngine() throws Exception
	{
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 picks a free port. The backlog is 1 and the socket is bound to the loopback
		// address only.
		final ServerSocket server = SelfSigned.serverContext().getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// accept gives up after 10 seconds, so the thread ends if the client never connects.
		server.setSoTimeout(10000);
		Thread imap = new Thread(() -> {
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
				Writer out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
				out.write("* OK IMAP4rev1 ready\r\n");
				out.flush();
				// Each line is taken as "tag verb ...", and the reply is "tag OK verb done". For
				// SELECT that reply is preceded by "* 2 EXISTS", so "A2 SELECT INBOX" gets two
				// lines.
				for (String line; (line = in.readLine()) != null; ) {
					heard.add(line);
					String[] words = line.split(" ");
					out.write((words[1].equals("SELECT") ? "* 2 EXISTS\r\n" : "") + words[0] + " OK " + words[1] + " done\r\n");
					out.flush();
				}
			}
			catch (IOException ignored) {
			}
		});
		// As a daemon, the server thread cannot keep the JVM alive once the test ends.
		imap.setDaemon(true);
		imap.start();
		SelfSigned.trust(true);
		try {
			Email.ImapConnect("127.0.0.1", server.getLocalPort());
			assertEquals("nativeImapConnectResponse(true)", await("nativeImapConnectResponse"));
			// A user name holding CRLF and a second tagged command is refused. The server's log
			// afterwards holds only LOGIN, SELECT and LOGOUT.
			assertFalse(Email.ImapLogin("ann\r\nA9 DELETE INBOX", "pw"));
			// Login uses the tag AAA1. The password's quote is sent escaped as \" inside a quoted
			// string, as the log check below shows.
			assertTrue(Email.ImapLogin("ann", "p\"w"));
			// A reply ends in CRLF, which cuts the printed call short.
			assertEquals("nativeImapResponse(AAA1, AAA1 OK LOGIN done", await("nativeImapResponse"));
			Engine.clear();
			Email.ImapSendCommand("A2", "A2 SELECT INBOX");
			// For SELECT the first line back is the untagged EXISTS line, so the printed call ends
			// there.
			assertEquals("nativeImapResponse(A2, * 2 EXISTS", await("nativeImapResponse"));
			assertTrue(Email.ImapLogout());
			// The LOGOUT tag is chosen by Email, so only the end of that third line is checked.
			assertEquals("[AAA1 LOGIN \"ann\" \"p\\\"w\", A2 SELECT INBOX]", heard.subList(0, 2).toString());
			assertTrue(heard.get(2).endsWith(" LOGOUT"));
			// With no connection a command gets a null reply.
			Engine.clear();
			Email.ImapSendCommand("A3", "A3 NOOP");
			assertEquals("nativeImapResponse(A3, null)", await("nativeImapResponse"));
		}
		finally {
			SelfSigned.trust(false);
			server.close();
		}
	}

	/** A server on 127.0.0.1 that notes each command as it arrives and answers it 300 ms later, one after another. */
	private static ServerSocket slowServer(final List<String> heard) throws Exception
	{
		// The backlog is 2, and the loop accepts again after each client until the socket is
		// closed. This serves both the rejected localhost connection and the later one to
		// 127.0.0.1.
		final ServerSocket server = SelfSigned.serverContext().getServerSocketFactory().createServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		Thread imap = new Thread(() -> {
			while (!server.isClosed())
				try (Socket client = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
					Writer out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
					out.write("* OK IMAP4rev1 ready\r\n");
					out.flush();
					// The reader thread logs each line as it arrives and queues it. The loop below
					// takes queued lines one at a time. At end of stream an empty string is
					// queued, and because its first word is empty the loop ends.
					BlockingQueue<String> commands = new LinkedBlockingQueue<>();
					Thread reader = new Thread(() -> {
						try {
							for (String line; (line = in.readLine()) != null; commands.add(line))
								heard.add(line);
						}
						catch (IOException ignored) {
						}
						commands.add("");
					});
					reader.setDaemon(true);
					reader.start();
					// If a client sent A4 before A3 was answered, the log would show "A4 CHECK"
					// ahead of "A3 answered".
					for (String tag; !(tag = commands.take().split(" ")[0]).isEmpty(); ) {
						Thread.sleep(300);
						heard.add(tag + " answered");
						out.write(tag + " OK done\r\n");
						out.flush();
					}
				}
				catch (IOException | InterruptedException ignored) {
				}
		});
		imap.setDaemon(true);
		imap.start();
		return server;
	}

	private static List<String> responses()
	{
		List<String> responses = new ArrayList<>();
		for (String call : Engine.calls())
			if (call.startsWith("nativeImapResponse("))
				responses.add(call);
		return responses;
	}

	@Test
	public void hostIsCheckedAndCommandsTakeTurns() throws Exception
	{
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		ServerSocket server = slowServer(heard);
		SelfSigned.trust(true);
		try {
			// The certificate is trusted but names 127.0.0.1, not localhost.
			Email.ImapConnect("localhost", server.getLocalPort());
			assertEquals("nativeImapConnectResponse(false)", await("nativeImapConnectResponse"));
			Engine.clear();
			Email.ImapConnect("127.0.0.1", server.getLocalPort());
			assertEquals("nativeImapConnectResponse(true)", await("nativeImapConnectResponse"));
			Email.ImapSendCommand("A3", "A3 NOOP");
			Email.ImapSendCommand("A4", "A4 CHECK");
			// Waits up to about 10 seconds for both replies to reach the engine.
			for (int i = 0; i < 400 && responses().size() < 2; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			// This order shows that CHECK was written only after the NOOP reply had arrived.
			assertEquals("[A3 NOOP, A3 answered, A4 CHECK, A4 answered]", heard.toString());
			assertEquals("[nativeImapResponse(A3, A3 OK done, nativeImapResponse(A4, A4 OK done]", responses().toString());
			assertTrue(Email.ImapLogout());
		}
		finally {
			SelfSigned.trust(false);
			server.close();
		}
	}
}
