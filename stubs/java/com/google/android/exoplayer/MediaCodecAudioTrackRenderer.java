// Stand-in for ExoPlayer r1's audio track renderer. A renderer is not rebuilt: it plays nothing.
package com.google.android.exoplayer;

import com.google.android.exoplayer.hls.HlsSampleSource;

public final class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    public MediaCodecAudioTrackRenderer(HlsSampleSource source) {
    }
}
