// Stand-in for ExoPlayer r1's HLS playlist parser: keeps the fetched text as the playlist.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.util.ManifestFetcher;

public final class HlsPlaylistParser implements ManifestFetcher.ManifestParser<HlsPlaylist> {
    @Override
    public HlsPlaylist parse(String url, String body) {
        return new HlsPlaylist(url, body);
    }
}
