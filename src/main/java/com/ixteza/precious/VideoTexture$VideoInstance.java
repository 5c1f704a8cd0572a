/*
 * Holds one video sprite's playback state: a MediaPlayer that renders into a SurfaceTexture bound
 * to a GL texture name, plus the texture-coordinate rectangle and the size that VideoTexture fills
 * in. The frame-available callback and VideoTexture.renderVideoSprite share the surfaceReady flag
 * under VideoTexture.lock, so each decoded frame is latched once.
 */
package com.ixteza.precious;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

public class VideoTexture$VideoInstance {
    /** The {@link SurfaceTexture} for displaying the rendering video in GLES */
    private SurfaceTexture surfaceTexture;
    /**
     * Package-private so VideoTexture.renderVideoSprite can write the four coordinates directly
     * after each latched frame.
     */
    float texCoordLeft;
	float texCoordTop;
	float texCoordRight;
	float texCoordBottom;
	/**
	 * Set true by the frame-available callback, which may run on another thread, and cleared by
	 * the renderer; both sides go through VideoTexture.lock.
	 */
	boolean surfaceReady = false;
	private boolean paused = false;
	/**
	 * Width and height stay 0 until setDimensions runs from the size-changed callback.
	 */
	private int width = 0;
	private int height = 0;
    private MediaPlayer mediaPlayer;

    /**
     * Resets and releases the player before the SurfaceTexture it draws into; any exception is
     * logged rather than thrown.
     */
    public void cleanUp() {
    	PreciousLog.i(VideoTexture.TAG, "KILL MP = "+mediaPlayer+" and ST = "+surfaceTexture);
	    try {
	        mediaPlayer.reset();
	        mediaPlayer.release();
	        surfaceTexture.release();
	        mediaPlayer = null;
	        surfaceTexture = null;
	    } catch (Exception except) {
	    	PreciousLog.e(VideoTexture.TAG, "KILL MP = "+mediaPlayer+" : "+except);
	    }
    }
	
	public int getHeight() {
		return height;
	}
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	public SurfaceTexture getSurfaceTexture() {
		return surfaceTexture;
	}
	public float getTexCoordBottom() {
		return texCoordBottom;
	}
	public float getTexCoordLeft() {
		return texCoordLeft;
	}
	public float getTexCoordRight() {
		return texCoordRight;
	}
	public float getTexCoordTop() {
		return texCoordTop;
	}
	public int getWidth() {
		return width;
	}
	public boolean isPaused() {
		return paused;
	}
	public boolean isSurfaceReady() {
		return surfaceReady;
	}
	/** Initialise a new instance of this class, binding it to a given (GL) Texture ID */
	public VideoTexture$VideoInstance(int id) {
		mediaPlayer = new MediaPlayer();
	    surfaceTexture = new SurfaceTexture(id);
	    // This callback can fire on a thread other than the GL thread, hence the lock around the
	    // flag.
	    surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
	        @Override
	        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
	            synchronized (VideoTexture.lock) {
	                surfaceReady = true;
	            }
	        }
	    });
	    Surface s = new Surface(surfaceTexture);
	    mediaPlayer.setSurface(s);
	    PreciousLog.i(VideoTexture.TAG, "NEW MP = "+mediaPlayer+" and ST = "+surfaceTexture+" and ID is "+id+" (with surface = "+s+")");
	    s.release();
	}
	
	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	    // Makes the SurfaceTexture's buffers match the decoded video size.
	    surfaceTexture.setDefaultBufferSize(width, height);
	}
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void surfaceReady(boolean b) {
		surfaceReady = b;
	}
}
