/*
 * Gives the native engine and the other Java helpers one activity to work through: onCreate stores
 * itself in a static field, fills a RelativeLayout with the GL view, and forwards touches to
 * native code. The static helpers (dialogs, metrics, sensors, view placement) reach the activity
 * through that field, so GetObbStorageDirectory, getMetrics and the sensor start methods need
 * onCreate to have run first. Each lifecycle callback calls its super method and then the matching
 * PreciousJNI method. Accelerometer readings go to native code as they arrive, while gyro rates
 * are first added up into a rotation.
 */
package com.ixteza.precious;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixteza.precious.PreciousLog.LoggingLevel;

/**
 * The activity the Precious layer runs in: it holds the GL view and the layout that overlays
 * are added to, and hands the lifecycle, input and sensors on to PreciousJNI and the native engine.
 */
public class PreciousUiActivity extends Activity
{
	private static String TAG = "PreciousUiActivity";

	// RequestEmail starts the mail app with this request code.
	static final int REQUEST_EMAIL = 2;

	/**
	 * Only onCreate sets this, and onDestroy leaves it set, so the static helpers keep reaching
	 * the latest activity created.
	 */
	private static PreciousUiActivity instance = null;
	/**
	 * Built on first use and bound to the main looper, so runnables posted from any thread run on
	 * the UI thread.
	 */
	private static Handler mainHandler = null;
	private static boolean visible = false;

	/**
	 * A non-null listener marks the sensor as started, so a repeated start call does not register
	 * a second listener.
	 */
	private static SensorEventListener accelerometerListener = null;
	private static SensorEventListener gyroListener = null;
	// Rotation integrated from the gyro's rates since the last resetGyro, in radians.
	private static float[] gyroRotation = new float[3];
	/**
	 * Zero means no gyro sample has arrived since the last start, so the next sample only records
	 * its time.
	 */
	private static long gyroTimestamp = 0;

	private PreciousGLSurfaceView glSurfaceView;
	private RelativeLayout layout;
	private String orientationsSupported = "ANY";
	private boolean backButtonDefault = false;

	/**
	 * The running activity, or null before the first onCreate.
	 */
	public static PreciousUiActivity GetUiActivity()
	{
		return instance;
	}

	public static Handler getMainHandler()
	{
		if (mainHandler == null)
			mainHandler = new Handler(Looper.getMainLooper());
		return mainHandler;
	}

	/**
	 * True between onResume and onPause.
	 */
	public static boolean isVisible()
	{
		return visible;
	}

