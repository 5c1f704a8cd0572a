// Stand-in for ExoPlayer r1's track renderer. A renderer is not rebuilt: it renders nothing.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
