// Stand-in for ExoPlayer r1's bandwidth meter: no chunk is loaded, so it measures nothing.
package com.google.android.exoplayer.upstream;

public final class DefaultBandwidthMeter {
}
