// Stand-in for ExoPlayer r1's MediaCodec track renderer, the base of the video and audio renderers, with its
// decoder initialisation exception. A renderer is not rebuilt: it decodes nothing.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {
    public static class DecoderInitializationException extends Exception {
    }
}
