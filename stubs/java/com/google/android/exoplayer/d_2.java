// Stand-in for ExoPlayer r1's playback exception (shrunk name d_2).
package com.google.android.exoplayer;

public class d_2 extends Exception {
}
