package com.jallalio.myeye;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records the lines that the native engine stand-in prints through System.out,
 * one "engine: name(arguments)" line a call.
 */
public final class Engine
{
	private static final ByteArrayOutputStream seen = new ByteArrayOutputStream();

	static
	{
		// System.out is teed: lines still reach the console and are also kept. Only output after
		// this class loads is kept, so tests call clear first.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream()
		{
			@Override
			public void write(int b)
			{
				out.write(b);
				// Locked because printing threads may write while calls reads.
				synchronized (seen) { seen.write(b); }
			}

			@Override
			public void write(byte[] b, int off, int len)
			{
				out.write(b, off, len);
				synchronized (seen) { seen.write(b, off, len); }
			}
		}, true));
	}

	private Engine() {}

	/** Forgets what was received so far. */
	public static void clear()
	{
		synchronized (seen) { seen.reset(); }
	}

	/** Every call received since the last clear, as "name(arguments)". */
	public static List<String> calls()
	{
		List<String> calls = new ArrayList<>();
		String text;
		synchronized (seen) { text = seen.toString(); }
		for (String line : text.split("\n"))
			if (line.startsWith("engine: "))
				calls.add(line.substring(8).trim());
		return calls;
	}

	/** The last call received to the named native method, or null. */
	public static String last(String name)
	{
		String found = null;
		for (String call : calls())
			if (call.startsWith(name + "("))
				found = call;
		return found;
	}
}
