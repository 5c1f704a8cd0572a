// Stand-in for ExoPlayer r1's HLS sample source (shrunk name z): it reads samples for the renderers from
// the chunk source; as the renderers are not rebuilt, nothing asks it for any.
package com.google.android.exoplayer;

public final class z {
    public z(com.google.android.exoplayer.b.c chunkSource, boolean flag, int count) {
    }
}
