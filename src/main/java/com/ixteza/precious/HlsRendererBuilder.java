/*
 * Builds ExoPlayer renderers for an HLS stream in two steps. buildRenderers stores the player and
 * callback and starts a single asynchronous playlist load on the player's handler looper. Later,
 * onManifest or onManifestError reports through the stored callback. On success, one HLS sample
 * source feeds both a video renderer and an audio renderer. buildRenderers must run before either
 * manifest callback, because both use the fields it sets.
 */
package com.ixteza.precious;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

public class HlsRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist>, PreciousExoPlayer.RendererBuilder {

    private final String userAgent;
    private final String url;
    private final String contentId;

    private PreciousExoPlayer player;
    private PreciousExoPlayer.RendererBuilderCallback callback;

    public HlsRendererBuilder(String userAgent, String url, String contentId) {
        this.userAgent = userAgent;
        this.url = url;
        this.contentId = contentId;
    }

    @Override
    public void buildRenderers(PreciousExoPlayer player, PreciousExoPlayer.RendererBuilderCallback callback) {
        PreciousLog.log(this, PreciousLog.LoggingLevel.INFO, "HlsRendererBuilder.buildRenderers Start: " + this.url + "  " + this.contentId);
        this.player = player;
        this.callback = callback;
        ManifestFetcher<HlsPlaylist> manifestFetcher = new ManifestFetcher<>(new HlsPlaylistParser(), this.contentId, this.url, this.userAgent);
        // singleLoad returns at once and the result arrives later on this looper, so the "End" log
        // appears before any renderer exists.
        manifestFetcher.singleLoad(player.getHandler().getLooper(), this);
        PreciousLog.log(this, PreciousLog.LoggingLevel.INFO, "HlsRendererBuilder.buildRenderers End");
    }

    @Override
    public void onManifest(String contentId, HlsPlaylist manifest) {
        PreciousLog.log(this, PreciousLog.LoggingLevel.INFO, "HlsRendererBuilder.onManifest Start: " + manifest + "  " + contentId);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The same bandwidth meter instance is handed to both the data source and the chunk
        // source, so both work from one set of measurements.
        UriDataSource dataSource = new UriDataSource(this.userAgent, bandwidthMeter);
        HlsChunkSource source = new HlsChunkSource(dataSource, this.url, manifest, bandwidthMeter, null, 0);
        HlsSampleSource chunkSampleSource = new HlsSampleSource(source, true, 3);

        // index 0 is the video renderer, index 1 the audio renderer
        TrackRenderer[] renderers = new TrackRenderer[2];
        // Both renderers read from the same sample source; the video renderer reports its events
        // to the player through the player's handler.
        renderers[0] = new MediaCodecVideoTrackRenderer(chunkSampleSource, 1, 5000L, this.player.getHandler(), this.player, 50);
        renderers[1] = new MediaCodecAudioTrackRenderer(chunkSampleSource);
        // The casts match the order in which the array was filled: index 0 holds the video
        // renderer and index 1 the audio renderer.
        this.callback.onRenderers((MediaCodecVideoTrackRenderer) renderers[0], (MediaCodecAudioTrackRenderer) renderers[1]);
    }

    @Override
    public void onManifestError(String contentId, IOException e) {
        PreciousLog.log(this, PreciousLog.LoggingLevel.INFO, "HlsRendererBuilder.onManifestError Start: " + e + "  " + contentId);

        // The IOException is passed to the callback unchanged, and no renderers are built on this
        // path.
        this.callback.onRenderersError(e);
    }
}
