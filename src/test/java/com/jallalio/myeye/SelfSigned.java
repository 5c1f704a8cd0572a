package com.jallalio.myeye;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Test helper: a self-signed certificate for 127.0.0.1 that the JDK's keytool makes on first use,
 * and the JVM's default trust (what a null trust store means) pointed at it or back.
 */
public final class SelfSigned
{
	private static final String PASS = "secret";
	private static File store;

	private SelfSigned() {}

	/** A server-side TLS context holding the key. */
	public static synchronized SSLContext serverContext() throws Exception
	{
		if (store == null) {
			File file = File.createTempFile("selfsigned", ".p12");
			// keytool rejects a keystore file that exists but is empty, so only the unique name is
			// kept.
			file.delete();
			file.deleteOnExit();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "local",
					"-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
					"-storepass", PASS).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// exitValue is read only after waitFor succeeded; before that it would throw.
			if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0)
				throw new IllegalStateException("keytool failed");
			// Set only on success, so a failed run is retried on the next call.
			store = file;
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) { keys.load(in, PASS.toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASS.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** Makes the default trust hold only this certificate, or gives back the JDK's own. */
	public static void trust(boolean on)
	{
		// serverContext must have run first; store is null until then.
		String[][] properties = { { "javax.net.ssl.trustStore", store.getPath() }, { "javax.net.ssl.trustStorePassword", PASS },
				{ "javax.net.ssl.trustStoreType", "PKCS12" } };
		for (String[] property : properties)
			if (on)
				System.setProperty(property[0], property[1]);
			else
				System.clearProperty(property[0]);
	}
}
