package com.jallalio.myeye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Clip tools as the engine calls them; the host's extractor, muxer and frame retriever are set up here. */
@RunWith(RobolectricTestRunner.class)
public class ClipToolsTest
{
	private File dir;

	@Before
	public void start()
	{
		// The launcher is set up only for its cache directory, where every clip and image in these
		// tests is made.
		dir = Robolectric.buildActivity(MyEyeNativeActivity.class).setup().get().getCacheDir();
	}

	/** One pixel as raw bytes in the host's bitmap layout. */
	private static byte[] pixels(int color)
	{
		Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		one.eraseColor(color);
		// One ARGB_8888 pixel takes 4 bytes.
		ByteBuffer bytes = ByteBuffer.allocate(4);
		// copyPixelsToBuffer writes the bitmap's own byte order, so the expected bytes match the
		// host's layout without assuming one.
		one.copyPixelsToBuffer(bytes);
		return bytes.array();
	}

	@Test
	public void thumbnailIsTheCentredSquareScaled()
	{
		File clip = new File(dir, "clip.mp4");
		// 200 x 100: blue sides around a green centre square.
		Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		// Columns 50 to 149 are the centred 100 x 100 square: (200 - 100) / 2 = 50.
		for (int x = 50; x < 150; x++)
			for (int y = 0; y < 100; y++)
				frame.setPixel(x, y, Color.GREEN);
		// The frame exists only at time 40000, so a thumbnail asked at 99 finds none.
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 40000, frame);

		// Scaling only the centre square to 4 x 4 gives all green; any blue would mean the sides
		// were kept.
		byte[] pixels = PBDBuilder.generateThumbnail(clip, 4, 4, 40000);
		byte[] green = pixels(Color.GREEN);
		assertEquals(4 * 4 * 4, pixels.length);
		for (int i = 0; i < pixels.length; i += 4)
			assertArrayEquals(green, new byte[] { pixels[i], pixels[i + 1], pixels[i + 2], pixels[i + 3] });
		// No frame there.
		assertNull(PBDBuilder.generateThumbnail(clip, 4, 4, 99));
	}

	@Test
	public void savePixelsWritesAPng()
	{
		File png = new File(dir, "shot.png");
		byte[] rgba = new byte[8];
		System.arraycopy(pixels(Color.RED), 0, rgba, 0, 4);
		System.arraycopy(pixels(Color.BLUE), 0, rgba, 4, 4);
		PBDBuilder.savePixels(rgba, 2, 1, png);
		Bitmap read = BitmapFactory.decodeFile(png.getPath());
		assertEquals(Color.RED, read.getPixel(0, 0));
		assertEquals(Color.BLUE, read.getPixel(1, 0));

		File tooShort = new File(dir, "short.png");
		// A 2 x 1 image needs 8 bytes; with only 4, no file is written.
		PBDBuilder.savePixels(new byte[4], 2, 1, tooShort);
		assertFalse(tooShort.exists());
	}

	@Test
	public void failedConcatenationLeavesTheBuilderFree()
	{
		File a = new File(dir, "a.mp4");
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(a.getPath()), MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[] { 1, 2, 3 });
		// The output cannot be made: reported as a failure.
		assertFalse(PBDBuilder.concatenateFiles(1000000L, new File(dir, "none/out.mp4"), a, a));
		// The builder must not stay busy after a failed join.
		assertFalse(PBDBuilder.isBusy());
		// Files with a single track are joined: the muxer starts after the first file's one track.
		File out = new File(dir, "out.mp4");
		assertTrue(PBDBuilder.concatenateFiles(1000000L, out, a, a));
		// Two copies of a's 3-byte sample make 6 bytes.
		assertEquals(6, out.length());
		// A 300 KiB sample is read whole into a buffer of its track's max input size.
		File large = new File(dir, "large.mp4");
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
		// 300 * 1024 = 307200 bytes, exactly the sample's size.
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 300 * 1024);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(large.getPath()), format, new byte[300 * 1024]);
		assertTrue(PBDBuilder.concatenateFiles(1000000L, out, large));
		assertEquals(300 * 1024, out.length());
		// A track that declares no max input size keeps the 256 KiB buffer: its 300 KiB sample throws.
		File undeclared = new File(dir, "undeclared.mp4");
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(undeclared.getPath()), MediaFormat.createVideoFormat("video/avc", 1920, 1080), new byte[300 * 1024]);
		try {
			PBDBuilder.concatenateFiles(1000000L, out, undeclared);
			fail();
		} catch (RuntimeException expected) {
		}
		// Busy is cleared after a thrown error as well.
		assertFalse(PBDBuilder.isBusy());
	}

	@Test
	public void converterReordersChromaAndSizesBuffers()
	{
		// 4 x 2 NV21: luma, then V,U pairs.
		byte[] nv21 = { 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 20, 21 };
		byte[] planar = new byte[12], semi = new byte[12], semiFromPlanar = new byte[12];
		// 4 x 2 gives 8 luma bytes and 8 / 4 = 2 chroma pairs, here V,U = (10,11) and (20,21).
		PBDConverter.NV21toYUV420Planar(nv21, planar, 4, 2);
		PBDConverter.NV21toYUV420SemiPlanar(nv21, semi, 4, 2);
		PBDConverter.YUV420toYUV420SemiPlanar(planar, semiFromPlanar, 4, 2);
		// Planar puts all U, then all V; semi-planar puts U,V pairs.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 11, 21, 10, 20 }, planar);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 11, 10, 21, 20 }, semi);
		assertArrayEquals(semi, semiFromPlanar);

		// The Y stride is 100 rounded up to 16, which is 112, and 112 * 10 = 1120. The chroma
		// stride is 56 rounded up to 64, and 64 * 5 = 320 per plane. 1120 + 2 * 320 = 1760.
		assertEquals(1760, PBDConverter.getYV12BufferSize(100, 10));
		// 640 * 480 * 3 / 2 = 460800: full luma plus quarter-size U and V.
		assertEquals(460800, PBDConverter.getNV21BufferSize(640, 480));
		assertEquals(460800, PBDConverter.getYUV420BufferSize(640, 480));
	}
}
