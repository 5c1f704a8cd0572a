// Stand-in for ExoPlayer r1's HLS playlist: the playlist text as fetched, from its URL.
package com.google.android.exoplayer.hls;

public final class HlsPlaylist {
    final String url;
    final String text;

    HlsPlaylist(String url, String text) {
        this.url = url;
        this.text = text;
    }
}
