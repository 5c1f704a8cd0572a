/*
 * Plays network video into OpenGL external textures, one per sprite id, for a native renderer.
 * initVideoSprite creates the GL texture, whose name is the sprite id, plus a VideoInstance whose
 * player draws into a SurfaceTexture on that texture. playVideoSprite waits 500 ms on the main
 * thread, then startMediaPlayback runs on the GL thread to attach a listener, set the source and
 * prepare. Each frame, renderVideoSprite latches the newest frame and sends its texture
 * coordinates to native code, while the listener reports ready, finished and failed events. The
 * size, seek and progress flags are static, so all sprites share them.
 */
package com.ixteza.precious;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VideoStreamTexture {
    static String logTag = "VideoStreamTexture";
    /**
     * Latest delayed start request; shared by all sprite ids, so a new request for any id cancels
     * an earlier one that has not yet run.
     */
    static VideoStreamTexture.PlayVideoRunnable pendingPlayRunnable = null;

    /**
     * Throws on the first pending GL error, naming the operation and the error code in hex; any
     * further queued errors are left in the GL error queue.
     */
    private static void checkGlError(String op) {
        int error;
        while((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Runs on the GL thread via seekVideoSprite. It is ignored while the size is unknown or
     * another seek is pending, so back-to-back seeks are dropped until the player reports ready
     * again.
     */
    public static void doSeekVideoSprite(int id, float position) {
        VideoStreamTexture.VideoInstance instance = instances.get(id);
        if(instance != null && videoSizeKnown && !seekPending) {
            PreciousExoPlayer player = instance.getMediaPlayer();
            // A zero or negative position does not seek; it only resets the reported progress to
            // 0.
            if(position > 0.0F) {
                // Seconds to milliseconds, rounded: 2.5 gives 2500 and 0.0004 gives 0.
                int seekMSec = Math.round(position * 1000.0F);

                try {
                    if(player.isEnded()) {
                        player.pause();
                    }

                    // Set before seekTo so getVideoProgress keeps returning the cached value until
                    // onReadyToPlay clears the flag.
                    seekPending = true;
                    player.seekTo(seekMSec);
                } catch (IllegalStateException e) {
                    // The seek did not start, so no ready event will clear the flag.
                    seekPending = false;
                }
            } else {
                lastProgress = 0;
            }
        }

    }

    /**
     * Removes the instance before releasing it, so later calls with this id find nothing. Any
     * exception, including a GL error from checkGlError, is swallowed and skips the rest of the
     * steps, including the native finished callback.
     */
    public static void finishVideoSprite(int id) {
        if(instances.get(id) != null) {
            try {
                VideoStreamTexture.VideoInstance removed = instances.remove(id);
                removed.cleanUp();
                // These flags are global, so finishing one sprite also resets the size, seek and
                // progress state for any other sprite.
                videoSizeKnown = false;
                seekPending = false;
                lastProgress = 0;
                GLES20.glDeleteTextures(1, new int[]{id}, 0);
                checkGlError("glDeleteTextures");
                nativeVideoFinished(id);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the player's isReady value; false when the id is unknown or the player is null.
     */
    public static boolean getIsBuffering(int id) {
        VideoStreamTexture.VideoInstance instance = instances.get(id);
        if(instance != null) {
            PreciousExoPlayer player = instance.getMediaPlayer();
            if(player != null) {
                return player.isReady();
            }
        }

        return false;
    }

    /**
     * Buffered position in milliseconds, cast to int; 0 until the first valid video size arrives
     * or when the id is unknown.
     */
    public static int getVideoAvailableDuration(int id) {
        VideoStreamTexture.VideoInstance instance = instances.get(id);
        if(instance != null) {
            PreciousExoPlayer player = instance.getMediaPlayer();
            if(videoSizeKnown) {
                return (int) player.getBufferedPosition();
            }
        }

        return 0;
    }

    /**
     * Total duration in milliseconds, cast to int, with the same zero cases as
     * getVideoAvailableDuration.
     */
    public static int getVideoDuration(int id) {
        VideoStreamTexture.VideoInstance instance = instances.get(id);
        if(instance != null) {
            PreciousExoPlayer player = instance.getMediaPlayer();
            if(videoSizeKnown) {
                return (int) player.getDuration();
            }
        }

        return 0;
    }

    /**
     * While the size is unknown or a seek is pending, the last cached position is returned instead
     * of the player's position, so progress holds steady during a seek. Unknown ids also get the
     * cached value, not 0.
     */
    public static int getVideoProgress(int id) {
        VideoStreamTexture.VideoInstance instance = instances.get(id);
        if(instance != null) {
            PreciousExoPlayer player = instance.getMediaPlayer();
            if(videoSizeKnown && !seekPending) {
                lastProgress = (int) player.getCurrentPosition();
            }
        }

        return lastProgress;
    }

    /**
     * Must run on the GL thread with a current context. The generated texture name becomes the
     * sprite id, the map key and the id passed to every native callback.
     */
    public static int initVideoSprite() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");
        int id = textures[0];
        VideoStreamTexture.VideoInstance instance = new VideoStreamTexture.VideoInstance(id);
        instances.put(id, instance);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id);
        // External OES textures are configured like any 2D texture but have no mipmaps;
        // minification uses nearest, magnification linear, and both axes clamp to the edge.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return id;
    }

    public static native void nativeVideoFailed(int textureId);

    public static native void nativeVideoFinished(int textureId);

    public static native void nativeVideoReady(int textureId, int width, int height);

    /**
     * Coordinates come from renderVideoSprite after each latched frame; left and top are the
     * transformed (0,1) corner, and right and bottom the transformed (1,0) corner.
     */
    public static native void nativeVideoSetTexCoords(int textureId, float left, float top, float right, float bottom);

    /**
     * Debounces start requests: each call cancels the pending one, so only the last call within
     * 500 ms starts playback. The looping flag is carried through to startMediaPlayback.
     */
    public static void playVideoSprite(String videoUrl, boolean looping, int id) {
        Handler handler = PreciousUiActivity.getMainHandler();
        if(pendingPlayRunnable != null) {
            handler.removeCallbacks(pendingPlayRunnable);
        }

        pendingPlayRunnable = new VideoStreamTexture.PlayVideoRunnable(videoUrl, looping, id);
        handler.postDelayed(pendingPlayRunnable, 500L);
    }

    /**
     * Returns 0 when the id is unknown or no new frame has arrived, 2 while the player's video
     * size flag is set, and 1 after a frame is latched and its coordinates sent. Must run on the
     * GL thread because updateTexImage writes the bound texture.
     */
    public static int renderVideoSprite(int id) {
        int ret = 0;
        VideoStreamTexture.VideoInstance instance = instances.get(id);
        if(instance != null) {
            // frameLock guards frameAvailable against onFrameAvailable, which is called from
            // another thread.
            synchronized(frameLock) {
                PreciousExoPlayer player = instance.getMediaPlayer();
                if(player.isVideoSizeFlag()) {
                    return 2;
                }

                if(!instance.isSurfaceReady()) {
                    return 0;
                }

                // Cleared before latching, so a frame that arrives during updateTexImage sets the
                // flag again and is picked up on the next call.
                instance.surfaceReady(false);
            }

            // Checked a second time outside the lock because the size flag can change between
            // releasing frameLock and latching the frame; the frame is then kept for a later call.
            if(instance.getMediaPlayer().isVideoSizeFlag()) {
                instance.surfaceReady(true);
                return 2;
            }

            instance.getSurfaceTexture().updateTexImage();
            float[] tex = new float[16];
            instance.getSurfaceTexture().getTransformMatrix(tex);
            checkGlError("updateTexImage");
            float[] st = new float[4];
            // The vector (s=0, t=1, 0, 1) is the top-left corner. With an identity transform it
            // maps to left 0 and top 1, and the second vector (1,0) gives right 1 and bottom 0;
            // crops or flips in the matrix shift these values.
            float[] inputST = new float[]{0.0F, 1.0F, 1.0F, 1.0F};
            Matrix.multiplyMV(st, 0, tex, 0, inputST, 0);
            instance.texCoordLeft = st[0];
            instance.texCoordTop = st[1];
            inputST[0] = 1.0F;
            inputST[1] = 0.0F;
            inputST[2] = 1.0F;
            inputST[3] = 1.0F;
            Matrix.multiplyMV(st, 0, tex, 0, inputST, 0);
            instance.texCoordRight = st[0];
            instance.texCoordBottom = st[1];
            nativeVideoSetTexCoords(id, instance.getTexCoordLeft(), instance.getTexCoordTop(), instance.getTexCoordRight(), instance.getTexCoordBottom());
            ret = 1;
        }

        return ret;
    }

    /**
     * Returns at once; the seek runs later on the GL thread, where the other seek and progress
     * checks also run.
     */
    public static void seekVideoSprite(final int id, final float position) {
        PreciousUiActivity.GetUiActivity().runOnGLThread(new Runnable() {
            @Override
            public final void run() {
                VideoStreamTexture.doSeekVideoSprite(id, position);
            }
        });
    }

    /**
     * Runs on the GL thread. On any setup failure the player, its surface and the GL texture are
     * released and the instance removed, but no failure callback is made.
     */
    public static void startMediaPlayback(final int id, String videoUrl, boolean looping) {
        PreciousExoPlayer mediaPlayer = null;
        final VideoStreamTexture.VideoInstance instance = instances.get(id);
        if(instance != null) {
            mediaPlayer = instance.getMediaPlayer();
            // A player that has ended, or already knew its size from earlier playback, is reset
            // before it takes a new source.
            if(mediaPlayer.isEnded() || videoSizeKnown) {
                PreciousExoPlayer.reset();
            }

            PreciousExoPlayer.setScreenOnWhilePlaying();
            PreciousExoPlayer.setAudioStreamType();
            // The listener captures this id and instance, so its events go to the sprite that
            // started playback, while the flags it writes are the shared static ones.
            mediaPlayer.setListener(new PreciousExoPlayer.Listener() {
                @Override
                public void onGotToEnd(PreciousExoPlayer player) {
                    nativeVideoFinished(id);
                }

                @Override
                public void onReadyToPlay(PreciousExoPlayer mp) {
                    Object[] readyLogArgs = new Object[1];
                    readyLogArgs[0] = "onReadyToPlay: " + instance.getWidth() + " x " + instance.getHeight();
                    // Only a ready event after a seek is sent to native code, using the stored
                    // dimensions; the first ready report comes from onVideoSizeChanged.
                    if (seekPending) {
                        readyLogArgs = new Object[1];
                        readyLogArgs[0] = "OnSeekCompleteListener: " + mp.getCurrentPosition();
                        nativeVideoReady(id, instance.getWidth(), instance.getHeight());
                        seekPending = false;
                    }
                }

                @Override
                public void onVideoSizeChanged(PreciousExoPlayer mp, int width, int height) {
                    // Only the first valid size after a start reports ready; later size changes
                    // update the dimensions and buffer size silently. A zero or negative dimension
                    // is reported as a failure.
                    if(width > 0 && height > 0) {
                        if(!videoSizeKnown) {
                            nativeVideoReady(id, width, height);
                        }

                        instance.setDimensions(width, height);
                        videoSizeKnown = true;
                        lastProgress = 0;
                    } else {
                        nativeVideoFailed(id);
                    }
                }
            });
            // Cleared after the listener is attached and before the source is set, so any stale
            // seek or size state from earlier playback is dropped.
            videoSizeKnown = false;
            seekPending = false;

            try {
                mediaPlayer.setDataSource(videoUrl);
            } catch (IOException e) {
                instance.cleanUp();
                GLES20.glDeleteTextures(1, new int[]{id}, 0);
                instances.remove(id);
                return;
            } catch (Exception e) {
                instance.cleanUp();
                GLES20.glDeleteTextures(1, new int[]{id}, 0);
                instances.remove(id);
                return;
            }

            try {
                PreciousExoPlayer.prepare();
            } catch (Exception e) {
                instance.cleanUp();
                GLES20.glDeleteTextures(1, new int[]{id}, 0);
                instances.remove(id);
            }
        }

    }

    /**
     * Pauses when pause is true, otherwise resumes with start2; unknown ids are ignored.
     */
    public static void updateVideoSprite(int id, boolean pause) {
        VideoStreamTexture.VideoInstance instance = instances.get(id);
        if(instance != null) {
            PreciousExoPlayer player = instance.getMediaPlayer();
            if(pause) {
                player.pause();
            } else {
                player.start2();
            }
        }

    }

    /**
     * Set by the first valid size event and cleared on start or finish. Progress, duration and
     * seek calls stay inert while it is false.
     */
    static boolean videoSizeKnown = false;
    static boolean seekPending = false;
    /**
     * Cached playback position in milliseconds returned by getVideoProgress.
     */
    static int lastProgress = 0;
    /**
     * Zero-length array used only as a monitor object.
     */
    static final Object[] frameLock = new Object[0];
    /**
     * Holds the player, the SurfaceTexture it draws into, the frame-ready flag and the last
     * texture coordinates for one sprite.
     */
    public static class VideoInstance {
    private SurfaceTexture surfaceTexture;
    private PreciousExoPlayer mediaPlayer;
    private boolean started;
    /**
     * Written under frameLock by the frame listener and by renderVideoSprite.
     */
    boolean frameAvailable;
    private int width;
    private int height;
    float texCoordLeft;
    float texCoordTop;
    float texCoordRight;
    float texCoordBottom;

    /**
     * The SurfaceTexture is attached to texture id, so this must run on the GL thread after that
     * texture exists. The player renders into a Surface wrapping it.
     */
    public VideoInstance(int id) {
        this.started = false;
        this.frameAvailable = false;
        this.width = 0;
        this.height = 0;
        this.mediaPlayer = new PreciousExoPlayer();
        PreciousUiActivity.GetUiActivity().getApplicationContext();
        PreciousExoPlayer.init();
        this.surfaceTexture = new SurfaceTexture(id);
        this.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized(VideoStreamTexture.frameLock) {
                    frameAvailable = true;
                }
            }
        });
        Surface surface = new Surface(this.surfaceTexture);
        this.mediaPlayer.setSurface(surface);
    }

    /**
     * Resets and releases the player and the SurfaceTexture, then drops both references, so
     * getMediaPlayer returns null afterwards. Exceptions are swallowed.
     */
    public void cleanUp() {
        try {
            PreciousExoPlayer.reset();
            this.mediaPlayer.release();
            this.surfaceTexture.release();
            this.mediaPlayer = null;
            this.surfaceTexture = null;
        } catch (Exception e) {
        }

    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Always false; buffering state is read by the static getIsBuffering instead.
     */
    public boolean getIsBuffering() {
        return false;
    }

    public PreciousExoPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    public float getTexCoordBottom() {
        return this.texCoordBottom;
    }

    public float getTexCoordLeft() {
        return this.texCoordLeft;
    }

    public float getTexCoordRight() {
        return this.texCoordRight;
    }

    public float getTexCoordTop() {
        return this.texCoordTop;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isSurfaceReady() {
        return this.frameAvailable;
    }

    /**
     * Also sets the SurfaceTexture's default buffer size, so decoded frames match the reported
     * video size.
     */
    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
        this.surfaceTexture.setDefaultBufferSize(this.width, this.height);
    }


    public void surfaceReady(boolean ready) {
        this.frameAvailable = ready;
    }
}

/**
 * Posted on the main handler and then hops to the GL thread, where the GL and player setup in
 * startMediaPlayback must run.
 */
private static class PlayVideoRunnable implements Runnable {
    int spriteId;
    String videoUrl;
    boolean looping;

    PlayVideoRunnable(String url, boolean loop, int id) {
        this.videoUrl = url;
        this.looping = loop;
        this.spriteId = id;
    }

    @Override
    public void run() {
        PreciousUiActivity.GetUiActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                VideoStreamTexture.startMediaPlayback(spriteId, videoUrl, looping);
            }
        });
        // Cleared after the GL task is queued, so a later playVideoSprite has nothing to cancel.
        pendingPlayRunnable = null;
    }
    }

    /**
     * Keyed by GL texture name. Entries are added by initVideoSprite and removed by
     * finishVideoSprite or a failed startMediaPlayback.
     */
    private static Map<Integer, VideoInstance> instances = new HashMap();

}