	/**
	 * Shows an alert with one OK button on the UI thread; false when no activity is running.
	 */
	public static boolean showAlertDialog(final String title, final String message)
	{
		final PreciousUiActivity activity = instance;
		if (activity == null)
			return false;

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.details_ok, null)
					.show();
			}
		});
		return true;
	}

	public static String GetObbStorageDirectory()
	{
		return instance.getObbDir().getAbsolutePath();
	}

	public static void getMetrics(DisplayMetrics metrics)
	{
		instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	/**
	 * Sizes the view to w x h and places its top left corner at x, y in the layout.
	 */
	public static void ResizeView(View view, int x, int y, int w, int h)
	{
		// Margins in a RelativeLayout are measured from the layout's top-left corner; for example,
		// x=10, y=20 puts the view 10 px from the left and 20 px from the top.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);
	}

	public static void PositionAndSize(View view, int x, int y, int w, int h)
	{
		ResizeView(view, x, y, w, h);
		// Asks for a new layout pass so the new params take effect.
		view.requestLayout();
	}

	public static void startAccelerometer()
	{
		if (accelerometerListener == null)
		{
			accelerometerListener = new SensorEventListener()
			{
				@Override
				public void onSensorChanged(SensorEvent event)
				{
					PreciousJNI.nativeSetAccelerometer(event.values[0], event.values[1], event.values[2]);
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {}
			};
			registerSensor(accelerometerListener, Sensor.TYPE_ACCELEROMETER);
		}
	}

	public static void stopAccelerometer()
	{
		unregisterSensor(accelerometerListener);
		accelerometerListener = null;
	}

	public static void startGyro()
	{
		if (gyroListener == null)
		{
			gyroListener = new SensorEventListener()
			{
				@Override
				public void onSensorChanged(SensorEvent event)
				{
					// The first sample has no earlier time to measure from, so it adds nothing.
					// Example: a rate of 0.5 rad/s with samples 20,000,000 ns apart gives dt =
					// 0.02 s, adding 0.01 rad.
					if (gyroTimestamp != 0)
					{
						// Rates in radians a second, timestamps in nanoseconds.
						float dt = (event.timestamp - gyroTimestamp) * 1.0e-9f;
						for (int i = 0; i < 3; i++)
							gyroRotation[i] += event.values[i] * dt;
					}
					gyroTimestamp = event.timestamp;
					// Sends the running total of rotation, not the raw rates.
					PreciousJNI.nativeSetGyro(gyroRotation[0], gyroRotation[1], gyroRotation[2]);
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {}
			};
			registerSensor(gyroListener, Sensor.TYPE_GYROSCOPE);
		}
	}

	public static void stopGyro()
	{
		unregisterSensor(gyroListener);
		gyroListener = null;
		// Clearing the timestamp keeps a later start from adding up rates across the stopped gap;
		// the rotation itself is kept until resetGyro.
		gyroTimestamp = 0;
	}

	public static void resetGyro()
	{
		gyroRotation = new float[3];
	}

	private static void registerSensor(SensorEventListener listener, int type)
	{
		SensorManager sensorManager = (SensorManager) instance.getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(type);
		// On a device without this sensor nothing is registered, but the listener field is still
		// set, so later start calls do not try again.
		if (sensor != null)
			sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	private static void unregisterSensor(SensorEventListener listener)
	{
		// The null checks let stop be called when the sensor was never started, as onDestroy does.
		if (listener != null && instance != null)
			((SensorManager) instance.getSystemService(SENSOR_SERVICE)).unregisterListener(listener);
	}

	public void runOnGLThread(Runnable runnable)
	{
		// queueEvent runs the runnable on the GL render thread.
		glSurfaceView.queueEvent(runnable);
	}

	public PreciousGLSurfaceView getGLSurfaceView()
	{
		return glSurfaceView;
	}

	public RelativeLayout getLayout()
	{
		return layout;
	}

	public void AddToView(View view)
	{
		layout.addView(view);
	}

	public void setDefaultOrientation(String orientation)
	{
		// Landscape is checked first, so a string that names both gives landscape; a string that
		// names neither leaves the requested orientation as it was.
		if (orientation.contains("LANDSCAPE"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (orientation.contains("PORTRAIT"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Limits the orientations the screen turns to ("PORTRAIT", "LANDSCAPE", both, or "ANY") and
	 * returns the ones supported before.
	 */
	public String setOrientationsSupported(String orientations)
	{
		String previous = orientationsSupported;
		orientationsSupported = orientations;

		boolean portrait = orientations.contains("PORTRAIT");
		boolean landscape = orientations.contains("LANDSCAPE");
		// For example, "PORTRAIT,LANDSCAPE" gives full sensor and "PORTRAIT" gives sensor
		// portrait. A string naming none of these is still stored but leaves the orientation
		// unchanged.
		if (orientations.contains("ANY") || (portrait && landscape))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		else if (portrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		else if (landscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		return previous;
	}

	/**
	 * After this, a back press also takes the platform's default action.
	 */
	public void enableBackButtonDefault()
	{
		backButtonDefault = true;
	}

	@Override
	public void onCreate(Bundle savedState)
	{
		PreciousLog.Log(TAG, LoggingLevel.INFO, "onCreate");
		super.onCreate(savedState);

		// Set before the views are made and before PreciousJNI.onCreate, so the static helpers
		// work while native code starts up.
		instance = this;
		PreciousJNI.setBaseContext(getApplicationContext());

		glSurfaceView = new PreciousGLSurfaceView(this);
		glSurfaceView.setPreciousRenderer(new PreciousRenderer());
		glSurfaceView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// The masked action drops the pointer-index bits, so a second finger's down or up
				// compares equal to the plain action constants.
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_MOVE)
				{
					// A MOVE event carries every pointer, so each pointer is reported; other
					// actions concern only the pointer at the action index.
					for (int i = 0; i < event.getPointerCount(); i++)
						PreciousJNI.nativePassInput(action, event.getX(i), event.getY(i), event.getPointerId(i));
				}
				else
				{
					int index = event.getActionIndex();
					PreciousJNI.nativePassInput(action, event.getX(index), event.getY(index), event.getPointerId(index));
				}
				// Returning true consumes the event, so the rest of the gesture is still delivered
				// to this listener.
				return true;
			}
		});

		layout = new RelativeLayout(this);
		layout.addView(glSurfaceView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		// Runs last, once the layout is set as the content view.
		PreciousJNI.onCreate(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		PreciousJNI.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		PreciousJNI.onRestart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		visible = true;
		glSurfaceView.onResume();
		PreciousJNI.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		visible = false;
		// The browser is paused first, then the GL view, then native code.
		PreciousWebBrowser.onPause();
		glSurfaceView.onPause();
		PreciousJNI.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		PreciousJNI.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Sensors are unregistered while the instance is still set, because unregisterSensor needs
		// it.
		stopAccelerometer();
		stopGyro();
		PreciousJNI.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The browser lays itself out again only while it is open.
		if (PreciousWebBrowser.getIsOpen())
			PreciousWebBrowser.onConfigurationChanged(newConfig);
		PreciousJNI.nativeOnConfigChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The web browser gets the key first; the platform sees the key only if the browser does
		// not handle it.
		if (PreciousWebBrowser.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed()
	{
		// Native code is told of every back press; the default action, which usually finishes the
		// activity, happens only after enableBackButtonDefault.
		PreciousJNI.onBackPressed();
		if (backButtonDefault)
			super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to both handlers, whatever its request code.
		AudioPicker.onActivityResult(requestCode, resultCode, data);
		PreciousCamera.onActivityResult(requestCode, resultCode, data);
		// The mail app's result code is not checked, so any return from it reports the email as
		// closed.
		if (requestCode == REQUEST_EMAIL)
			PreciousJNI.nativeEmailClosed();
	}
}
