package com.jallalio.myeye;

import android.hardware.Camera;

import com.ixteza.precious.PreciousCamera;
import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousLog;
import com.ixteza.precious.PreciousUiActivity;

import java.io.File;

/**
 * Video capture over PreciousCamera and PBDEncoder: the activity's lifecycle, and the start and
 * stop of a recording for the engine. While recording, the camera's preview frames go to the
 * encoder.
 */
public class PBDCapture {
    private static String logTag = "PBDCapture";

    // The encoder of the last recording; it counts as recording until it has closed.
    private static PBDEncoder encoder = null;

    private static final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            PBDEncoder current = encoder;
            if (current != null)
                current.addFrame(data, System.nanoTime());
            // The buffer goes back to the camera for the next frame.
            camera.addCallbackBuffer(data);
        }
    };

    private static boolean isRecording() {
        return encoder != null && !encoder.isClosed();
    }

    private static int previewBufferSize() {
        return PBDConverter.getNV21BufferSize(PreciousCamera.getCaptureWidth(), PreciousCamera.getCaptureHeight());
    }

    /**
     * Starts recording the camera, as prepared by PreciousCamera.prepForCapture, in segments of
     * segmentSeconds. False while another recording is still running or when it cannot start.
     */
    public static boolean startRecording(float segmentSeconds) {
        if (isRecording())
            return false;
        File directory = new File(PreciousUiActivity.GetUiActivity().getCacheDir(), "capture");
        PBDEncoder newEncoder = new PBDEncoder(PreciousCamera.getCaptureWidth(), PreciousCamera.getCaptureHeight(), directory);
        if (!newEncoder.start(segmentSeconds))
            return false;
        encoder = newEncoder;
        PreciousLog.write(logTag, PreciousLog.LoggingLevel.INFO, "recording " + PreciousCamera.getCaptureWidth() + "x" + PreciousCamera.getCaptureHeight() + " to " + directory);
        PreciousCamera.readyAndStartPreview(previewCallback, previewBufferSize());
        return true;
    }

    /**
     * The recording finishes its last segment and closes on its own.
     */
    public static void stopRecording() {
        if (encoder != null)
            encoder.stop();
    }

    public static void onCreate() {
        PBDEncoder.createAudioRecord();
    }

    /**
     * payload is a tapped notification's or a deep link's JSON, or null.
     */
    public static void onResume(String payload) {
        if (payload != null)
            MyEyeGcmIntentService.nativeSendNotification(PreciousJNI.StringToBytes(payload));
        if (isRecording()) {
            PreciousCamera.readyAndStartPreview(previewCallback, previewBufferSize());
            encoder.resume();
        }
    }

    public static void onPause() {
        if (isRecording()) {
            encoder.pause();
            PreciousCamera.stopPreview();
        }
    }

    public static void onStop() {
        stopRecording();
        PreciousCamera.release();
    }

    public static void onTrimMemory() {
        // The microphone is opened again for the next recording.
        if (!isRecording())
            PBDEncoder.releaseAudioRecord();
    }

    public static void onDestroy() {
        stopRecording();
        PreciousCamera.release();
        if (!isRecording())
            PBDEncoder.releaseAudioRecord();
    }
}
