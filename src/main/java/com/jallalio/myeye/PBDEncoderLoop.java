/*
 * Runs the encoder's main thread: it resets the per-recording counters and then loops until
 * stopPending is set. On each pass it checks whether a stop was requested or the current audio
 * segment is full. At such a boundary it flushes the video formats, queues final empty video and
 * audio inputs with the flag set, and drains the codecs. It then either finalises the last segment
 * and leaves the loop, or finalises this segment, starts the next one and schedules a timer task
 * that rebuilds the idle audio codec. Otherwise it drains output and feeds more input, and each
 * pass ends by blocking while the encoder is paused.
 */
package com.jallalio.myeye;

import android.os.Process;

import com.ixteza.precious.PreciousUiActivity;

import java.util.Timer;
import java.util.TimerTask;

class PBDEncoderLoop implements Runnable {
    final PBDEncoder encoder;
    /**
     * Multiplies every per-segment target computed at the start of run.
     */
    private float scale;

    PBDEncoderLoop(PBDEncoder encoder, float scale) {
        this.encoder = encoder;
        this.scale = scale;
    }

    @Override
    public void run() {

        // Main thread...
        String oldAudioName = Thread.currentThread().getName();
        Thread.currentThread().setName("PBDEncoderThread");
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Stays false until close has returned at the very end of run.
        this.encoder.threadFinished = false;

        // Reset remaining variables
        this.encoder.audioStartTimeUs = -1L;
        this.encoder.lastHqVideoTimeUs = 0L;
        this.encoder.lastSqVideoTimeUs = 0L;
        this.encoder.audioSampleCount = 0L;
        this.encoder.lastAudioPtsUs = 0L;
        this.encoder.audioFrameIndex = 0;
        this.encoder.paddedFrames = 0L;
        this.encoder.segmentEmpty = true;
        // Frames per segment are scale*fps, truncated; scale 2 at 30 fps gives 60.
        this.encoder.hqFormat.targetFrames = (long)(this.scale * this.encoder.hqFormat.fps);

        this.encoder.formats.get(0).targetFrames = (long)(this.scale * this.encoder.formats.get(0).fps);
        this.encoder.formats.get(1).targetFrames = (long)(this.scale * this.encoder.formats.get(1).fps);
        // Audio frames per segment are 44*scale, truncated; scale 2 gives 88, and audioFrameIndex
        // is compared against this count.
        this.encoder.audioSamplesPerSegment = (int)(44.0F * this.scale);
        // Frame duration in microseconds; 30 fps gives 33333.
        this.encoder.videoFrameTime = (long) (1E6f /this.encoder.hqFormat.fps);
        // A new Timer is made on each run, and it is cancelled only on the stopPending exit path.
        this.encoder.timer = new Timer();

        // Main loop!
        while(!this.encoder.stopPending) {
            boolean audioSegmentFinished = this.encoder.audioFrameIndex >= this.encoder.audioSamplesPerSegment;
            boolean endOfStream;
            // stopRequested is read under stopLock, while stopPending is read without it.
            synchronized(this.encoder.stopLock) {
                endOfStream = this.encoder.stopRequested;
            }

            if (endOfStream || audioSegmentFinished) {
                // The SQ format is fed only when an SQ muxer exists, and the same guard applies to
                // every SQ step below.
                this.encoder.feedVideo(this.encoder.hqFormat, true);
                if (this.encoder.sqMuxer != null) {
                    this.encoder.feedVideo(this.encoder.sqFormat, true);
                }
                // Last video frames are still pending for each quality level;
                // pad them out before the streams are finished.
                // Padding runs only at segment boundaries, never on the final stop. It continues
                // while both formats hold a pending frame and feedEncoders returns true.
                boolean padding = !endOfStream;
                while(padding && this.encoder.sqFormat.pendingFrame != null && this.encoder.hqFormat.pendingFrame != null) {
                    padding = this.encoder.feedEncoders(true);
                    if (this.encoder.sqMuxer != null && this.encoder.sqFormat.frameIndex > this.encoder.sqFormat.segmentFrames) {
                        this.encoder.drainEncoder(PBDEncoder.TRACK_SQ, this.encoder.getVideoCodec(this.encoder.sqFormat.quality), this.encoder.sqFormat.bufferInfo, false, -1L);
                    }

                    if (this.encoder.hqFormat.frameIndex > this.encoder.hqFormat.segmentFrames) {
                        this.encoder.drainEncoder(PBDEncoder.TRACK_HQ, this.encoder.getVideoCodec(this.encoder.hqFormat.quality), this.encoder.hqFormat.bufferInfo, false, -1L);
                    }
                }

                // Multiplying before dividing keeps the time exact for whole seconds; frame 90 at
                // 30 fps gives 3,000,000 us.
                long timestamp = this.encoder.hqFormat.frameIndex*1000000L/ this.encoder.hqFormat.fps;
                this.encoder.queueFrame(this.encoder.hqFormat, null, true, timestamp);

                if (this.encoder.sqMuxer != null) {
                    timestamp = this.encoder.sqFormat.frameIndex *1000000L/ this.encoder.sqFormat.fps;
                    this.encoder.queueFrame(this.encoder.sqFormat, null, true, timestamp);
                }

                // Only the audio codec at activeIndex receives the final input.
                this.encoder.sendAudioToEncoder(null, this.encoder.audioCodecs.get(this.encoder.activeIndex), true);
                this.encoder.audioStartTimeUs = -1L;

                // These are cleared so the next segment's timing starts again from zero.
                this.encoder.hqFormat.baseTime = 0;
                this.encoder.sqFormat.baseTime = 0;
                this.encoder.audioSampleCount = 0L;
                this.encoder.paddedFrames = 0L;
                this.encoder.lastAudioPtsUs = 0L;
            }

            try {
                // Drain audio muxer & video muxer
                if (endOfStream || this.encoder.hqFormat.trackIndex == -1 || this.encoder.sqFormat.trackIndex == -1 || this.encoder.hqFormat.eosIndex != -1 && (this.encoder.sqMuxer == null || this.encoder.sqFormat.eosIndex != -1)) {
                    // Each drain is told whether this pass ends a segment or the stream.
                    this.encoder.drainEncoder(PBDEncoder.TRACK_AUDIO, this.encoder.audioCodecs.get(this.encoder.activeIndex), this.encoder.bufferInfo, endOfStream || audioSegmentFinished, 0L);
                }

                if (endOfStream && this.encoder.sqMuxer != null || this.encoder.sqMuxer != null && (this.encoder.sqFormat.eosIndex == -1 || this.encoder.sqFormat.pendingOutputs > 0)) {
                    this.encoder.drainEncoder(PBDEncoder.TRACK_SQ, this.encoder.getVideoCodec(this.encoder.sqFormat.quality), this.encoder.sqFormat.bufferInfo, endOfStream || audioSegmentFinished, 0L);
                }

                // HQ drains on stop, until its end-of-stream index is set, or while outputs are
                // pending.
                if (endOfStream || this.encoder.hqFormat.eosIndex == -1 || this.encoder.hqFormat.pendingOutputs > 0) {
                    this.encoder.drainEncoder(PBDEncoder.TRACK_HQ, this.encoder.getVideoCodec(this.encoder.hqFormat.quality), this.encoder.hqFormat.bufferInfo, endOfStream || audioSegmentFinished, 0L);
                }
            } catch (Exception e) {
                // After an abort the loop goes on, and it ends only once stopPending is set or a
                // stop is requested.
                this.encoder.abortEncoder();
            }

            // All buffers submitted, and codecs drained. We are done if the stop flag has been posted.
            if(!(endOfStream || audioSegmentFinished)) {
                // New input is fed only in the middle of a segment.
                this.encoder.feedEncoders(false);
            } else {
                if (endOfStream) {
                    PBDEncoder.audioRecord.stop();

                    // The returned flag decides whether a local copy is saved with the total
                    // duration.
                    boolean saveLocalDuration = this.encoder.finaliseAndUploadSegment(this.encoder.lastHqVideoTimeUs, true);

                    if(saveLocalDuration){
                        float duration = this.encoder.getTotalDuration();
                        // The save is posted to the GL thread and does not run on this one.
                        PreciousUiActivity.GetUiActivity().runOnGLThread(new SaveLocalCopy(duration));
                    }
                    // Leaving by break skips the stopPending clean-up below unless that flag has
                    // been set meanwhile; close still runs.
                    break;
                }

                this.encoder.hqAudioPtsUs = -1L;

                this.encoder.sqAudioPtsUs = -1L;

                // The segment is finalised before segmentCount is increased and the new segments
                // are started.
                this.encoder.finaliseAndUploadSegment(this.encoder.lastHqVideoTimeUs, false);

                this.encoder.segmentCount++;

                this.encoder.startSegment(this.encoder.sqFormat);
                this.encoder.startSegment(this.encoder.hqFormat);

                this.encoder.lastHqVideoTimeUs = 0L;
                this.encoder.lastSqVideoTimeUs = 0L;
                this.encoder.segmentEmpty = true;

                // Now recover video frames that weren't swapped in
                if (this.encoder.sqFormat.recycleUnused) {
                    // activeIndex ^ 1 selects the other of the two formats (0 gives 1, 1 gives 0),
                    // and every frame still queued there is returned to framesBuffer.
                    PBDEncoder$EncoderFormat deadFormat = this.encoder.formats.get(this.encoder.activeIndex ^ 1);
                    PBDEncoder$VideoFrame deadFrame = deadFormat.frameQueue.poll();
                    while(deadFrame != null) {
                        this.encoder.framesBuffer.add(deadFrame.data);
                        deadFrame = deadFormat.frameQueue.poll();
                    }

                    this.encoder.sqFormat.pendingFrame = null;
                }

                // Schedule preparation of the next segment's codecs.
                // The delay is 500 ms per unit of scale, for example 1000 ms at scale 2.
                this.encoder.timer.schedule(new NextSegmentCodecTask(this.encoder), (long)(500*scale));
            }

            // Pause/resume...
            synchronized(this.encoder.pauseLock) {
                // Re-checks paused after each wake. An interrupt is ignored.
                while(this.encoder.paused) {
                    try {
                        this.encoder.pauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        //Main thread aborting...
        if(this.encoder.stopPending){
            // Cancelling and purging stops any NextSegmentCodecTask that has not yet run; the
            // recorder is then stopped, released and cleared.
            this.encoder.timer.cancel();
            this.encoder.timer.purge();
            PBDEncoder.audioRecord.stop();
            PBDEncoder.audioRecord.release();
            PBDEncoder.audioRecord = null;
        }

        Thread.currentThread().setName(oldAudioName);
        // Runs on both exit paths, before threadFinished is set.
        this.encoder.close(true);
        this.encoder.threadFinished = true;
    }

    /**
     * Carries the duration computed on the encoder thread over to the GL thread.
     */
    private static class SaveLocalCopy implements Runnable {
        private float duration;

        SaveLocalCopy(float duration) {
            this.duration = duration;
        }

        @Override
        public void run() {
            // Save a local copy with the full recording duration
            PBDEncoder.nativeVideoSaveLocalCopy(this.duration);
        }
    }

    /**
     * Replaces the inactive audio codec, the one at activeIndex ^ 1, with a newly created one: it
     * is stopped, released, and rebuilt from the saved format and config.
     */
    private static class NextSegmentCodecTask extends TimerTask {
        private PBDEncoder encoder;

        NextSegmentCodecTask(PBDEncoder encoder) {
            this.encoder = encoder;
        }

        @Override
        public void run() {
            // The stop flags are checked only once, so a stop that arrives during the rebuild does
            // not interrupt it.
            if (!this.encoder.stopPending && !this.encoder.stopRequested) {
                // Stays true for as long as the inactive codec is being stopped, released and
                // recreated.
                this.encoder.releasingCodecs = true;

                this.encoder.stopCodec(this.encoder.getAudioCodec(this.encoder.activeIndex ^ 1));
                this.encoder.audioCodecs.get(this.encoder.activeIndex ^ 1).release();
                this.encoder.audioCodecs.set(this.encoder.activeIndex ^ 1, this.encoder.createAudioCodec(this.encoder.audioFormat, this.encoder.audioConfig));
                this.encoder.releasingCodecs = false;
            }

        }
    }
}
