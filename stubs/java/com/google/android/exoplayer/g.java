// Stand-in for ExoPlayer r1's player listener (shrunk name g).
package com.google.android.exoplayer;

public interface g {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayWhenReadyCommitted();

    void onPlayerError(d_2 error);
}
