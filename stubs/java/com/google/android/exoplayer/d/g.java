// Stand-in for ExoPlayer r1's bandwidth meter (shrunk name d.g): no chunk is loaded, so it measures nothing.
package com.google.android.exoplayer.d;

public final class g {
}
