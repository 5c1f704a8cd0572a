package com.jallalio.myeye;

import android.media.MediaCodec;

import com.ixteza.precious.PreciousLog;

import java.util.TimerTask;

/**
 * Timer task that rebuilds the inactive audio codec, at index activeIndex ^ 1, for the next
 * segment.
 */
class PBDEncoder$2$2 extends TimerTask {
    private PBDEncoderLoop outer;

    PBDEncoder$2$2(PBDEncoderLoop outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Does nothing once a stop is pending or requested.
        if (!this.outer.encoder.stopPending && !this.outer.encoder.stopRequested) {
            // The flag stays true for the whole rebuild. An exception before the end leaves it
            // set.
            this.outer.encoder.releasingCodecs = true;

            // Log message is built but not emitted
            PreciousLog.LoggingLevel level = PreciousLog.LoggingLevel.WARNING;
            (new Object[1])[0] = "PREPPING NEXT SEGMENT " + (this.outer.encoder.activeIndex ^ 1);
            PBDEncoder.access$4900(this.outer.encoder, PBDEncoder.access$5600(this.outer.encoder, this.outer.encoder.activeIndex ^ 1));
            ((MediaCodec)this.outer.encoder.audioCodecs.get(this.outer.encoder.activeIndex ^ 1)).release();
            this.outer.encoder.audioCodecs.set(this.outer.encoder.activeIndex ^ 1, PBDEncoder.access$3700(this.outer.encoder, this.outer.encoder.audioFormat, this.outer.encoder.audioConfig));
            level = PreciousLog.LoggingLevel.WARNING;
            (new Object[1])[0] = "DONE PREPPING NEXT SEGMENT " + (this.outer.encoder.activeIndex ^ 1);
            this.outer.encoder.releasingCodecs = false;
        }

    }
}
