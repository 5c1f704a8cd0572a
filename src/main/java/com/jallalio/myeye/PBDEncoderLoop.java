package com.jallalio.myeye;

import android.media.MediaCodec;
import android.os.Process;
import android.util.Log;

import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousUiActivity;

import java.util.Timer;

/**
 * Main encoder loop. It closes a segment whenever the audio count fills or a stop is requested.
 */
class PBDEncoderLoop implements Runnable {
    final PBDEncoder encoder;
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
        this.encoder.threadFinished = false;

        // Reset remaining variables
        PBDEncoder.access$4700(this.encoder, -1L);
        PBDEncoder.access$5100(this.encoder, 0L);
        PBDEncoder.access$5500(this.encoder, 0L);
        PBDEncoder.access$5900(this.encoder, 0L);
        PBDEncoder.access$6100(this.encoder, 0L);
        PBDEncoder.access$3300(this.encoder, 0);
        PBDEncoder.access$6300(this.encoder, 0L);
        PBDEncoder.access$5000(this.encoder, true);
        // For example, scale 2 at 30 fps gives 60 target frames.
        this.encoder.hqFormat.targetFrames = (long)(this.scale * this.encoder.hqFormat.fps);

        ((PBDEncoder$EncoderFormat) this.encoder.formats.get(0)).targetFrames = (long)(this.scale * ((PBDEncoder$EncoderFormat) this.encoder.formats.get(0)).fps);
        ((PBDEncoder$EncoderFormat) this.encoder.formats.get(1)).targetFrames = (long)(this.scale * ((PBDEncoder$EncoderFormat) this.encoder.formats.get(1)).fps);
        // Segment length in audio frames is 44 per unit of scale, compared against
        // audioFrameIndex.
        this.encoder.audioSamplesPerSegment = (int)(44.0F * this.scale);
        // Frame time in microseconds, for example 33333 at 30 fps.
        this.encoder.videoFrameTime = (long) (1E6f /this.encoder.hqFormat.fps);
        this.encoder.timer = new Timer();
        // Log messages are built but not emitted
        PreciousLog.LoggingLevel level = PreciousLog.LoggingLevel.INFO;
        (new Object[1])[0] = "startEncoderProcessing - mAudioSamplesPerSegment = " + this.encoder.audioSamplesPerSegment + ", mVideoFrameTime = " + this.encoder.videoFrameTime;
        level = PreciousLog.LoggingLevel.INFO;
        (new Object[1])[0] = "startEncoderProcessing - videoFramesPerSegment = " + this.encoder.hqFormat.targetFrames;

