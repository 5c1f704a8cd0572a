/*
 * Checks PreciousCamera, a static camera wrapper, against Robolectric's shadow camera, and checks
 * the photo path through the host camera app. Each test starts from a released camera with camera
 * 0 configured, and the @After releases it again, because PreciousCamera keeps its open camera in
 * a static field that would otherwise carry over between tests. Tests reach that field by
 * reflection to inspect the parameters the wrapper set and to drive the shadow's preview and focus
 * callbacks.
 */
package com.ixteza.precious;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The camera as the engine drives it, over the host's camera 0 (a back camera with zoom, torch, focus modes and exposure lock). */
@RunWith(RobolectricTestRunner.class)
public class CameraTest
{
	private MyEyeNativeActivity app;

	@Before
	public void start()
	{
		// Drops any camera still held in PreciousCamera's static state before the host's cameras
		// are set up.
		PreciousCamera.release();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Every open of camera 0 shares these settings.
		Camera.Parameters host = Camera.open(0).getParameters();
		host.set("zoom-supported", "true");
		host.set("max-zoom", "60");
		host.set("flash-mode", "off");
		host.set("flash-mode-values", "off,torch");
		host.set("focus-mode-values", "auto,continuous-video");
		host.set("auto-exposure-lock-supported", "true");
		// The activity is built after camera 0 is configured; the photo test needs it to start the
		// camera app and to receive its result.
		app = Robolectric.buildActivity(MyEyeNativeActivity.class).setup().get();
	}

	@After
	public void stop()
	{
		PreciousCamera.release();
	}

	@Test
	public void engineDrivesCamera()
	{
		PreciousCamera.open(0);
		PreciousCamera.prepForCapture(30, 480, 640, ImageFormat.NV21);
		// PreciousCamera has no getter for its camera, so the private static field is read to
		// reach the parameters and the shadow.
		Camera camera = ReflectionHelpers.getStaticField(PreciousCamera.class, "camera");
		// Read once; the later checks expect it to show what PreciousCamera sets afterwards, since
		// every open of camera 0 shares one settings object.
		Camera.Parameters params = camera.getParameters();
		// Largest 4:3 size covering 480 x 640 held upright, and the narrowest range holding 30 fps.
		assertEquals(640, PreciousCamera.getCaptureWidth());
		assertEquals(480, PreciousCamera.getCaptureHeight());
		assertEquals("640x480", params.get("preview-size"));
		int[] fps = new int[2];
		params.getPreviewFpsRange(fps);
		// Preview fps ranges are in thousandths of a frame per second, so this is 10 to 30 fps.
		assertArrayEquals(new int[] { 10000, 30000 }, fps);
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, params.getFocusMode());

		List<byte[]> frames = new ArrayList<>();
		// The buffer size 640 * 480 * 3 / 2 = 460800 bytes fits one NV21 frame, which takes 12
		// bits per pixel.
		PreciousCamera.readyAndStartPreview((data, c) -> frames.add(data), 640 * 480 * 3 / 2);
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.isPreviewing() && PreciousCamera.isPreviewActive());
		assertEquals(3, shadow.getAddedCallbackBuffers().size());
		shadow.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertEquals(1, frames.size());

		// With the host's max-zoom of 60 the engine sees levels 0 to 5, and level 3 becomes host
		// zoom 30.
		assertEquals(5, PreciousCamera.getZoomMax());
		PreciousCamera.setZoomLevel(3);
		assertEquals(30, params.getZoom());

		PreciousCamera.setFocus(0.5f, 0.5f);
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());
		// Camera focus areas use -1000 to 1000 on each axis, so the centre point 0.5, 0.5 maps to
		// 0, 0 and the area is a 200 by 200 box around it.
		assertEquals(new Rect(-100, -100, 100, 100), params.getFocusAreas().get(0).rect);
		assertTrue(shadow.hasRequestedAutoFocus());
		// A failed focus goes back to continuous focus.
		shadow.invokeAutoFocusCallback(false, camera);
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, params.getFocusMode());
		assertNull(params.getFocusAreas());

		assertTrue(PreciousCamera.torchPresent());
		PreciousCamera.torchOnOff(true);
		assertTrue(PreciousCamera.torchActive());
		PreciousCamera.torchOnOff(false);
		assertFalse(PreciousCamera.torchActive());

		PreciousCamera.lockExposure(true);
		assertTrue(params.getAutoExposureLock());
		PreciousCamera.lockExposure(false);
		assertFalse(params.getAutoExposureLock());

		PreciousCamera.stopPreview();
		assertFalse(shadow.isPreviewing());
	}

	@Test
	public void switchToAnotherCameraPreviewsItAndSurvivesOneThatCannotOpen() throws Exception
	{
		// Camera 1 lists a too small 4:3 size first and a 16:9 size that covers the request.
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		Camera.open(1).getParameters().set("preview-size-values", "320x240,1280x720");
		// Camera 0 is previewing when camera 1 is opened, so the switch happens with a live
		// preview.
		PreciousCamera.open(0);
		PreciousCamera.startPreview();
		PreciousCamera.open(1);
		PreciousCamera.prepForCapture(30, 480, 640, ImageFormat.NV21);
		// Held upright, the request needs 640 x 480, so 320x240 is passed over and 1280x720 is
		// chosen.
		assertEquals(1280, PreciousCamera.getCaptureWidth());
		assertEquals(720, PreciousCamera.getCaptureHeight());
		// The new camera is given a preview texture before its preview starts.
		Camera second = Mockito.spy((Camera) ReflectionHelpers.getStaticField(PreciousCamera.class, "camera"));
		// A spy put in place of the wrapper's camera lets the next startPreview be checked for its
		// texture call while the shadow still runs it.
		ReflectionHelpers.setStaticField(PreciousCamera.class, "camera", second);
		PreciousCamera.startPreview();
		Mockito.verify(second).setPreviewTexture(Mockito.any());
		assertTrue(PreciousCamera.isPreviewActive());

		// Camera 2 cannot be opened (the host's open of it throws); camera 1 then opens again.
		Map<Integer, Object> hostParameters = ReflectionHelpers.getStaticField(ShadowCamera.class, "cameraParameters");
		// A value that is not a Parameters object under id 2 makes the host's open of camera 2
		// fail.
		hostParameters.put(2, "in use");
		try
		{
			PreciousCamera.open(2);
		}
		finally
		{
			// Removed even when the open throws, so the bad entry does not reach later opens.
			hostParameters.remove(2);
		}
		// The failed open leaves no camera held, and camera 1 was let go, since the next line can
		// open it again.
		assertNull(ReflectionHelpers.getStaticField(PreciousCamera.class, "camera"));
		PreciousCamera.open(1);
		assertNotNull(ReflectionHelpers.getStaticField(PreciousCamera.class, "camera"));
	}

	@Test
	public void photoFromTheCameraAppReachesEngine()
	{
		PreciousCamera.takePhoto();
		ShadowActivity.IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		Engine.clear();
		// Engine was cleared just before, so a null here shows that the cancelled result sent no
		// image.
		shadowOf(app).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertNull(Engine.last("nativeSetImage"));

		// The camera app stores a 4 x 3 photo under the URI it was given.
		ShadowBitmapFactory.provideWidthAndHeightHints((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 4, 3);
		shadowOf(app).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		// int[12] is one int for each pixel of the 4 x 3 photo read back from the output URI.
		assertEquals("nativeSetImage(int[12], 4, 3)", Engine.last("nativeSetImage"));
	}
}
