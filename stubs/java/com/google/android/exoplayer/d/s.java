// Stand-in for ExoPlayer r1's HTTP data source (shrunk name d.s): no chunk is loaded through it.
package com.google.android.exoplayer.d;

public final class s {
    public s(String userAgent, g bandwidthMeter) {
    }
}
