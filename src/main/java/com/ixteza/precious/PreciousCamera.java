/*
 * Exposes the legacy android.hardware.Camera API as static calls that share one open camera, its
 * cached Parameters, and flags for preview state. A camera is opened on a dedicated handler thread
 * while the calling thread waits. Every setter edits the single cached Parameters object and
 * pushes it with setParameters, so changes build up across calls. The expected order is open, then
 * prepForCapture (which picks format, fps range, preview size and focus mode), then
 * readyAndStartPreview to stream frames into three reusable buffers, and finally stopPreview or
 * release. Photos go through the system capture activity, and their pixels are passed to native
 * code through nativeSetImage.
 */
package com.ixteza.precious;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreciousCamera
{
	static String logTag = "PreciousCamera";

	/**
	 * All state is static, so instances carry nothing, and every instance sees the same camera.
	 */
	public PreciousCamera() {
	}

	/**
	 * The one open camera, or null; methods that use it check for null first and return quietly.
	 */
	private static Camera camera = null;
	/**
	 * Copy read by getParameters right after open; all later setters change this object and push
	 * it, so it holds the settings last applied.
	 */
	private static Camera.Parameters parameters;
	
	private static Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	/**
	 * Id of the camera that last opened successfully; -1 means none. Release resets it to -1.
	 */
	private static int cameraId = -1;

	/**
	 * Set once the connection-failure dialog has been shown; nothing in this class clears it, so
	 * that dialog shows at most once.
	 */
	static boolean alertShown = false;

	/**
	 * True once a texture has been attached; startPreview checks it and attaches a dummy texture
	 * when it is false.
	 */
	private static boolean previewTextureSet = false;
	private static boolean previewActive = false;
	private static int captureWidth;
	private static int captureHeight;
	
	private static boolean continuousFocusSupported = false;
	private static boolean frontFacing = false;
	
	private static CameraHandlerThread cameraThread = null;
	/**
	 * Recomputed on every successful open; it makes findClosestPreviewSize drop sizes wider than
	 * 640 and makes prepForCapture force extra size keys.
	 */
	private static boolean specialCaseDevice = false;	//HACK TO FORCE PREVIEW SIZE ON SOME GALAXY DEVICES

	/**
	 * Top of the user-facing zoom scale 1..maxZoomLevel that setZoomLevel maps onto the camera's
	 * own zoom indices.
	 */
	private static int maxZoomLevel = 5;


	/**
	 * Euclid's algorithm by repeated remainder; for example, GCD(1920, 1080) goes 840, 240, 120, 0
	 * and returns 120, giving the ratio 16:9. If b starts at 0, a % 0 throws ArithmeticException.
	 */
	public static int GCD(int a, int b)
	{
		do
		{
			int temp = b;
			b = a % b; // % is remainder
			a = temp;
		}
		while (b != 0);
		return a;
	}

	private static int[] findClosestPreviewSize(int _width, int _height, Camera.Parameters parameters)
	{
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

		int w=sizes.get(0).width;
		int h=sizes.get(0).height;
		// Starts as the current picture size and becomes the preview size with the largest area;
		// its ratio is the target ratio, and twice its size is the starting upper bound.
		Camera.Size best=parameters.getPictureSize();

		for (Camera.Size iter : sizes)
		{
			if(iter.width*iter.height>best.width*best.height)
				best = iter;
		}

		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Camera size: " + best.width + " x " + best.height);
		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Ideal size: " + _height + " x " + _width);

		//limit to res up to 2x the largest available size
		int maxWidth=best.width*2;
		int maxHeight=best.height*2;

		boolean foundBetter = false;
		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, PreciousJNI.GetModelName() + " searching from " + maxWidth + "x" + maxHeight);
		for (Camera.Size size : sizes)
		{
			if(specialCaseDevice && size.width > 640)
			{
				//TODO Fix if GCD even
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "SPECIAL CASE - Ignore? " + size.width + " x " + size.height);
				// This writes into the Size object held in the supported list, so neither coverage
				// check below accepts this entry.
				size.width=0;
			}
			else
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Found: " + size.width + " x " + size.height);

			// The request is portrait and the sensor sizes are landscape, so size.height is
			// compared with _width. Trace with best 1920x1080 and request 720x1280: 1920x1080
			// passes and is accepted, 1280x720 passes with the same ratio and a smaller height and
			// replaces it, and 640x480 fails, so the result is 1280x720.
			if(size.height>=_width && size.width>=_height && size.height<=maxHeight) //min size at least as large
			{
				//limit from 16:9 to 4:3 / 1:1 etc
				float aspectRatio = (float)best.width/best.height;
				float newAspectRatio = (float)size.width/size.height;
				//If it's closer to our desired aspect ratio than the one we already found, maybe use this over.
				boolean betterMatchForAspectRatio = Math.abs(newAspectRatio - aspectRatio) < Math.abs((float)maxWidth/maxHeight - aspectRatio);
				boolean betterAspectRatio = Math.abs(newAspectRatio - aspectRatio) < 0.1;	//ratio within 0.1
				// The starting bound is exactly twice best, so it has best's ratio and
				// betterMatchForAspectRatio starts false. The first size is accepted because its
				// height differs from the bound, and each later size must not be taller than the
				// last one accepted.
				if(betterAspectRatio && (maxHeight!=size.height || betterMatchForAspectRatio))	//allow same h for 1:1, 4:3 and 16:9
				{
					foundBetter = true;
					maxHeight=size.height;
					maxWidth=size.width;
					PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Close AspectRatio Acceptable: " + maxWidth + " x " + maxHeight);
				}
			}
			// Tracks the shortest size that still covers the request, replacing a first listed size
			// that does not cover it; it is used only when no aspect-ratio match was found.
			if((size.height<h || h<_width || w<_height) && size.height>=_width && size.width>=_height) //min size at least as large
			{
				h=size.height;
				w=size.width;
			}
		}

		// A size that matched on aspect ratio wins over the fallback of the shortest covering
		// size.
		if(foundBetter)
		{
			h = maxHeight;
			w = maxWidth;
		}

		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Requested resolution: (" + _height+ ", " +_width + ")" +
				". Closest match: (" + w + ", " + h + ")." );
		// Returned as {width, height} in sensor orientation; prepForCapture stores these as
		// captureWidth and captureHeight.
		return new int[]{ w,h };
	}

	private static int[] findClosestFpsRange(int fps, Camera.Parameters params) {
		List<int[]> supportedPreviewFpsRanges = params.getSupportedPreviewFpsRange();
		int[] closestRange = supportedPreviewFpsRanges.get(0);
		// Ranges are in fps times 1000. The sum below reduces to high minus low, so this picks the
		// narrowest range that contains the target. Ties keep the earlier range, and if no range
		// contains the target, the first listed range is returned.
		int measure = 1000000;
		int idealFps = fps*1000;

		for (int[] range : supportedPreviewFpsRanges)
		{
			int low=range[0];
			int high=range[1];

			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "30 findClosestFpsRange: " + low/1000 + " -> " + high/1000);

			if (low <= idealFps && high >= idealFps)
			{
				// Example with 30 fps, so 30000: [15000,30000] scores 15000 and [30000,30000]
				// scores 0, so the fixed 30 fps range is chosen.
				int currentMeasure = (idealFps - low) + (high - idealFps);
				if (currentMeasure < measure) {
					closestRange = range;
					measure = currentMeasure;
				}
			}
		}
		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "30 result: " + closestRange[0]/1000 + " -> " + closestRange[1]/1000);
		return closestRange;
	}

	private static Camera openCameraOnThread(int cameraId) {
		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "newOpenCamera");
		// The handler thread is created on first use and reused for every later open.
		if(cameraThread==null)
			cameraThread = new CameraHandlerThread();

		// Holding this monitor is required for the wait() inside openCameraWithRetry; the caller
		// blocks until the handler thread has tried to open the camera.
		synchronized (cameraThread)
		{
			cameraThread.openCameraWithRetry(cameraId);
			return cameraThread.getCamera();
		}
	}

	/**
	 * Runs on the handler thread. A failure calls nativeAlert and returns null. A success records
	 * the id, refreshes cameraInfo and clears previewActive, because the new camera has not
	 * started a preview.
	 */
	static Camera openCamera(int cameraSelected)
	{
		Camera c = null;
		try {
			c = Camera.open(cameraSelected);
		} catch (Exception e) {
			nativeAlert();
			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR, "CAMERA FAIL - SOME OTHER APP HASN'T RELEASED IT!");
		}
		if(c!=null)
		{
			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Successfully opened camera " + cameraSelected + " on " + PreciousJNI.GetModelName());
			cameraId=cameraSelected;
			Camera.getCameraInfo(cameraSelected, cameraInfo);
			previewActive = false;

			// The model name is checked against two fixed names, the first only when its front
			// camera is opened, to decide whether the extra size handling applies.
			if((PreciousJNI.GetModelName().equals("GT-I9505") && cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT)
				|| PreciousJNI.GetModelName().equals("SM-G920F")) {	//IE S4 front and S6
				specialCaseDevice = true;
			}
			else
				specialCaseDevice=false;
		}

		return c;
	}

	public static boolean getAspectRatiosMatch(int a, int b, int c, int d)
	{
		// Compares a/b with c/d within 0.05; for example, 1280/720 and 16/9 both give 1.778 and
		// match, while 4/3 gives 1.333 and does not.
		return Math.abs(((float)a/b) - ((float)c/d)) < 0.05f;
	}

	public static boolean getCameraPosition()
	{
		// The cached flag changes only while a preview runs; otherwise the last known value is
		// returned, which is false before any preview.
		if(previewActive) {	//make sure we actually know this is true before reporting something either way
			if (frontFacing && cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR, "CAMERA NOW BACK-FACING");
				frontFacing = false;
			} else if (!frontFacing && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR, "CAMERA NOW FRONT-FACING");
				frontFacing = true;
			}
		}

		return frontFacing;
	}

	public static int getCaptureHeight()
	{
		return captureHeight;
	}

	public static int getCaptureWidth()
	{
		return captureWidth;
	}

	public static int getRotation()
	{
		// Requires GetUiActivity to be non-null, because the display rotation is read from its
		// window manager.
		int rotation = PreciousUiActivity.GetUiActivity().getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		int result=0;
		//front-facing
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example with a front camera at orientation 270 and display rotation 0:
			// (270+0+180)%360 is 90, and the mirror step gives (360-90)%360, which is 270.
			result = (cameraInfo.orientation + degrees + 180) % 360;
			//compensate for mirror
			result = (360 - result) % 360;
		} else {  // back-facing
			// Example with a back camera at orientation 90 and display rotation 90:
			// (90-90+360)%360 is 0.
			result = (cameraInfo.orientation - degrees + 360) % 360;
		}
		return result;
	}

	public static int getZoomMax()
	{
		// Returns 1 to mean no zoom range when no camera is open or zoom is unsupported.
		if(camera==null || !parameters.isZoomSupported())
			return 1;
		else
			return maxZoomLevel;
	}

	public static void initialisePhoto()
	{
		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "initialisePhoto");
	}

	public static boolean isPreviewActive()
	{
		return previewActive;
	}

	public static boolean isVisible()
	{
		return false;
	}

	public static void lockExposure(boolean _lock)
	{
		if(camera!=null)
		{
			try
			{
				if(parameters.isAutoExposureLockSupported())
				{
					// Applied only when supported; the change stays in the cached parameters for
					// later pushes.
					parameters.setAutoExposureLock(_lock);
					camera.setParameters(parameters);
				}
			}
			catch(Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR,"setAutoExposureLock exception: " + e);
			}
		}
	}

	public static native void nativeAlert();
	public static native void nativeSetImage(final int[] pixels, final int width, final int height);

	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "onActivityResult " + data);
		switch(requestCode)
		{
			case REQUEST_CAMERA:
				if (resultCode == Activity.RESULT_OK)
				{
					Bitmap bitmap;
					try
					{
						// This is the same file that takePhoto passes as EXTRA_OUTPUT.
						File file = new File(Environment.getExternalStorageDirectory().getPath(), "temp/photo.jpg");
						Uri uri = Uri.fromFile(file);
						PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "looking for " + uri.toString());
						bitmap = MediaStore.Images.Media.getBitmap(PreciousJNI.GetMainActivity().getContentResolver(), uri);
					}
					catch(Exception e)
					{
						bitmap = null;
						PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR, "onActivityResult issues: " + e);
					}
					if(bitmap!=null)
					{
						final int width = bitmap.getWidth();
						final int height = bitmap.getHeight();
						PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "photo: " + width + " x " + height);
						// The pixels are packed ARGB ints, row by row, with a stride equal to the
						// width; a 1920x1080 photo needs 2,073,600 ints.
						final int[] pixels = new int[width*height];
						bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
						nativeSetImage(pixels, width, height);
					}
				}
				break;
			default:
				break;
		}
	}

	public static void open(int id)
	{
		// Asking for the camera that is already open does not reopen it; only cameraInfo is
		// refreshed.
		if(cameraId == id) {
			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Camera " + id + " already open");
			Camera.getCameraInfo(id, cameraInfo);
			return;
		}

		// The old camera is freed in the same order release uses (stop preview, clear callback,
		// lock, release) before another id is opened.
		if(camera!=null || (cameraId!=-1 && cameraId!=id))
		{
			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Freeing existing camera " + cameraId);
			if (previewActive)
			{
				camera.stopPreview();
				previewActive = false;
			}
			camera.setPreviewCallback(null);
			camera.lock();
			camera.release();
			camera=null;
			cameraId=-1;
			previewTextureSet=false;
		}

		//Opened on the handler thread, which retries once if another application holds the camera
		camera = openCameraOnThread(id);
		if(camera!=null)
		{
			// The camera may be null after both open attempts fail; in that case parameters keeps
			// the old camera's copy.
			parameters = camera.getParameters();
		}
	}

	public static void open()
	{
		// Reopening the current id hits the early return in open(int), so the torch methods can
		// call this on every use at little cost.
		if(cameraId!=-1)
			open(cameraId);
		else
			open(0);	//otherwise always open camera 0
	}

	public static void prepForCapture(int _captureRate, int _width, int _height, int previewFormat)
	{
		int captureRate = 30;

		if (camera != null) {
			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Prepping capture at " + captureRate);

			//set the requested preview format after asking the camera what it supports
			List<Integer> formats = parameters.getSupportedPreviewFormats();
			for (int format : formats)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "getSupportedPreviewFormats: " + format);
				//TODO Use best supported format
			}

			// The format is pushed on its own, so a rejected format is only logged and the rest of
			// the setup still runs.
			parameters.setPreviewFormat(previewFormat);
			try
			{
				camera.setParameters(parameters);
			}
			catch(Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.WARNING, "setPreviewFormat issues: " + e);
			}

			// Picks the narrowest supported range that contains 30 fps.
			int[] range = findClosestFpsRange(captureRate, parameters);
			parameters.setPreviewFpsRange(range[0], range[1]);
			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Using variable capture " + range[0] + "->" + range[1]);

			parameters.setRecordingHint(true);

			int[] newSize = findClosestPreviewSize(_width, _height, parameters);
			captureWidth = newSize[0];
			captureHeight = newSize[1];
			parameters.setPreviewSize(captureWidth, captureHeight);	//TODO change format/size if device cannot handle say 1280x720 preview size
			if(specialCaseDevice)
			{
				//SOMETIMES SETPREVIEW SIZE DOESN'T DO WHAT WE EXPECT, FORCE THE SETTINGS...
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.WARNING, "Applying extra camera hacks");
				parameters.setPictureSize(captureWidth, captureHeight);
				// Forced values take the form "1280x720", and the same string goes into two driver
				// keys next to the picture size.
				String size = String.valueOf(captureWidth) + "x" + String.valueOf(captureHeight);
				parameters.set("video-size", size);
				parameters.set("preferred-preview-size-for-video", size);
			}
			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "capturing " + captureWidth + " x " + captureHeight
					+ ", setPreviewFormat: " + previewFormat);

			//set continuous-video if possible (optimised for video)
			try
			{
				// Cleared first, so it is true only if continuous-video focus is picked on this
				// pass; setFocus does nothing while it is false.
				continuousFocusSupported=false;
				List<String> modes = parameters.getSupportedFocusModes();
				// The first mode in the list that names continuous-video or fixed focus wins; if
				// there is neither, the focus mode is left as it was.
				for (String mode : modes)
				{
					PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Supports FocusMode: " + mode);
					if(mode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
					{
						PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "using focus mode " + mode);
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						continuousFocusSupported=true;
						break;
					}
					else if(mode.contains(Camera.Parameters.FOCUS_MODE_FIXED))
					{
						PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "using focus mode " + mode);
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
						break;
					}
				}
			}
			catch(Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR,"setFocusMode fail: " + e);
			}

			try
			{
				// One final push applies the fps range, recording hint, size, extra keys and focus
				// mode set above.
				camera.setParameters(parameters);
			}
			catch(Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR,"setParameters fail: " + e);
			}
			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, parameters.flatten());
		}
	}

	public static void readyAndStartPreview(Camera.PreviewCallback cb, int bufLength)
	{
		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "readyAndStartPreview on " + camera);

		if(camera!=null)
		{
			try
			{
				camera.reconnect();
				// Three buffers of bufLength are queued for setPreviewCallbackWithBuffer. A frame
				// is delivered only into a queued buffer, so the callback has to hand each one
				// back with addCallbackBuffer, and bufLength must fit one frame of the chosen
				// format and size.
				camera.addCallbackBuffer(new byte[bufLength]);
				camera.addCallbackBuffer(new byte[bufLength]);
				camera.addCallbackBuffer(new byte[bufLength]);
				camera.setPreviewCallbackWithBuffer(cb);
				startPreview();
			}
			catch(Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR, "startPreview fail: " + e);
				// Unlike the other methods, this one rethrows, so callers see a failed preview
				// start.
				throw new RuntimeException(e);
			}
		}
	}

	public static void release() //IE this should be called android releaseCamera, when not using
	{
		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Camera calling release on " + camera);
		if (camera != null)
		{
			try
			{
				if(previewActive)
				{
					camera.stopPreview();
					previewActive=false;
				}
				camera.setPreviewCallback(null);
				camera.lock();
				camera.release();
			}
			catch(Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR, "SOMETHING WENT WRONG FREEING CAMERA - probably need to reboot now: " + e);
			}
			// The state is reset even when releasing threw, so the next open starts fresh;
			// parameters and cameraInfo keep their old values.
			camera=null;
			cameraId=-1;

			previewTextureSet=false;
			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "RELEASED CAMERA");
		}
	}

	public static void setFocus(float x, float y) {

		if(camera!=null && continuousFocusSupported)
		{
			// With x and y in 0..1, the area's left edge is (1-y)*1800-1000 and its top edge is
			// x*1800-1000. At x=y=0.5 the area is -100..100 on both axes, centered, and at x=1,
			// y=0 it is 800..1000.
			int scalar = 2000;
			Rect touchRect = new Rect();

			//Convert to coordinates in 2000x2000 space according to camera, but camera will also rotate IE if device rotated these axes are incorrect...
			//the 200 wide rect is kept inside that space

			touchRect.left =    (int)((1.0f-y)*(scalar-200) - scalar/2.0f);
			touchRect.top =     (int)(x*(scalar-200) - scalar/2.0f);
			touchRect.right =   (touchRect.left + 200);//width
			touchRect.bottom =  (touchRect.top + 200);//height

			//The metering area weight. The value range is from 1 to 1000.
			final int weight=1000;

			ArrayList<Camera.Area> focusArea = new ArrayList<Camera.Area>();
			Camera.Area area =new Camera.Area(touchRect, weight);
			focusArea.add(area);
			// The switch to single autofocus on the area is written into the cached parameters, so
			// later pushes of that object carry auto mode and this area.
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

			parameters.setFocusAreas(focusArea);

			//Camera enables the metering area only when it supports AF/AE. So the invoker should make sure it before invoking this method.
			try
			{
				camera.cancelAutoFocus();
				camera.setParameters(parameters);
				camera.autoFocus(new Camera.AutoFocusCallback(){
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "onAutoFocus " + success);
						// After a failed focus the camera returns to continuous-video with no
						// areas, using a fresh getParameters copy, so the cached parameters are
						// not updated.
						if(!success) {
							camera.cancelAutoFocus();
							Camera.Parameters params = camera.getParameters();
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
							params.setFocusAreas(null);
							camera.setParameters(params);
						}
					}
				});
			}
			catch(Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR, "autoFocus issues: " + e);
			}
		}
	}

	public static void setPreviewTexture(SurfaceTexture surfaceTexture)
	{
		if(camera!=null)
		{
			try
			{
				Camera.Size previewSize = parameters.getPreviewSize();
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "current previewSize " + previewSize.width + " x " + previewSize.height);
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "override setPreviewTexture to " + surfaceTexture);
				// Any running preview is stopped before the texture is swapped, and previewActive
				// is cleared to match.
				if(previewActive)
				{
					camera.stopPreview();
					previewActive=false;
				}
				camera.setPreviewTexture(surfaceTexture);
			}
			catch(Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR,"setPreviewTexture issues: " + e);
			}
			// Set even when attaching threw or the texture is null; stopPreview and
			// stopPreviewCallback clear it straight after passing null.
			previewTextureSet=true;
		}
	}

	public static void setStabilizationEnabled(final boolean enabled)
	{
		if(camera!=null)
		{
			try
			{
				if(parameters.isVideoStabilizationSupported())	//only RUN the method if supported...
				{
					parameters.setVideoStabilization(enabled);
					camera.setParameters(parameters);
				}
			}
			catch(Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR,"setVideoStabilization exception: " + e);
			}
		}
	}

	public static void setZoomLevel(float level)
	{
		if(camera!=null && parameters.isZoomSupported())
		{
			// Maps level 1..maxZoomLevel linearly onto 0..getMaxZoom(). With a maximum of 60,
			// level 3 gives 30 and level 2.5 gives 22 after truncation. Levels above maxZoomLevel
			// give more than the maximum and are skipped.
			int zoom = (int) ((level - 1) / (maxZoomLevel-1) * parameters.getMaxZoom());
			if(zoom<=parameters.getMaxZoom())
			{
				try
				{
					parameters.setZoom(zoom);
					camera.setParameters(parameters);
				}
				catch(Exception e)
				{
					PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR,"SetZoom exception using " + zoom + " : " + e);
				}
			}
		}
	}

	public static void startPreview()
	{
		if(camera!=null)
		{
			if(!previewTextureSet)	//a preview texture has to be set before the preview starts
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "Made dummy SurfaceTexture ");
				// Texture name 0 gives the camera a target, so a preview can run without anything
				// on screen.
				SurfaceTexture st= new SurfaceTexture(0);
				PreciousCamera.setPreviewTexture(st); //dummy texture
			}

			try
			{
				// Repeat calls do nothing while a preview is running.
				if(!previewActive)
				{
					long pre = System.currentTimeMillis();
					camera.startPreview();
					PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "startPreview took " + (System.currentTimeMillis() - pre));
					previewActive=true;
				}
			}
			catch(Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR, "startPreview fail: " + e);
			}
		}
	}

	public static void stopPreview()
	{
		if(camera!=null)
		{
			try
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "stopPreview");
				if(previewActive)
				{
					camera.stopPreview();
					camera.setPreviewCallbackWithBuffer(null);
					previewActive=false;
				}
				setPreviewTexture(null);
				// Reset after setPreviewTexture(null), which had set it true, so the next
				// startPreview attaches a dummy texture again.
				previewTextureSet=false;
			}
			catch (Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR, "stopPreview fail: " + e);
			}
		}
	}

	public static void stopPreviewCallback()
	{
		if(camera!=null)
		{
			try
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "stopPreviewCallback");
				camera.setPreviewCallbackWithBuffer(null);
				// setPreviewTexture also stops a running preview, so this stops frames and the
				// preview together without clearing the buffered callback on stop.
				setPreviewTexture(null);
				previewTextureSet=false;
			}
			catch (Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR, "stopPreviewCallback fail: " + e);
			}
		}
	}

	/**
	 * Request code that onActivityResult matches to recognise the capture result.
	 */
	static final int REQUEST_CAMERA=6;
	public static void takePhoto()
	{
		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "takePhoto");
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo goes to temp/photo.jpg under external storage, where onActivityResult reads it
		// back.
		Uri output = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath(), "temp/photo.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		PreciousUiActivity.GetUiActivity().startActivityForResult(intent, REQUEST_CAMERA);
	}

	public static boolean torchActive()
	{
		// Opening the camera is a side effect here; its parameters are needed to read the flash
		// mode.
		open();	//open the camera to read its parameters

		if(camera!=null)
		{
			String flashMode = parameters.getFlashMode();
			// Any flash mode other than off counts as active, so auto and on report true as well
			// as torch.
			if(flashMode!=null && !flashMode.equals(Camera.Parameters.FLASH_MODE_OFF))
				return true;
		}

		return false;
	}

	public static void torchOnOff(final boolean status)
	{
		PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "torchOnOff: " + status);

		open();
		// A null flash mode means the camera has no flash control, so nothing is changed.
		if(camera!=null && parameters!=null && parameters.getFlashMode()!=null)
		{
			if(status)
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			else
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "setting: " + status);
			try
			{
				camera.setParameters(parameters);
			}
			catch(Exception e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.ERROR, "camera flash issues: " + e);
			}

			// Turning the torch on also starts the preview, attaching a dummy texture if none is
			// set.
			if(status)
				startPreview();
		}
	}

	public static boolean torchPresent()
	{
		open();

		if(camera!=null)
		{
			String flashMode = parameters.getFlashMode();
			if(flashMode==null)
				return false;
			else
			{
				List<String> modes = parameters.getSupportedFlashModes();
				// There is no usable flash if the supported list is null or empty, or holds only
				// the off mode.
				if(modes == null || modes.isEmpty() || (modes.size() == 1 && modes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
					//No flash on this device
					return false;
				}
				else
				{
					return true;
				}
			}
		}
		else
			return false;
	}

	/**
	 * Owns a looper thread that runs Camera.open, so the camera's callbacks are delivered to this
	 * looper instead of the caller's thread.
	 */
	private static class CameraHandlerThread extends HandlerThread {
		private Handler handler = null;
		private Camera mCamera = null;
        private boolean retryPending = false;

		CameraHandlerThread() {
			super("PreciousCameraThread", android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			start();
			// The thread is started before getLooper is called, so the handler binds to this
			// thread's looper.
			handler = new Handler(getLooper());
		}

		/**
		 * Because the caller posts the task while holding this monitor, this method cannot run
		 * until wait() has released it, so the wakeup is not lost.
		 */
		synchronized void notifyWaiters() {
			notify();
		}

		//caller holds this thread's monitor
		void openCameraWithRetry(final int cameraId) {
			// Runs with this thread's monitor held by openCameraOnThread; wait() releases it so
			// the posted task can enter notifyWaiters and wake the caller. A failed open gets one
			// retry after the calling thread sleeps 2 seconds. A second failure shows the alert
			// only while alertShown is false, and clears retryPending, as a success does, so a later
			// call may retry again.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// mCamera is overwritten on every attempt, so a failed retry leaves it null.
					mCamera = openCamera(cameraId);
					notifyWaiters();
				}
			});
			try
			{
				wait();
				if(mCamera==null)
				{
                    if(!retryPending) {
                        //TODO FIRST FAIL TO OPEN GIVES A SLIGHTLY DIFFERENT ALERT - FIX
                        retryPending = true;
                        PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "trying again, something hogging the camera...");
                        // Sleeping here does not release the monitor, and the retry runs nested
                        // inside this call; retryPending limits it to one extra attempt.
                        sleep(2000);
                        openCameraWithRetry(cameraId);
                    }
                    else
                    {
                        Resources resource = PreciousUiActivity.GetUiActivity().getResources();
                        if (!alertShown) {
                            PreciousUiActivity.GetUiActivity().showAlertDialog(
                                    resource.getString(R.string.camera_error_title),
                                    resource.getString(R.string.cannot_connect_camera));
                            alertShown = true;
                        }
                        retryPending=false;
                    }
				}
				else
					retryPending=false;
			}
			catch(InterruptedException e)
			{
				PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.WARNING, "wait was interrupted");
			}
		}

		/**
		 * Returns the result of the latest attempt, which may be null.
		 */
		Camera getCamera() {
			PreciousLog.MyLog(logTag, PreciousLog.LoggingLevel.INFO, "returned camera: " + mCamera);
			return mCamera;
		}
	}
}
