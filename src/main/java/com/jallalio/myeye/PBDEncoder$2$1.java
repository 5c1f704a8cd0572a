package com.jallalio.myeye;

import com.ixteza.precious.PreciousLog;

/**
 * Runs on the GL thread with the total duration captured when it was posted.
 */
class PBDEncoder$2$1 implements Runnable {
    private float duration;

    PBDEncoder$2$1(PBDEncoderLoop outer, float duration) {
        this.duration = duration;
    }

    @Override
    public void run() {
        // Save a local copy with the full recording duration
        // Log message is built but not emitted
        PreciousLog.LoggingLevel level = PreciousLog.LoggingLevel.INFO;
        (new Object[1])[0] = "full duration: " + this.duration;
        PBDEncoder.nativeVideoSaveLocalCopy(this.duration);
    }
}
