/*
 * Manages video sprites keyed by GL texture name. initVideoSprite creates the texture and its
 * VideoInstance, and startMediaPlayback (reached through playVideoSprite) loads a clip and
 * prepares it asynchronously. renderVideoSprite latches each new frame and pushes texture
 * coordinates to native code, and finishVideoSprite releases everything. Player callbacks report
 * readiness and completion to native code, and the GL calls need a current context on the calling
 * thread.
 */
package com.ixteza.precious;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class VideoTexture {
	/**
	 * Shared monitor for every instance's surfaceReady flag; the zero-length array serves only as
	 * the lock object.
	 */
	static final Object[] lock = new Object[0];
	static String TAG = "VideoTexture";
	
	private static Map<Integer,VideoTexture$VideoInstance> instances = new HashMap<Integer,VideoTexture$VideoInstance>();
	
	public static native void nativeVideoFinished(int videoID);
	public static native void nativeVideoReady(int videoID, int width, int height);
	public static native void nativeVideoSetTexCoords(int videoID, float left, float top, float right, float bottom);

	/**
	 * glGetError returns one flag per call; the loop throws on the first non-zero flag, so any
	 * further queued errors are left for the next check.
	 */
	public static void checkGlError(String func) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            String msg = func + ": glError 0x" + Integer.toHexString(error);
            PreciousLog.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }
	
	/**
	 * The id must come from initVideoSprite and still be registered; remove returns null for an
	 * unknown id, and cleanUp would then throw a NullPointerException.
	 */
	public static void finishVideoSprite(int id) {
		VideoTexture$VideoInstance instance = instances.remove(id);
		instance.cleanUp();
		int[] nInstances = new int[1];
		nInstances[0] = id;
		// Deleted after cleanUp so the SurfaceTexture is released before its texture name goes
		// away.
		GLES20.glDeleteTextures(1, nInstances, 0);
		checkGlError("glDeleteTextures");
	}
	
	/**
	 * The returned texture name doubles as the sprite id used by every other method here.
	 */
	public static int initVideoSprite() {
		int [] nInstances = new int[1];
		GLES20.glGenTextures(1,nInstances,0);
		checkGlError("glGenTextures");
		int newID = nInstances[0];
		// The VideoInstance attaches its SurfaceTexture to this texture name, so the name has to
		// be generated first.
		instances.put(newID, new VideoTexture$VideoInstance(newID));
	    // The new texture is bound so that these parameters apply to it.
	    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, newID);
	    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
	    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
	    // External OES textures accept only clamp-to-edge wrapping.
	    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
	    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
		return newID;
	}
    
    public static void playVideoSprite(String path, boolean looping, int id) {
    	// Reorders the arguments to match startMediaPlayback.
    	startMediaPlayback(id, path, looping);
    }
    
    /**
     * Returns true only when a new frame was latched during this call; false means no frame
     * arrived since the last latch, and the texture keeps its previous contents.
     */
    public static boolean renderVideoSprite(int id, boolean paused) {
    	VideoTexture$VideoInstance instance = instances.get(id);
    	MediaPlayer mp = instance.getMediaPlayer();
    	// Pause and start are called only on a change of state, so calling this every frame with
    	// the same flag does not restart the player.
    	if (paused) {
    		if (!instance.isPaused()) {
    			mp.pause();
    			instance.setPaused(true);
    		}
    	} else {
    		if (instance.isPaused()) {
    			mp.start();
    			instance.setPaused(false);
    		}
    	}

    	// Check and clear happen under the lock so a frame arriving between the two steps is not
    	// lost.
    	synchronized (lock) {
	        if (!instance.isSurfaceReady()) {
	        	return false;
	        }
	        instance.surfaceReady(false);
    	}
    	
        // Latches the newest frame into the external texture; this needs the GL context current.
        instance.getSurfaceTexture().updateTexImage();
        
    	float[] mtx = new float[16];
    	instance.getSurfaceTexture().getTransformMatrix(mtx);
    	checkGlError("updateTexImage");
    	
    	float origxf = 0.0f;
    	float origyf = 1.0f;
    	float corigxf = 1.0f;
    	float corigyf = 1.0f;
    	float[] mxv = new float[4];
    	// (0,1) is the quad's top-left corner in texture space; multiplying it by the
    	// SurfaceTexture transform gives the left and top coordinates to sample. With an identity
    	// matrix, left = 0 and top = 1.
    	float[] ov = {origxf, origyf, corigxf, corigyf};
    	
    	Matrix.multiplyMV(mxv, 0, mtx, 0, ov, 0);
    	instance.texCoordLeft = mxv[0];
    	instance.texCoordTop = mxv[1];
    	
    	// (1,0) is the bottom-right corner. With an identity matrix right = 1 and bottom = 0,
    	// while a matrix that scales x by 0.5 and offsets it by 0.25 gives left 0.25 and right
    	// 0.75.
    	ov[0] = 1.0f;
    	ov[1] = 0.0f;
    	ov[2] = 1.0f;
    	ov[3] = 1.0f;
    	
    	Matrix.multiplyMV(mxv, 0, mtx, 0, ov, 0);
    	instance.texCoordRight = mxv[0];
    	instance.texCoordBottom = mxv[1];
    	
    	nativeVideoSetTexCoords(id, instance.getTexCoordLeft(),instance.getTexCoordTop(),instance.getTexCoordRight(),instance.getTexCoordBottom());
    	
    	return true;
	}
    
    /**
     * Tries the APK assets first and falls back to treating url as a file path; on failure the
     * sprite is finished: its player, surface and texture are released and the entry dropped.
     */
    public static void startMediaPlayback(final int id, final String url, final  boolean looping) {
    	final VideoTexture$VideoInstance instance = instances.get(id);
    	MediaPlayer mp = instance.getMediaPlayer();
    	
    	//Stop any existing playback on this mp
    	mp.reset();
    	
    	// The reset above returns the player to the Idle state, the only state in which
    	// setDataSource is accepted.
    	try {
    		//First, try to start playback from the APK
    		AssetFileDescriptor afd = PreciousJNI.GetMainActivity().getAssets().openFd(url);
    		mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
    		afd.close();
    		PreciousLog.v(TAG,"APK START "+id+" with "+url+ " on "+mp);
    	} catch (FileNotFoundException e) {
    		//FileNotFound, don't worry too much (not fatal), try from expansion folder
			try {
				// The asset lookup failed, so url is handed to the player as a path instead.
				mp.setDataSource(url);
				PreciousLog.v(TAG,"OBB START "+id+" with "+url+ " on "+mp);
			} catch (IOException ee) {
				PreciousLog.e(TAG,"Couldn't find file: "+ee);
	    		// Finished here: after removal, later calls with this id find no instance and throw.
	    		finishVideoSprite(id);
	    		return;
			}
    	}
    	catch (IOException e) {
    		// FileNotFoundException is a subclass of IOException, so its catch has to stay ahead
    		// of this one.
    		PreciousLog.e(TAG,"whoops, problems with Video file: "+e);
    		finishVideoSprite(id);
    		return;
    	}
    	
    	// When looping is set, the player restarts at the end instead of calling the completion
    	// listener.
    	mp.setLooping(looping);
    	mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

    	// Listeners are registered before prepareAsync so no callback can be missed.
    	mp.setOnPreparedListener(
	        new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
			    PreciousLog.v(TAG,"startPlayback "+url);
			    player.start();
			    // Width and height come from the size-changed listener; if it has not fired yet,
			    // native code receives 0 x 0.
			    nativeVideoReady(id, instance.getWidth(), instance.getHeight());
			    }
		    }
		);
    	
    	mp.setOnVideoSizeChangedListener(
    			new OnVideoSizeChangedListener() {
    				@Override
    				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    					PreciousLog.v(TAG, "setOnVideoSizeChangedListener "+width+","+height);
    					instance.setDimensions(width, height);
    				}
    			}
		);
    	
    	mp.setOnCompletionListener(
    			new OnCompletionListener() {
    				@Override
    				public void onCompletion(MediaPlayer mp) {
    					PreciousLog.v(TAG, "setOnCompletionListener "+url);
    					nativeVideoFinished(id);
    				}
    			}
		);
    	// Returns at once; playback begins in onPrepared.
    	mp.prepareAsync();
    }
}
