/*
 * Drives the GL thread's frame cycle by first calling into native code and then forwarding each
 * lifecycle event to a list of registered view renderables. Renderables are enabled as they are
 * registered and disabled as they are removed. The screen size must be stored through
 * setScreenWidthAndHeight before onSurfaceCreated runs, because that is when it is passed to
 * native initialisation.
 */
package com.ixteza.precious;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PreciousRenderer implements GLSurfaceView.Renderer {
	/**
	 * Static, so every instance of this renderer shares one list, and a renderable added through
	 * one instance is drawn by all of them.
	 */
	private static ArrayList<ViewToGLRenderable> renderables = new ArrayList<ViewToGLRenderable>();
	private int screenWidth;
	private int screenHeight;
	

	public void addViewToGLRenderable(ViewToGLRenderable renderable) {
		PreciousLog.i("addViewToGLRenderable " + renderable + "texture Id: " + renderable.getGLSurfaceTexture());

		// The renderable is enabled before it joins the list, so it is already enabled by the time
		// it is first drawn.
		renderable.enable(true);
		renderables.add(renderable);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		
		// Native rendering runs first each frame, then the renderables draw in the order they were
		// added.
		PreciousJNI.nativeRender();
		
		 // An exception from any renderable ends the loop for this frame, so the renderables after
		 // it skip this frame; the error is only logged.
		 try {
			 for (ViewToGLRenderable renderable : renderables) {
				  renderable.onDrawFrame();
			}
		} catch (Exception e) {
			PreciousLog.i("onDrawFrame issues: " + e);
		}
		
		}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		PreciousLog.i("PreciousRenderer onSurfaceChanged");
        
        PreciousJNI.nativeOnSurfaceChanged();
        
		// update any bound renderables
		for (ViewToGLRenderable renderable : renderables) {
			renderable.onSurfaceChanged();
		}
	}

	// Called on creating the surface view or if we need to reload our contexts
	// for any other reason.
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {	
		PreciousLog.i("PreciousRenderer onSurfaceCreated");
        
		// The stored size is passed as is, so it stays 0 by 0 unless setScreenWidthAndHeight was
		// called first.
		PreciousJNI.nativeRenderInit(screenWidth, screenHeight);
		long timenano = System.nanoTime();

		PreciousJNI.nativeOnSurfaceCreated();
	}

	public void removeViewToGLRenderable(ViewToGLRenderable renderable) {
		PreciousLog.i("removeViewToGLRenderable " + renderable + "texture Id: "
				+ renderable.getGLSurfaceTexture());

		// Disabling happens even when the renderable is not in the list; remove then leaves the
		// list unchanged.
		renderable.enable(false);
		renderables.remove(renderable);
	}

	public void setScreenWidthAndHeight(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}
}
