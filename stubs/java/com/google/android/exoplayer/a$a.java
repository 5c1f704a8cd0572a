// Stand-in for ExoPlayer r1's player factory (shrunk name a$a): makes the player stand-in e_2.
package com.google.android.exoplayer;

public final class a$a {
    public static e_2 a(int rendererCount, int minBufferMs, int minRebufferMs) {
        return new e_2();
    }
}
