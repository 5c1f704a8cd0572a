// Stand-in for ExoPlayer r1's HLS playlist (shrunk name b.i): the playlist text as fetched, from its URL.
package com.google.android.exoplayer.b;

public final class i {
    final String url;
    final String text;

    i(String url, String text) {
        this.url = url;
        this.text = text;
    }
}
