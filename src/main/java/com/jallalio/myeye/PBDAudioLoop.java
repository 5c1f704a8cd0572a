package com.jallalio.myeye;

import android.os.Process;

import java.nio.ByteBuffer;
import java.util.NoSuchElementException;

/**
 * Audio capture loop. It runs until stopPending is set, or for one last pass after stopRequested
 * is seen.
 */
class PBDAudioLoop implements Runnable {
    private PBDEncoder encoder;

    PBDAudioLoop(PBDEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void run() {

        Thread.currentThread().setName("AudioRecordThread");
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Progress is reported as seconds since this start time.
        this.encoder.audioStartTimeNs = System.nanoTime();
        // Now begin recording and onward!
        while(!this.encoder.stopPending) {
            PBDEncoder.nativeVideoSetProgress((float)(System.nanoTime()-this.encoder.audioStartTimeNs)/1000000000.0F);

            boolean endOfStream = false;
            // The current pass still reads and queues audio before the loop breaks on a stop.
            synchronized(this.encoder.stopLock) {
                endOfStream = this.encoder.stopRequested;
            }

            ByteBuffer thisBuf;
            // Grab a buffer from the pool, or grab the oldest pending one instead.
            try {
                thisBuf = this.encoder.audioBufferPool.remove();
            } catch (NoSuchElementException e) {
                // With the pool empty, the oldest queued buffer is reused and its unsent audio is
                // lost. If the queue is empty too, a new buffer is made.
                thisBuf = this.encoder.audioQueue.poll();
                if (thisBuf == null)
                    thisBuf = ByteBuffer.allocateDirect(PBDEncoder.AUDIO_FRAME_BYTES);
            }

            // Read audio into it
            int readVal = PBDEncoder.audioRecord.read(thisBuf, PBDEncoder.AUDIO_FRAME_BYTES);
            // Nothing was read, so the buffer goes straight back to the pool.
            if(readVal <= 0) {
                this.encoder.audioBufferPool.add(thisBuf);
            } else {
                if(!this.encoder.audioQueue.offer(thisBuf)) {
                    // The queue is full, so the buffer returns to the pool and the audio just read
                    // into it is dropped.
                    this.encoder.audioBufferPool.add(thisBuf);
                }
            }
            if (endOfStream) {
                PBDEncoder.audioRecord.stop();
                break;
            }
        }

    }
}
