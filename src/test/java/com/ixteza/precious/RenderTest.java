/*
 * Calls the GL view's renderer callbacks directly and checks that they reach the engine in order.
 * It also checks how a registered view copy counts frames before it has a texture.
 */
package com.ixteza.precious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The GL view's renderer as GL drives it, and a view's GL copy. */
@RunWith(RobolectricTestRunner.class)
public class RenderTest
{
	@Test
	public void surfaceCallbacksReachEngine()
	{
		PreciousGLSurfaceView view = Robolectric.buildActivity(MyEyeNativeActivity.class).setup().get().getGLSurfaceView();
		// The layout size is set before the callbacks; the expected list shows
		// nativeRenderInit(320, 480) arriving ahead of nativeOnSurfaceCreated.
		view.layout(0, 0, 320, 480);
		PreciousRenderer renderer = view.getPreciousRenderer();
		Engine.clear();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 480);
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeRenderInit(320, 480)", "nativeOnSurfaceCreated()", "nativeOnSurfaceChanged()", "nativeRender()"), Engine.calls());
	}

	@Test
	public void viewCopyIsReadyAfterItsFrames()
	{
		PreciousRenderer renderer = Robolectric.buildActivity(MyEyeNativeActivity.class).setup().get().getGLSurfaceView().getPreciousRenderer();
		ViewToGLRenderable copy = new ViewToGLRenderable();
		renderer.addViewToGLRenderable(copy);
		// Each drawn frame and each query while drawn use up one of the 25 frames waited.
		for (int i = 0; i < 23; i++)
		{
			copy.onDrawViewBegin();
			copy.onDrawViewEnd();
		}
		// 23 drawn frames plus this query use up 24 of the 25 frames, so -1 still means no
		// texture; the next pair reaches the 25th frame.
		assertEquals(-1, copy.getGLSurfaceTexture());
		copy.onDrawViewBegin();
		copy.onDrawViewEnd();
		assertTrue(copy.getGLSurfaceTexture() > 0);
		renderer.removeViewToGLRenderable(copy);
		// Removing the copy from the renderer resets its texture id to -1.
		assertEquals(-1, copy.getGLSurfaceTexture());
	}
}
