/*
 * Checks PreciousJNI's helpers and HttpURL's URL encoding. The first test covers byte conversion,
 * text drawn to a pixel buffer, link extraction, emoji removal and UUIDs. The second covers device
 * and app details, storage paths and a nested external file write. Each test sets up the activity
 * first.
 */
package com.ixteza.precious;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.jallalio.myeye.MyEyeNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest
{
	@Before
	public void start()
	{
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
	}

	private static String url(String text)
	{
		return PreciousJNI.StringFromBytes(PreciousJNI.GetStringAsURL(PreciousJNI.StringToBytes(text)));
	}

	@Test
	public void textAndUrlUtilities()
	{
		byte[] bytes = PreciousJNI.StringToBytes("h\u00e9 \u20ac");
		// In UTF-8, "h" takes 1 byte, é takes 2, the space 1 and € 3, which makes 7.
		assertEquals(7, bytes.length);
		assertEquals("h\u00e9 \u20ac", PreciousJNI.StringFromBytes(bytes));
		// The drawn text comes back as 64 by 16 pixels at 4 bytes each, which is 4096 bytes.
		assertEquals(64 * 16 * 4, PreciousJNI.DrawTextToBytes(PreciousJNI.StringToBytes("Hi"), 64, 16).length);

		assertEquals("http://www.example.com/", url("www.example.com"));
		assertEquals("http://www.example.com/", url("\u2600www.example.com\uD83D\uDE00"));
		assertEquals("", url("no link here"));
		assertEquals("http://tickets.example.net/", url("see tickets.example.net today"));
		// The emoji and the heart are removed, and the space between them stays: "a😀 ❤b" becomes
		// "a b".
		assertEquals("a b", PreciousJNI.removeEmojiAndSymbolFromString("a\uD83D\uDE00 \u2764b"));

		// A space becomes "+", while "/", ":" and é's two UTF-8 bytes are percent-encoded;
		// decoding reverses each step.
		assertEquals("a+b%2Fc%3A%C3%A9", HttpURL.EncodeURL("a b/c:\u00e9"));
		assertEquals("a b/c:\u00e9", HttpURL.DecodeURL("a+b%2Fc%3A%C3%A9"));

		String uuid = PreciousJNI.GenerateUUID();
		// Expects a lowercase 8-4-4-4-12 hex UUID, and a second call must differ from it.
		assertTrue(uuid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertNotEquals(uuid, PreciousJNI.GenerateUUID());
	}

	@Test
	public void deviceAndStorage() throws Exception
	{
		// Registers an external storage directory under the cache directory, so the storage calls
		// and the file write have a location to use.
		ShadowEnvironment.addExternalDir(new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard").getPath());
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", PreciousJNI.GetAppId());
		assertEquals("myeye", PreciousJNI.GetAppName());
		assertEquals(Build.MODEL, PreciousJNI.GetModelName());
		assertEquals(Build.VERSION.RELEASE, PreciousJNI.SoftwareCheck());
		assertEquals(Build.VERSION.SDK_INT, PreciousJNI.HardwareCheck());
		// The default qualifiers do not count as a tablet, while the "large" screen size does.
		assertFalse(PreciousJNI.isTablet(RuntimeEnvironment.getApplication()));
		RuntimeEnvironment.setQualifiers("large");
		assertTrue(PreciousJNI.isTablet(RuntimeEnvironment.getApplication()));

		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), PreciousJNI.GetExternalStorageDirectory());
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), PreciousJNI.GetInternalStorageDirectory());
		assertTrue(PreciousJNI.GetObbStorageDirectory().length() > 0);

		// The folders of the sub path are made first.
		PreciousJNI.WriteExternalFile("logs/day/run.bin", new byte[] {1, 2, 3});
		// The file lands under external storage at the given sub path with the bytes unchanged.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "logs/day/run.bin").toPath()));
	}
}
