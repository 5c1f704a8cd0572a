// Stand-in for ExoPlayer r1's video track renderer, with its event listener and its surface message. A renderer
// is not rebuilt: it decodes and draws nothing, so it never reports to its listener.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.hls.HlsSampleSource;

public final class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    // The message type that hands the renderer its surface.
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
        void onDroppedFrames(int count, long elapsedMs);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);

        void onDecoderInitializationError(DecoderInitializationException error);

        void onCryptoError(MediaCodec.CryptoException error);
    }

    public MediaCodecVideoTrackRenderer(HlsSampleSource source, int scalingMode, long joiningTimeMs, Handler eventHandler, EventListener eventListener, int droppedFrameCountToNotify) {
    }
}
