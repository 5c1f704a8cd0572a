package com.ixteza.precious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallalio.myeye.MyEyeNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest
{
	@Test
	public void encryptDecryptAndHash()
	{
		// The app is started before any PreciousJNI call, as in every other test here.
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		// The bodies hand the second argument to Crypto as the secret and work on the first.
		String sealed = PreciousJNI.JavaEncrypt("meet at noon", "k3y");
		// Sealed text is lowercase hex in whole groups of 32 digits, so whole 16-byte blocks;
		// empty output fails the match.
		assertTrue(sealed.matches("([0-9a-f]{32})+"));
		assertEquals("meet at noon", PreciousJNI.JavaDecrypt(sealed, "k3y"));
		assertNotEquals("meet at noon", PreciousJNI.JavaDecrypt(sealed, "other"));
		// A failed decryption gives no text rather than an error message as the plain text.
		assertNull(PreciousJNI.JavaDecrypt(sealed, "other"));

		// SHA-256 of "abc" as 64 lowercase hex digits.
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", PreciousJNI.JavaSHA256("abc"));
	}
}
