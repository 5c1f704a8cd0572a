/*
 * Renders an Android View into a Surface backed by a SurfaceTexture on an external GL texture, so
 * GL code can sample the view. Each view draw runs onDrawViewBegin, which rebuilds the texture if
 * needed and locks a canvas, then onDrawViewEnd, which posts it. The frame-available callback sets
 * a flag that onDrawFrame consumes by latching the frame. getGLSurfaceTexture hands out the
 * texture name only after a post and a countdown of frames. Size changes rebuild the texture right
 * away on the GL thread, or wait for the next onDrawViewBegin while a draw is in progress.
 */
package com.ixteza.precious;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Process;
import android.view.Surface;
import android.view.View;

import javax.microedition.khronos.opengles.GL10;

public class ViewToGLRenderable {    
    final static String TAG = ViewToGLRenderable.class.getSimpleName();
    private View ownerView = null;
    /**
     * Written by the frame-available callback and consumed by onDrawFrame, both under lock.
     */
    private boolean frameAvailable;
    /**
     * -1 means no texture exists; resetSurface and onDrawViewBegin test for it.
     */
    private int textureId = -1;
    private SurfaceTexture surfaceTexture;    /** A {@link Surface} to use as a drawing cache */
    private Surface surface;
    private int textureWidth = 1;
    private int textureHeight = 1;
    /**
     * Starts true so the first onDrawViewBegin builds the texture.
     */
    private boolean needsRecreate = true;
    private Canvas canvas;
    private boolean drawing = false;
    private boolean textureReady = false;
    private boolean frameUpdated = false;
    /**
     * Counts down in both onDrawViewBegin and getGLSurfaceTexture; the texture name is withheld
     * until it reaches 0.
     */
    private int framesRemaining = 0;
	final Object[] lock = new Object[0];
    
    ViewToGLRenderable() {
    	PreciousLog.i(TAG, "ViewToGLRenderable create TID: "+Process.myTid());
        surfaceTexture = null;
        surface = null;
        textureId = -1;
    }    
   
    /**
     * Makes GL calls, so it needs the GL context current, which onSurfaceChanged arranges. It
     * leaves surface null so the next onDrawViewBegin creates a new SurfaceTexture and Surface at
     * the current size.
     */
    final void resetSurface() {
    	PreciousLog.v(TAG, "onSurfaceChangedImmediate TID: "+Process.myTid());
    	//release the old surface and texture
    	PreciousLog.v(TAG, "releaseSurface TID: "+Process.myTid());
        if (null != surfaceTexture) {
            // Detaching the listener first stops a late callback from setting frameAvailable for a
            // texture that is being discarded.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
        }
        if (null != surface) {
            surface.release();
        }
        if (textureId >= 0) {
	        int [] textures = new int[1];
	        textures[0] = textureId;
	  		GLES20.glDeleteTextures(1,textures,0);
			textureId = -1;
        }
        surface = null;
        surfaceTexture = null;
        frameAvailable = false;
        textureReady = false;
        
        //create the new surface and texture
        int [] textures = new int[1];
        
		GLES20.glGenTextures(1,textures,0);
		textureId = textures[0];
	    // The new texture is bound so that these parameters apply to it.
	    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
	    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
	    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
	    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
	    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
    }
    
    /**
     * Withholds the texture until the next post and a new count of 25. For example, one draw cycle
     * (begin takes the count to 24, end sets textureReady) followed by 24 getGLSurfaceTexture
     * calls returns the id on the 24th call.
     */
    public void enable(boolean visible){
    	textureReady = false;
    	framesRemaining = 25;    // number of frames to wait before the texture is handed out
    }
    
    /** Get the GL texture ID of the drawing cache.
     * Returns -1 until the texture is ready to be used. */
    public int getGLSurfaceTexture() {
		// The decrement and the test happen in the same call, so the call that takes the count
		// from 1 to 0 already returns the name.
		if (textureReady && framesRemaining > 0) {
			framesRemaining--;
		}
    	if (textureReady && framesRemaining <= 0) {
    		return textureId;
    	} else {
    		return -1;
    	}
    }
    public int getTextureHeight() {
		return textureHeight;
	}
    
    public int getTextureWidth() {
		return textureWidth;
	}
    
