// Stand-in for ExoPlayer r1's HTTP data source: no chunk is loaded through it.
package com.google.android.exoplayer.upstream;

public final class UriDataSource {
    public UriDataSource(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    }
}
