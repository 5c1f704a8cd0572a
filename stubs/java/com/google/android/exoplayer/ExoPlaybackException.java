// Stand-in for ExoPlayer r1's playback exception.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
