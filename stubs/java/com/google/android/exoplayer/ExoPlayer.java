// Stand-in for ExoPlayer r1's player interface, with its playback states, its listener and its factory, which
// makes the player stand-in ExoPlayerImpl.
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    final class Factory {
        /**
         * The renderer count and buffer times are ignored here; the library's factory hands them
         * to its player.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl();
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void sendMessage(TrackRenderer target, int messageType, Object message);

    void blockingSendMessage(TrackRenderer target, int messageType, Object message);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void release();

    int getPlaybackState();

    boolean getPlayWhenReady();

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();
}
