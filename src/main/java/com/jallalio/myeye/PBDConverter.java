/*
 * Converts YUV 4:2:0 frames between chroma layouts and computes the byte sizes those layouts need.
 * The three Java converters each copy the luma plane unchanged and then rearrange the quarter-size
 * chroma samples that follow it. The remaining conversion and scaling methods hand their buffers
 * straight to native code, passing fixed arguments where the native signature has extra ones.
 * checkGlError is a separate helper that turns a pending OpenGL error into an exception.
 */
package com.jallalio.myeye;

import android.graphics.ImageFormat;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class PBDConverter {
    private static String TAG = "PBDConverter";

    // Converts from NV21 (interleaved VU) to planar YUV420
    public static void NV21toYUV420Planar(byte[] input, byte[] output, int width, int height) {
        // The luma plane is width*height bytes and each chroma plane is a quarter of that, so
        // 640x480 gives 307200 Y bytes and 76800 bytes per chroma plane; input and output must
        // each hold framesize*3/2 bytes.
        int framesize = width*height;
        int i;
        int qFrameSize = framesize / 4;

        System.arraycopy(input, 0, output, 0, framesize); // copy Y

        // NV21 stores chroma as V,U pairs, so pair i has V at framesize+2i and U at
        // framesize+2i+1; U goes to the first planar block and V to the block qFrameSize further
        // on.
        for (i = 0; i < qFrameSize; i++) {
            byte v = input[framesize + (i << 1)];
            output[framesize + i] = input[framesize + (i << 1) + 1];
            output[framesize + i + qFrameSize] = v;
        }
    }

    // Converts from NV21 to YUV420 (semi-planar chroma)
    public static void NV21toYUV420SemiPlanar(byte[] input, byte[] output, int width, int height) {
        int framesize = width*height;
        int i;
        int qFrameSize = framesize / 4;

        System.arraycopy(input, 0, output, 0, framesize); // copy Y

        // Each pair keeps its position but its two bytes are swapped, turning V,U order into U,V
        // order.
        for (i = 0; i < qFrameSize; i++) {
            byte v = input[framesize + (i << 1)];
            output[framesize + (i << 1)] = input[framesize + (i << 1) + 1];
            output[framesize + (i << 1) + 1] = v;
        }
    }

    // Converts from YUV420 to YUV420 (semi-planar chroma)
    public static void YUV420toYUV420SemiPlanar(byte[] input, byte[] output, int width, int height) {
        int framesize = width*height;
        int i;
        int qFrameSize = framesize / 4;

        // Any exception, such as an index out of bounds from arrays that are too short, is
        // swallowed, and the output is left partly written.
        try {
            System.arraycopy(input, 0, output, 0, framesize); // Y

            // Sample i of the U plane and sample i of the V plane are interleaved as the U,V pair
            // at framesize+2i.
            for (i = 0; i < qFrameSize; i++) {
                byte u = input[framesize +  i];
                byte v = input[framesize +  i + qFrameSize];

                output[framesize + (i << 1)] = u;
                output[framesize + (i << 1) + 1] = v;
            }

        } catch (Exception e) {
        }
    }

    // This must be called *after* OpenGL operations have been performed on a frame.
    public static void checkGlError(String op) {
        // Only one error flag is read per call; a non-zero value is thrown with op and the code in
        // hex.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            throw new RuntimeException(msg);
        }
    }

    // Public interface for native methods
    public static void convertAndScaleImage(byte[] input, ByteBuffer output, int sourceWidth, int sourceHeight, int format, int targetWidth, int targetHeight, boolean mirrorX) {
        // The native rotate argument is always passed as false here.
        PBDConverter.nativeConvertToI420Scale(input, output, sourceWidth, sourceHeight, format, false, targetWidth, targetHeight, mirrorX);
    }

    public static void convertImageToSemiPlanar(ByteBuffer input, ByteBuffer output, int width, int height) {
        PBDConverter.nativeI420toNV12(input, output, width, height);
    }

    public static native void nativeConvertToI420Scale(byte[] input, ByteBuffer output, int sourceWidth, int sourceHeight, int format, boolean rotate, int targetWidth, int targetHeight, boolean mirrorX);
    public static native void nativeI420toNV12(ByteBuffer input, ByteBuffer output, int width, int height);
    public static native void nativeScaleI420(ByteBuffer input, ByteBuffer output, int sourceWidth, int sourceHeight, int targetWidth, int targetHeight);

    // Calculate buffer sizes
    public static int getYV12BufferSize(int width, int height) {
        // Luma stride is width rounded up to a multiple of 16, and chroma stride is half of that
        // rounded up to 16 again; width 100, height 50 gives stride 112, cStride 64, 5600 + 2*1600
        // = 8800 bytes.
        int stride = ((int) Math.ceil(width / 16.0)) * 16;
        int cStride = ((int) Math.ceil(stride / 2 / 16.0)) * 16;
        int frameSize = stride * height;
        int qFrameSize = cStride * height / 2;
        return frameSize + qFrameSize * 2;
    }
    public static int getNV21BufferSize(int width, int height) {
        // NV21 is 12 bits per pixel, so 640x480 needs 460800 bytes.
        return width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
    }
    public static int getYUV420BufferSize(int width, int height) {
        // This is the unpadded 12-bit-per-pixel size, the same as NV21 for equal dimensions.
        return width * height * 3 / 2;
    }

    public static void scaleImage(ByteBuffer input, ByteBuffer output, int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
        PBDConverter.nativeScaleI420(input, output, sourceWidth, sourceHeight, targetWidth, targetHeight);
    }
}
