package com.ixteza.precious;

import android.app.Activity;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;

import com.ixteza.precious.PreciousLog.LoggingLevel;

// Class for HLS Streaming
public class PreciousExoPlayer implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener
{
	/**
	 * Main-looper handler; setDataSource posts player creation to it, so the player is built on
	 * the main thread.
	 */
	private Handler handler;
	private static PreciousUiActivity activity;
	private boolean videoSizeFlag = false;
	
	// Self reference, registered as the player's listener
	PreciousExoPlayer player;
    
	RendererBuilder rendererBuilder;
	RendererBuilderCallback rendererBuilderCallback;
	/**
	 * Stays null until the posted job in setDataSource has run, so every method checks it before
	 * use.
	 */
	ExoPlayer exoPlayer;
	MediaCodecVideoTrackRenderer renderers;
	Surface surface;
	String dataSource;
	/**
	 * May be null; every callback checks it before calling it.
	 */
	private Listener listener;
	
	// Number of renderers the player is created with
	public static final int RENDERER_COUNT = 2;
	/**
	 * Renderer index 0; the surface is always sent to the video renderer, as MSG_SET_SURFACE.
	 */
	public static final int TYPE_VIDEO = 0;
	public static final int TYPE_AUDIO = 1;
	
    public interface Listener 
    {
        void onVideoSizeChanged(PreciousExoPlayer player, int width, int height);
        void onReadyToPlay(PreciousExoPlayer player);
        void onGotToEnd(PreciousExoPlayer player);
    }
	
    public static interface RendererBuilder 
    {
        void buildRenderers(PreciousExoPlayer player, RendererBuilderCallback callback);
    }
    
    /**
     * Hands the built renderers to the player, but only if this callback is still the current one.
     */
    static final class RendererBuilderCallback 
    {
    	private PreciousExoPlayer player;

        RendererBuilderCallback(PreciousExoPlayer player)
        {
            this.player = player;
        }
	  
        public final void onRenderers(MediaCodecVideoTrackRenderer renderers, MediaCodecAudioTrackRenderer bandwidthMeter) 
        {
        	PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "RendererBuilderCallback.onRenderers: " + renderers + " " + bandwidthMeter);
        	PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.onRenderers");
            // An outdated callback is ignored, so results of an earlier build never reach a newer
            // player.
            if (this.player.rendererBuilderCallback == this) 
            {
            	// Cleared first so a second result for the same build is ignored.
            	this.player.rendererBuilderCallback = null;
            	this.player.renderers = renderers;
                if (this.player.exoPlayer != null && this.player.renderers != null) 
                {
                    this.player.exoPlayer.prepare(this.player.renderers, bandwidthMeter);
                    
                    // Trigger playback
                    PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.maybeStartPlayback: " + this.player.surface + " " + this.player.renderers);
                    // Playback waits for a valid surface; otherwise setSurface later routes the
                    // surface to the renderers, but this method does not start playback again.
                    if (this.player.renderers == null || this.player.surface == null || !this.player.surface.isValid()) 
                    {
                        return;
                    }
                    else
                    {                  	
	                	PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.maybeStartPlayback: Surface OK");
	                    // Sends the surface to the video renderer before playback is requested, so frames
	                    // have a target.
	                    this.player.exoPlayer.sendMessage(this.player.renderers, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, this.player.surface);
	                    this.player.exoPlayer.setPlayWhenReady(true);
                    }
                }
            }
        }

