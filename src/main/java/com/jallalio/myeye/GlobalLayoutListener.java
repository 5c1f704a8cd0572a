/*
 * Keeps the navigation bar hidden by re-applying the immersive-sticky and hide-navigation flags on
 * every global layout pass of the activity's window.
 */
package com.jallalio.myeye;

import android.view.View;
import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	private MyEyeNativeActivity activity;

	GlobalLayoutListener(MyEyeNativeActivity myEyeNativeActivity)
	{
		activity = myEyeNativeActivity;
	}

	@Override
	public void onGlobalLayout()
	{
		// The flags are OR-ed onto the current ones, so other visibility flags stay set.
		int newUiOptions = activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}
}
