package com.jallalio.myeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioRecord;

import com.ixteza.precious.PreciousCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Recording as the engine drives it: camera prepared, startRecording, preview frames, stopRecording.
 * The host's codecs put out the first bytes of each input (1000 a frame, 100 an audio frame), so a
 * file's size counts its samples; its microphone delivers 1024 samples every 23 ms. Segments are
 * half a second: 22 audio frames, 15 HQ frames.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest
{
	private ActivityController<MyEyeNativeActivity> controller;

	/**
	 * Copies as many input bytes as fit in the output buffer. The duplicate leaves the input's
	 * position untouched.
	 */
	private static void firstBytes(ByteBuffer in, ByteBuffer out)
	{
		ByteBuffer part = in.duplicate();
		part.limit(part.position() + Math.min(in.remaining(), out.remaining()));
		out.put(part);
	}

	@Before
	public void start()
	{
		// The input holds one 320×240 NV21 frame (320*240*3/2 = 115200 bytes); each output holds
		// 1000 bytes.
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(320 * 240 * 3 / 2, 1000, CaptureTest::firstBytes));
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2048, 100, CaptureTest::firstBytes));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking)
			{
				// Each read takes 23 ms; an interrupt ends it with 0 bytes.
				try { Thread.sleep(23); } catch (InterruptedException e) { return 0; }
				return size;
			}
		});
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		controller = Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		Engine.clear();
		PreciousCamera.open(0);
		PreciousCamera.prepForCapture(30, 240, 320, ImageFormat.NV21);
		assertTrue(PBDCapture.startRecording(0.5f));
	}

	private static boolean received(String prefix)
	{
		return Engine.calls().stream().anyMatch(call -> call.startsWith(prefix));
	}

	/** Feeds 15 fps preview frames, count of them after the engine got until, stops, and returns the uploads once the last one came. */
	private static List<String> record(int count, String until) throws InterruptedException
	{
		ShadowCamera camera = Shadows.shadowOf((Camera) ReflectionHelpers.getStaticField(PreciousCamera.class, "camera"));
		// One frame every 66 ms, about 15 fps. The first loop feeds at most 100 frames while it
		// waits for the engine to get until.
		for (int i = 0; i < 100 && until != null && !received(until); i++, Thread.sleep(66))
			camera.invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		for (int i = 0; i < count; i++, Thread.sleep(66))
			camera.invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		PBDCapture.stopRecording();
		// Waits at most 200 × 50 ms, 10 s, for the local copy.
		for (int i = 0; i < 200 && !received("nativeVideoSaveLocalCopy("); i++)
			Thread.sleep(50);
		List<String> uploads = new ArrayList<>();
		for (String call : Engine.calls())
			if (call.startsWith("nativeVideoUploadSegment("))
				uploads.add(call);
		System.out.println("engine received: " + uploads + ", " + Engine.last("nativeVideoSetProgress") + ", " + Engine.last("nativeVideoSaveLocalCopy"));
		return uploads;
	}

	/** The files of an upload call, with their sizes printed. */
	private static File[] files(String upload)
	{
		// An upload call's arguments are: segment index, HQ file, second file, duration, and
		// whether the segment is the last.
		String[] args = upload.split(", ");
		File[] files = { new File(args[1]), new File(args[2]) };
		for (File file : files)
			System.out.println("segment file " + file.getName() + ": " + file.length() + " bytes");
		return files;
	}

	@Test
	public void shortRecordingIsOneSegmentSavedLocally() throws Exception
	{
		List<String> uploads = record(5, null);
		assertEquals(1, uploads.size());
		String[] args = uploads.get(0).split(", ");
		assertTrue(args[0].equals("nativeVideoUploadSegment(0") && args[4].equals("true)"));
		for (File file : files(uploads.get(0)))
			assertTrue(file.getName().matches("\\d+_0_[hs]q\\.mp4") && file.length() > 1000);
		// The local copy is saved on the GL thread with the recording's whole duration.
		assertEquals("nativeVideoSaveLocalCopy(" + args[3].replace(")", "") + ")", Engine.last("nativeVideoSaveLocalCopy"));
		assertNotNull(Engine.last("nativeVideoSetProgress"));
		// The encoder loop's close can empty the pool and queue before the audio loop's last pass
		// takes a buffer: that pass reads into a new one.
		PBDEncoder encoder = ReflectionHelpers.getStaticField(PBDCapture.class, "encoder");
		// Waits up to 5 s for the encoder loop to close before the extra audio pass is run.
		for (int i = 0; i < 100 && !encoder.isClosed(); i++)
			Thread.sleep(50);
		encoder.frameThread.join();
		encoder.close(false);
		Thread pass = new Thread(new PBDAudioLoop(encoder));
		pass.start();
		pass.join();
		// The pass found the pool empty and still queued one buffer.
		assertEquals(1, encoder.audioQueue.size());

		// A notification extra arriving in a new intent is passed to the engine as its JSON text.
		controller.pause().newIntent(new Intent().putExtra("notify", "{\"alert\":\"hi\"}")).resume();
		assertEquals("nativeSendNotification({\"alert\":\"hi\"})", Engine.last("nativeSendNotification"));
		controller.pause().stop().destroy();
	}

	@Test
	public void segmentsRollOverPaddedToTheirFrames() throws Exception
	{
		// Feeds frames until segment 1 is uploaded, then 4 more, so at least three segments are
		// made.
		List<String> uploads = record(4, "nativeVideoUploadSegment(1,");
		assertTrue(uploads.size() >= 3);
		for (int i = 0; i < uploads.size(); i++)
		{
			String[] args = uploads.get(i).split(", ");
			boolean last = i == uploads.size() - 1;
			assertEquals("nativeVideoUploadSegment(" + i, args[0]);
			assertEquals(last + ")", args[4]);
			File[] files = files(uploads.get(i));
			if (!last)
			{
				// 22 audio frames, and HQ padded from ~8 frames to 15 of 1/30 s.
				assertEquals(22 * 100 + 15 * 1000, files[0].length());
				assertEquals(0.5f, Float.parseFloat(args[3]), 0.001f);
				// The second file is not padded: at least 22 audio frames and 7 video frames, 9200
				// bytes.
				assertTrue(files[1].length() >= 22 * 100 + 7 * 1000);
			}
		}
		controller.pause().stop().destroy();
	}

	@Test
	public void stopBeforeTheFirstFrameDeletesTheFiles() throws Exception
	{
		// startRecording has already made both files of the first segment.
		File[] started = new File(controller.get().getCacheDir(), "capture").listFiles();
		assertEquals(2, started.length);
		PBDCapture.stopRecording();
		for (int i = 0; i < 100 && started[0].exists(); i++)
			Thread.sleep(50);
		assertFalse(started[0].exists() || started[1].exists());
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, PBDEncoder.audioRecord.getRecordingState());
		// Neither the audio loop nor the encoder loop ran.
		assertNull(Engine.last("nativeVideoSetProgress"));
		assertNull(Engine.last("nativeVideoUploadSegment"));
		controller.pause().stop().destroy();
	}
}