    /** Update the view's GL texture */
    public void onDrawFrame() {
    	// The flag is checked and cleared under the lock so a frame signalled during the check is
    	// kept for the next call.
    	synchronized (lock) {
			if (!frameAvailable) {
	    		return;
			}
	    	frameAvailable = false;
    	}
        if (null != surfaceTexture) {
        	try {
	    		// updateTexImage needs the GL context current on this thread.
	    		surfaceTexture.updateTexImage();
        	} catch (Exception e) {
        		PreciousLog.w(TAG, "updateTexImage issues: "+e+" TID: "+Process.myTid());
        	}
        	// Set even when updateTexImage threw; it is only read for logging.
        	frameUpdated = true;
        }
    }
    
    /** Occurs before the view is drawn, in case it can be grabbed as a texture */
    public Canvas onDrawViewBegin() {
    	PreciousLog.v(TAG, "onDrawViewBegin - ID: "+textureId+"Wants create: "+needsRecreate+" TID: "+Process.myTid());
    	// While drawing is true, setSize puts off recreation until the next call instead of
    	// resetting the surface mid-draw.
    	drawing = true;

    	// resetSurface runs directly here, so this path needs a current GL context.
    	if (needsRecreate || textureId < 0) {
    		frameAvailable = false;
    		resetSurface();
    		needsRecreate = false;
    	}

    	// Reached after a reset, which nulls surface; the new pair is created at the latest
    	// textureWidth x textureHeight.
    	if (null == surface && textureId >= 0) {
    		PreciousLog.i(TAG, "make Surface "+textureWidth+"x"+textureHeight+", ID = "+textureId);
    		surfaceTexture = new SurfaceTexture(textureId);
    		surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
    			@Override
    			public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    				synchronized (lock) {
    					frameAvailable = true;
    				}
    			}
    		});

    		// Sizes start at 1 and change only through setSize, so this guard skips only a -1
    		// passed in there.
    		if (textureHeight != -1 && textureWidth != -1) {
    			surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
    		}
    		frameAvailable = false;
    		surface = new Surface(surfaceTexture);
    		if (ownerView != null) {
    		}
    	}
    	
    	canvas = null;
    	if (null != surface) {
    		try {
    			// Passing null locks the whole surface; canvas stays null if locking fails, so
    			// callers must handle a null return.
    			canvas = surface.lockCanvas(null);
    		} catch (IllegalArgumentException e) {
    			PreciousLog.e(TAG, "IllegalArgumentException while rendering view to gl: "+e+" TID: "+Process.myTid());
    		} catch (Surface.OutOfResourcesException e) {
    			PreciousLog.e(TAG, "OutOfResourcesException while rendering view to gl: "+e+" TID: "+Process.myTid());
    		}
    	} 
    	if (framesRemaining > 0) {
    		framesRemaining--;
    	}
    	return canvas;
    }
    
    public void onDrawViewEnd() {
    	PreciousLog.i(TAG, "onDrawViewEnd: "+textureId+" "+frameUpdated+" TID: "+Process.myTid());
		// textureReady turns true only after a successful post, so a failed lock never exposes the
		// texture.
		if (null != surface && null != canvas) {
			surface.unlockCanvasAndPost(canvas);

			textureReady = true;
		}
		drawing = false;
		canvas = null;
    }
    
    public void onSurfaceChanged() {
    	// Posted to the GL thread because resetSurface deletes and creates GL textures.
    	PreciousUiActivity.GetUiActivity().runOnGLThread(new Runnable()
		{
			@Override
			public void run() {
				PreciousLog.v(TAG, "onSurfaceChanged TID: "+Process.myTid());
		    	resetSurface();
			}
		});    	
    }
    
    public void setOwner(View inView){
    	ownerView = inView;
    }
    
    public void setSize(int w, int h) {
    	PreciousLog.v(TAG, "setSize "+w+", "+h+" - mIsDrawing:"+drawing+" TID: "+Process.myTid());
    	// The new size is stored either way; resetSurface nulls surface, so the next
    	// onDrawViewBegin rebuilds it at w x h.
    	if (textureWidth != w || textureHeight != h) {
    		if (!drawing) {
    			onSurfaceChanged();
    		} else {
    			needsRecreate = true;
    		}
    		textureWidth = w;
    		textureHeight = h;
    	}
    }
}
