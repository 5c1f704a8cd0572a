package com.jallalio.myeye;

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
        PBDEncoder.audioRecord.startRecording();

        // Start up the main thread & an audio thread.
        // Busy-waits without sleeping until a frame has been seen and setup is done, or a stop is
        // requested.
        while((!this.encoder.frameSeen || !this.encoder.initialised) && !this.encoder.stopRequested){}

        // On a stop during the wait the worker threads are never started, and this thread closes
        // the encoder itself.
        if(this.encoder.stopRequested){
            PBDEncoder.audioRecord.stop();
            this.encoder.close(true);
            return;
        }


        // The worker threads start only after the wait above succeeds.
        this.encoder.frameThread.start();
        this.encoder.recordingThread.start();
    }
}