        public final void onRenderersError(Exception e) 
        {
        	PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "RendererBuilderCallback.onRenderersError: " + e);
        	PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.onRenderersError: " + e);
            // Only the current callback clears the field; an outdated error leaves a newer build
            // pending.
            if (this.player.rendererBuilderCallback == this) 
            {
            	this.player.rendererBuilderCallback = null;
            }
        }
    }
	
	PreciousExoPlayer()
	{
		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.ConstructorStart");
		player = this;
		// The activity is static, so the last player created sets it for all instances.
		activity = PreciousJNI.GetMainActivity();
        handler = new Handler(activity.getMainLooper());
		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.ConstructorEnd");	
	}
	
	final Handler getHandler() 
	{
        return handler;
    }
	
	final void seekTo(int ms) 
	{
        // Does nothing until the player exists; a seek always resumes playback.
        if (this.exoPlayer != null) 
        {
            this.exoPlayer.seekTo(ms);
            this.exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Stores the surface even before renderers exist, so onRenderers can use it once they arrive.
     */
    final void setSurface(Surface surface)
    {
        this.surface = surface;
        if (this.exoPlayer != null && this.renderers != null)
        {
            this.exoPlayer.blockingSendMessage(this.renderers, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, this.surface);
        }
    }

    final void setListener(Listener listener)
    {
        this.listener = listener;
    }
    
    final void setDataSource(String dataSource) throws java.io.IOException {
    	PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.setDataSource: " + dataSource);
        this.dataSource = dataSource;
        
        this.handler.post(new Runnable()
        {
        	@Override
        	public void run() 
        	{
        		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.RunOnUIThread Start");
        		// The player this one replaces is released first.
        		if (PreciousExoPlayer.this.exoPlayer != null)
        		{
        			PreciousExoPlayer.this.exoPlayer.release();
        		}
                // The numbers are renderer count, 1000 and 5000 as given to the player factory.
                PreciousExoPlayer.this.exoPlayer = ExoPlayer.Factory.newInstance(PreciousExoPlayer.RENDERER_COUNT, 1000, 5000);
                PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.AddListener");
                // The self reference is registered, so all player events come back to this object.
                PreciousExoPlayer.this.exoPlayer.addListener(PreciousExoPlayer.this.player);
                PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.getRendererBuilder()");

                // Currently set up with a hard coded Hls stream
                PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.getRendererBuilder()");
                // Every data source is built as HLS, whatever the URL form.
                player.rendererBuilder = new HlsRendererBuilder("Precious", player.dataSource, "ContentId");
                PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.RendererBuilderCallback");
                player.rendererBuilderCallback = new RendererBuilderCallback(player);
                PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.buildRenderers");
                player.rendererBuilder.buildRenderers(player, player.rendererBuilderCallback);
                PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.RunOnUIThread End");
        	}
        });
	}

    /**
     * Clears the fields at once while the actual release runs on a background thread, so this call
     * does not block.
     */
    final void release() 
    {
    	PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.release Start");
    	// A creation job from setDataSource that has not run yet is dropped, so it makes no player.
    	this.handler.removeCallbacksAndMessages(null);
    	if (this.surface != null)
    	{
    		// The surface is released here, so a later setSurface needs a new one.
    		this.surface.release();
    		this.surface = null;
    	}
        if (this.exoPlayer != null) 
        {
        	// The player is copied into the thread because the field is cleared right after start.
        	final ExoPlayer   oldPlayer = exoPlayer;
        	(new Thread() 
        	{
        		private ExoPlayer exoPlayer;
        		{
        			this.exoPlayer = oldPlayer;
        		}
        		
                @Override
                public void run() 
                {
            		if (this.exoPlayer != null) 
            		{
            			this.exoPlayer.release(); // Release and destroy MP exoPlayer.
            		} 
                }
            }).start();
        	exoPlayer = null;
        }
        this.renderers = null;
    }
    
    /**
     * Returns 0 when there is no player. Polling this may itself pause playback and report the
     * end.
     */
    final long getCurrentPosition() 
    {
    	long pos = 0;
    	if (this.exoPlayer != null)
    	{
    		if (isEnded())
    		{
            	final long duration = this.exoPlayer.getDuration();
            	// Position past the duration while still in the ready state: force the end
            	if (duration > 0 && this.exoPlayer.getCurrentPosition() > duration && this.exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY)
            	{
            		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.ForceEnd: ");
 	            	// Pausing clears the play request, so isEnded turns false and the end is
 	            	// reported only once.
 	            	pause(); // Stop playback
 	            	if (this.listener != null)
 	            	{
 	            		this.listener.onGotToEnd(this);
 	            	}
            	}  		
    		}
            
            pos = this.exoPlayer.getCurrentPosition();
    	}
    	
    	return pos;
    }
    
    final boolean isReady() 
    {
        return this.exoPlayer != null && this.exoPlayer.getPlaybackState() == ExoPlayer.STATE_BUFFERING;
    }
    
    final long getDuration() 
    {
    	return this.exoPlayer != null ? this.exoPlayer.getDuration() : 0;
    }
    
    public Activity getActivity() 
    {
        return PreciousExoPlayer.activity;
    }

    final long getBufferedPosition() 
    {
        return this.exoPlayer != null ? this.exoPlayer.getBufferedPosition() : 0;
    }

    final boolean isVideoSizeFlag() 
    {
        return this.videoSizeFlag;
    }

    final boolean isEnded() 
    {
        // Ready state while playback is still requested
        return this.exoPlayer != null && this.exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY && this.exoPlayer.getPlayWhenReady();
    }
    
    final void pause() {
        if (this.exoPlayer != null) 
        {
            this.exoPlayer.setPlayWhenReady(false);
        }
    }

    final void start2() 
    {
        PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.start Start");
    	if (this.exoPlayer != null) 
    	{
            this.exoPlayer.setPlayWhenReady(true);
        }
    }

	// Nothing to do: the constructor already sets the player up.
	static void init() {}
	// Nothing to do: setDataSource releases the player it replaces and starts over with a new one.
	static void reset() {}
	// Nothing to do: setDataSource already fetches the playlist and prepares the player with its renderers.
	static void prepare() {}
	// Nothing to do: the video goes into a GL texture, with no view of its own to keep the screen on.
	static void setScreenOnWhilePlaying() {}
	// Nothing to do: the player's audio already plays on the music stream.
	static void setAudioStreamType() {}
    
	@Override		// must define unused function to satisfy interface / abstract
	public void onCryptoError(MediaCodec.CryptoException error) 
	{
		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.onCryptoError: " + error);
	}

	@Override				// must define unused function to satisfy interface / abstract
	public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException error) 
	{
		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.onDecoderInitializationError: " + error);
	}

	@Override
	public void onDrawnToSurface(Surface surface)
	{
		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.onDrawnToSurface");
	}

	@Override					// must define unused function to satisfy interface / abstract
	public void onDroppedFrames(int count, long elapsedMs) 
	{
		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.onDroppedFrames: " + count + " " + elapsedMs);
	}

	@Override						// must define unused function to satisfy interface / abstract
	public void onPlayWhenReadyCommitted() 
	{
		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.onPlayWhenReadyCommitted");
        // Only a commit with playback requested is reported as ready; a commit to pause, or one
        // arriving after release() cleared the player, is not.
        if (this.listener != null && this.exoPlayer != null && this.exoPlayer.getPlayWhenReady())
        {
        	this.listener.onReadyToPlay(this);
        }
	}

	@Override	
	public void onPlayerError(ExoPlaybackException error) 
	{
		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.onPlayerError: " + error);
	}

	@Override	
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) 
	{
		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.onPlayerStateChanged: " + playWhenReady + " " + playbackState);
        // STATE_ENDED counts as the end here, separately from the forced end in getCurrentPosition.
        if (playbackState == ExoPlayer.STATE_ENDED && this.listener != null)
        { 			
            this.listener.onGotToEnd(this);
        }
	}

	@Override	
	public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) 
	{
		PreciousLog.Log("PreciousExoPlayer", LoggingLevel.INFO, "PreciousExoPlayer.onVideoSizeChanged: " + width + " x " + height + " " + pixelWidthHeightRatio);
		if (this.listener != null)
		{	
			this.listener.onVideoSizeChanged(this, width, height);
		}
        // Set when either side is exactly 16, e.g. 16 x 9 sets it, 1280 x 720 clears it.
        this.videoSizeFlag = width == 16 || height == 16;

	}
}
