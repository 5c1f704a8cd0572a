// Stand-in for ExoPlayer r1's HLS sample source: it reads samples for the renderers from the chunk source; as
// the renderers are not rebuilt, nothing asks it for any.
package com.google.android.exoplayer.hls;

public final class HlsSampleSource {
    public HlsSampleSource(HlsChunkSource chunkSource, boolean flag, int count) {
    }
}
