/*
 * Pairs a frame buffer with a timestamp, converting nanoseconds to microseconds by integer
 * division, so 1,500,999 ns becomes 1500.
 */
package com.jallalio.myeye;

import java.nio.ByteBuffer;

class PBDEncoder$VideoFrame {
    ByteBuffer data;
    long timeUs;

    public PBDEncoder$VideoFrame(PBDEncoder encoder, ByteBuffer data, long timeNs) {
        this.data = data;
        this.timeUs = timeNs/1000L;
    }
}