        // Main loop!
        while(!this.encoder.stopPending) {
            boolean audioSegmentFinished = this.encoder.audioFrameIndex >= this.encoder.audioSamplesPerSegment;
            boolean endOfStream;
            synchronized(this.encoder.stopLock) {
                endOfStream = this.encoder.stopRequested;
            }

            if (endOfStream || audioSegmentFinished) {

                level = PreciousLog.LoggingLevel.INFO;
                (new Object[1])[0] = "stopRequested: " + endOfStream + ", eosReceived: " + audioSegmentFinished;

                PBDEncoder.access$4200(this.encoder, this.encoder.hqFormat, true);
                if (this.encoder.sqMuxer != null) {
                    PBDEncoder.access$4200(this.encoder, this.encoder.sqFormat, true);
                }
                // Last video frames are still pending for each quality level;
                // pad them out before the streams are finished.
                level = PreciousLog.LoggingLevel.WARNING;
                (new Object[1])[0] = "PADDING FRAMES! ";
                // Padding runs only at segment boundaries, never on the final stop. It continues
                // while both formats hold a pending frame and access$5400 returns true.
                boolean padding = !endOfStream;
                while(padding && this.encoder.sqFormat.pendingFrame != null && this.encoder.hqFormat.pendingFrame != null) {
                    padding = PBDEncoder.access$5400(this.encoder, true);
                    if (this.encoder.sqMuxer != null && this.encoder.sqFormat.frameIndex > this.encoder.sqFormat.segmentFrames) {
                        PBDEncoder.access$3900(this.encoder, 1, PBDEncoder.access$5200(this.encoder, this.encoder.sqFormat.quality), this.encoder.sqFormat.bufferInfo, false, -1L);
                    }

                    if (this.encoder.hqFormat.frameIndex > this.encoder.hqFormat.segmentFrames) {
                        PBDEncoder.access$3900(this.encoder, 2, PBDEncoder.access$5200(this.encoder, this.encoder.hqFormat.quality), this.encoder.hqFormat.bufferInfo, false, -1L);
                    }
                }

                level = PreciousLog.LoggingLevel.WARNING;
                (new Object[1])[0] = "DONE PADDING FRAMES!";

                // Timestamp in microseconds from the frame count, for example 90 frames at 30 fps
                // gives 3000000.
                long timestamp = this.encoder.hqFormat.frameIndex*1000000L/ this.encoder.hqFormat.fps;
                PBDEncoder.access$4100(this.encoder, this.encoder.hqFormat, null, true, timestamp);

                if (this.encoder.sqMuxer != null) {
                    timestamp = this.encoder.sqFormat.frameIndex *1000000L/ this.encoder.sqFormat.fps;
                    PBDEncoder.access$4100(this.encoder, this.encoder.sqFormat, null, true, timestamp);
                }

                this.encoder.sendAudioToEncoder(null, (MediaCodec)this.encoder.audioCodecs.get(this.encoder.activeIndex), true);
                PBDEncoder.access$4700(this.encoder, -1L);

                this.encoder.hqFormat.baseTime = 0;
                this.encoder.sqFormat.baseTime = 0;
                PBDEncoder.access$5900(this.encoder, 0L);
                PBDEncoder.access$6300(this.encoder, 0L);
                PBDEncoder.access$6100(this.encoder, 0L);
            }

            try {
                // Drain audio muxer & video muxer
                if (endOfStream || this.encoder.hqFormat.trackIndex == -1 || this.encoder.sqFormat.trackIndex == -1 || this.encoder.hqFormat.eosIndex != -1 && (this.encoder.sqMuxer == null || this.encoder.sqFormat.eosIndex != -1)) {
                    // Audio is drained on stop, while a video track index is still unset, or once
                    // video end of stream has been reached.
                    PBDEncoder.access$3900(this.encoder, 0, (MediaCodec)this.encoder.audioCodecs.get(this.encoder.activeIndex), this.encoder.bufferInfo, endOfStream || audioSegmentFinished, 0L);
                }

                if (endOfStream && this.encoder.sqMuxer != null || this.encoder.sqMuxer != null && (this.encoder.sqFormat.eosIndex == -1 || this.encoder.sqFormat.pendingOutputs > 0)) {
                    PBDEncoder.access$3900(this.encoder, 1, PBDEncoder.access$5200(this.encoder, this.encoder.sqFormat.quality), this.encoder.sqFormat.bufferInfo, endOfStream || audioSegmentFinished, 0L);
                }

                if (endOfStream || this.encoder.hqFormat.eosIndex == -1 || this.encoder.hqFormat.pendingOutputs > 0) {
                    PBDEncoder.access$3900(this.encoder, 2, PBDEncoder.access$5200(this.encoder, this.encoder.hqFormat.quality), this.encoder.hqFormat.bufferInfo, endOfStream || audioSegmentFinished, 0L);
                }
            } catch (Exception e) {
                level = PreciousLog.LoggingLevel.ERROR;
                (new Object[1])[0] = "drainEncoder issues: " + Log.getStackTraceString(e);
                // Any drain failure aborts the encoder. The loop still ends only through
                // stopPending or the final stop.
                this.encoder.abortEncoder();
            }

            // All buffers submitted, and codecs drained. We are done if the stop flag has been posted.
            if(!(endOfStream || audioSegmentFinished)) {
                PBDEncoder.access$5400(this.encoder, false);
            } else {

                level = PreciousLog.LoggingLevel.INFO;
                (new Object[1])[0] = "segment received " + this.encoder.hqFormat.segmentFrames + "/" + this.encoder.sqFormat.segmentFrames + " frames : " + this.encoder.lastAudioPtsUs / 1E6f + "(" + endOfStream + "," + audioSegmentFinished;

                if (endOfStream) {
                    level = PreciousLog.LoggingLevel.INFO;
                    (new Object[1])[0] = "finishing up";
                    PBDEncoder.audioRecord.stop();

                    boolean saveLocalDuration = this.encoder.finaliseAndUploadSegment(this.encoder.lastHqVideoTimeUs, true);

                    if(saveLocalDuration){
                        float duration = this.encoder.getTotalDuration();
                        PreciousUiActivity.GetUiActivity().runOnGLThread(new PBDEncoder$2$1(this, duration));
                    }
                    // The final stop leaves the loop without scheduling a next segment.
                    break;
                }

                level = PreciousLog.LoggingLevel.INFO;
                (new Object[1])[0] = "xx SQ: " + this.encoder.sqFormat.pendingOutputs + " quality:" + this.encoder.sqFormat.quality + " = bitrate:" + this.encoder.sqFormat.bitrate + ", fps:" + this.encoder.sqFormat.fps + ", size: " + this.encoder.sqFormat.width + "x" + this.encoder.sqFormat.height;
                level = PreciousLog.LoggingLevel.INFO;
                (new Object[1])[0] = "xx HQ: " + this.encoder.hqFormat.pendingOutputs + " quality:" + this.encoder.hqFormat.quality + " = bitrate:" + this.encoder.hqFormat.bitrate + ", fps:" + this.encoder.hqFormat.fps + ", size: " + this.encoder.hqFormat.width + "x" + this.encoder.hqFormat.height;

                PBDEncoder.access$6800(this.encoder, -1L);

                PBDEncoder.access$7000(this.encoder, -1L);

                // The returned flag is ignored for mid-recording segments.
                this.encoder.finaliseAndUploadSegment(this.encoder.lastHqVideoTimeUs, false);

                this.encoder.segmentCount++;

                PBDEncoder.access$4000(this.encoder, this.encoder.sqFormat);
                PBDEncoder.access$4000(this.encoder, this.encoder.hqFormat);

                PBDEncoder.access$5100(this.encoder, 0L);
                PBDEncoder.access$5500(this.encoder, 0L);
                PBDEncoder.access$5000(this.encoder, true);

                // Now recover video frames that weren't swapped in
                if (this.encoder.sqFormat.recycleUnused) {
                    // Frames still queued on the inactive format go back into framesBuffer.
                    PBDEncoder$EncoderFormat deadFormat = (PBDEncoder$EncoderFormat)this.encoder.formats.get(this.encoder.activeIndex ^ 1);
                    PBDEncoder$VideoFrame deadFrame = deadFormat.frameQueue.poll();
                    while(deadFrame != null) {
                        level = PreciousLog.LoggingLevel.WARNING;
                        (new Object[1])[0] = "*** Recycling unused frames from SQ - " + deadFrame.data.array() + " was Q" + deadFormat.quality;
                        this.encoder.framesBuffer.add(deadFrame.data);
                        deadFrame = deadFormat.frameQueue.poll();
                    }

                    this.encoder.sqFormat.pendingFrame = null;
                }

                // Schedule preparation of the next segment's codecs.
                level = PreciousLog.LoggingLevel.WARNING;
                (new Object[1])[0] = "mTimer scheduling for " + (long)(500*scale);
                // The delay is 500 ms per unit of scale, for example 1000 ms at scale 2.
                this.encoder.timer.schedule(new PBDEncoder$2$2(this), (long)(500*scale));
            }

            // Pause/resume...
            synchronized(this.encoder.pauseLock) {
                // Re-checks paused after each wake. An interrupt only logs and keeps waiting.
                while(this.encoder.paused) {
                    try {
                        this.encoder.pauseLock.wait();
                    } catch (InterruptedException e) {
                        level = PreciousLog.LoggingLevel.WARNING;
                        (new Object[1])[0] = "mPauseLock interrupted....";
                    }
                }
            }
        }
        //Main thread aborting...
        if(this.encoder.stopPending){
            level = PreciousLog.LoggingLevel.ERROR;
            (new Object[1])[0] = "ABORTING RECORDING";
            // The abort path cancels the timer and releases the recorder.
            this.encoder.timer.cancel();
            this.encoder.timer.purge();
            PBDEncoder.audioRecord.stop();
            PBDEncoder.audioRecord.release();
            PBDEncoder.access$3600(null);
        }

        level = PreciousLog.LoggingLevel.INFO;
        (new Object[1])[0] = "FINISHED....";
        Thread.currentThread().setName(oldAudioName);
        this.encoder.close(true);
        // Set only after close returns.
        this.encoder.threadFinished = true;
    }
}
