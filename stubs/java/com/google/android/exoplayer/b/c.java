// Stand-in for ExoPlayer r1's HLS chunk source (shrunk name b.c): the playlist and where to load its
// chunks from; as the renderers are not rebuilt, no chunk is ever asked for.
package com.google.android.exoplayer.b;

import com.google.android.exoplayer.d.g;
import com.google.android.exoplayer.d.s;

public final class c {
    public c(s dataSource, String playlistUrl, i playlist, g bandwidthMeter, int[] variantIndices, int mode) {
    }
}
