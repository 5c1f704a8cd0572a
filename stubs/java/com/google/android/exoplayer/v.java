// Stand-in for ExoPlayer r1's video renderer event listener (shrunk name v).
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.view.Surface;

public interface v {
    void onDroppedFrames(int count, long elapsedMs);

    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

    void onDrawnToSurface(Surface surface);

    void onDecoderInitializationError(n error);

    void onCryptoError(MediaCodec.CryptoException error);
}
