/*
 * Holds the state of one video quality level: its size, quality, bitrate and frame rate, the codec
 * formats and BufferInfo, the track and end-of-stream indices, and the counters and timing used to
 * cut output into segments.
 */
package com.jallalio.myeye;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class PBDEncoder$EncoderFormat {
    int width;
    int height;
    int quality;
    int bitrate;
    int fps;
    int trackIndex;
    int eosIndex;
    MediaFormat mediaFormat;
    MediaFormat outputFormat;
    MediaCodec.BufferInfo bufferInfo;
    String mimeType;
    boolean recycleUnused;
    boolean ready;
    PBDEncoder$VideoFrame pendingFrame;
    long frameIndex;
    long targetFrames;
    long baseTime;
    int pendingOutputs;
    int segmentFrames;
    int rotation;
    int bufferCount;
    int pendingCount;
    /**
     * Capacity is 16, so offer fails once sixteen frames are waiting.
     */
    BlockingQueue<PBDEncoder$VideoFrame> frameQueue = new LinkedBlockingQueue<>(16);

    private PBDEncoder$EncoderFormat(PBDEncoder encoder) {
    }

    PBDEncoder$EncoderFormat(PBDEncoder encoder, byte ignored) {
        this(encoder);
    }
}
