// Stand-in for ExoPlayer r1's HLS chunk source: the playlist and where to load its chunks from; as the
// renderers are not rebuilt, no chunk is ever asked for.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.UriDataSource;

public final class HlsChunkSource {
    public HlsChunkSource(UriDataSource dataSource, String playlistUrl, HlsPlaylist playlist, DefaultBandwidthMeter bandwidthMeter, int[] variantIndices, int mode) {
    }
}
