// Stand-in for ExoPlayer r1's decoder initialisation exception (shrunk name n).
package com.google.android.exoplayer;

public class n extends Exception {
}
