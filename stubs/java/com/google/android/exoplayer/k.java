// Stand-in for ExoPlayer r1's audio track renderer (shrunk name k). A renderer is not rebuilt: it plays nothing.
package com.google.android.exoplayer;

public final class k extends f {
    public k(z source) {
    }
}
