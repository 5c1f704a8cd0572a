package com.ixteza.precious;

import com.google.android.exoplayer.b.i;
import com.google.android.exoplayer.b.j;
import com.google.android.exoplayer.d.g;
import com.google.android.exoplayer.d.s;
import com.google.android.exoplayer.e.c;
import com.google.android.exoplayer.e.d;
import com.google.android.exoplayer.f;
import com.google.android.exoplayer.k;
import com.google.android.exoplayer.u;
import com.google.android.exoplayer.z;

import java.io.IOException;

public class HlsRendererBuilder implements d<i>, PreciousExoPlayer.RendererBuilder {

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
        c<i> manifestFetcher = new c<>(new j(), this.contentId, this.url, this.userAgent);
        manifestFetcher.a(player.getHandler().getLooper(), this);
        PreciousLog.log(this, PreciousLog.LoggingLevel.INFO, "HlsRendererBuilder.buildRenderers End");
    }

    @Override
    public void onManifest(String str, i manifest) {
        PreciousLog.log(this, PreciousLog.LoggingLevel.INFO, "HlsRendererBuilder.onManifest Start: " + manifest + "  " + str);

        g bandwidthMeter = new g();
        s dataSource = new s(this.userAgent, bandwidthMeter);
        com.google.android.exoplayer.b.c source = new com.google.android.exoplayer.b.c(dataSource, this.url, manifest, bandwidthMeter, null, 0);
        z chunkSampleSource = new z(source, true, 3);

        // index 0 is the video renderer, index 1 the audio renderer
        f[] renderers = new f[2];
        renderers[0] = new u(chunkSampleSource, 1, 5000L, this.player.getHandler(), this.player, 50);
        renderers[1] = new k(chunkSampleSource);
        this.callback.onRenderers((u) renderers[0], (k) renderers[1]);
    }

    @Override
    public void onManifestError(String str, IOException e) {
        PreciousLog.log(this, PreciousLog.LoggingLevel.INFO, "HlsRendererBuilder.onManifestError Start: " + e + "  " + str);

        this.callback.onRenderersError(e);
    }
}
