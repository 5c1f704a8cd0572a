package com.jallalio.myeye;

import com.ixteza.precious.PreciousLog;

/**
 * Primer thread: starts audio, then waits for video before starting the worker threads.
 */
class PBDPrimer implements Runnable {
    private PBDEncoder encoder;

    PBDPrimer(PBDEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void run() {
        // Helper thread to wait for the recorder to be ready
        Thread.currentThread().setName("mPrimerThread");
        // Start up the audio recording - and our code with it.
        // Log messages are built but not emitted
        PreciousLog.LoggingLevel level = PreciousLog.LoggingLevel.INFO;
        (new Object[1])[0] = "Starting audio recording....";
        PBDEncoder.audioRecord.startRecording();

        // Start up the main thread & an audio thread.
        level = PreciousLog.LoggingLevel.INFO;
        (new Object[1])[0] = "Waiting on camera preview to start....";
        // Busy-waits without sleeping until a frame has been seen and setup is done, or a stop is
        // requested.
        while((!this.encoder.frameSeen || !this.encoder.initialised) && !this.encoder.stopRequested){}

        if(this.encoder.stopRequested){
            level = PreciousLog.LoggingLevel.WARNING;
            (new Object[1])[0] = "STOPPED before we even began....";
            PBDEncoder.audioRecord.stop();
            this.encoder.close(true);
            return;
        }


        level = PreciousLog.LoggingLevel.INFO;
        (new Object[1])[0] = "Here we go - video incoming, start audio....";
        // The worker threads start only after the wait above succeeds.
        this.encoder.frameThread.start();
        this.encoder.recordingThread.start();
    }
}
