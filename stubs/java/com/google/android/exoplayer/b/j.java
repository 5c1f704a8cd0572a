// Stand-in for ExoPlayer r1's HLS playlist parser (shrunk name b.j): keeps the fetched text as the playlist.
package com.google.android.exoplayer.b;

public final class j implements com.google.android.exoplayer.e.c.a<i> {
    @Override
    public i a(String url, String body) {
        return new i(url, body);
    }
}
