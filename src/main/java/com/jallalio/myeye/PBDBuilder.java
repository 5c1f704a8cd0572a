package com.jallalio.myeye;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import com.ixteza.precious.PreciousLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 *  A set of utilities for PBD files
 */
public class PBDBuilder {
    private static String logTag = "PBDBuilder";
    private static boolean busy = false;

    /**
     * Concatenate multiple MP4 files into one file
     * @param gapBetweenEachClip gap in microseconds between each clip in the output file
     * @param outputFile the new MP4 file
     * @param inputFiles the MP4 files to be joined
     * @return true if successful
     */
    public static boolean concatenateFiles( long gapBetweenEachClip, File outputFile, File... inputFiles ) {
        if (inputFiles == null || inputFiles.length == 0)
            return false;
        busy = true;
        MediaExtractor source = null;
        MediaMuxer muxer = null;
        boolean success;
        try {
            int dstVideoTrackIndex = -1;

            // Create a MediaMuxer
            muxer = new MediaMuxer(outputFile.getPath(),
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Grown below when a track's largest sample is bigger than 256 KiB.
            ByteBuffer inputBuf = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            long accumulatedPTUsVideo = 0L,
                    accumulatedPTUsAudio = 0L;
            for (int count=0; count<inputFiles.length; count++) {
                // File must exist!
                PreciousLog.write( logTag, PreciousLog.LoggingLevel.INFO, "Joining file: "+inputFiles[count].getPath() );
                // Extractor
                source = new MediaExtractor();
                source.setDataSource(inputFiles[count].getPath());

                // Set up the tracks.
                for (int i = 0; i < source.getTrackCount(); i++) {
                    // Every track is selected so readSampleData interleaves all of them in file
                    // order.
                    source.selectTrack(i);
                    MediaFormat srcFormat = source.getTrackFormat(i);
                    if (srcFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) && srcFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) > inputBuf.capacity())
                        inputBuf = ByteBuffer.allocate(srcFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    // Tracks are added to the muxer only for the first file, so only its formats
                    // define the output; later files must match that track layout and order.
                    if (count == 0) {
                        PreciousLog.write( logTag, PreciousLog.LoggingLevel.INFO, "track: "+srcFormat );
                        dstVideoTrackIndex = muxer.addTrack(srcFormat);
                        PreciousLog.write( logTag, PreciousLog.LoggingLevel.INFO, "added track " + dstVideoTrackIndex );
                        // The muxer starts once the first file's last track is added.
                        if (i == source.getTrackCount() - 1) {
                            PreciousLog.write( logTag, PreciousLog.LoggingLevel.INFO, "starting muxer" );
                            muxer.start();
                        }
                    }
                }

                // Copy the samples from the source
                boolean sawEOS = false;
                while (!sawEOS) {
                    bufferInfo.offset = 0;
                    // A negative size means the extractor has no more samples in this file.
                    bufferInfo.size = source.readSampleData(inputBuf, bufferInfo.offset);
                    if (bufferInfo.size < 0) {
                        sawEOS = true;
                        bufferInfo.size = 0;
                        // For future PTS of the next file
                        accumulatedPTUsAudio += gapBetweenEachClip;
                        accumulatedPTUsVideo += gapBetweenEachClip;
                    } else {
                        bufferInfo.flags = source.getSampleFlags();
                        int trackIndex = source.getSampleTrackIndex();
                        long pTUs = source.getSampleTime();
                        // Don't copy samples beyond gap
                        if( pTUs<=gapBetweenEachClip ) {
                            // Source track 0 is taken as video and track 1 as audio; any other
                            // index keeps the previous sample's presentation time.
                            switch( trackIndex ) {
                                case 0:
                                    // video
                                    bufferInfo.presentationTimeUs = pTUs + accumulatedPTUsVideo;
                                    break;
                                case 1:
                                    // audio
                                    bufferInfo.presentationTimeUs = pTUs + accumulatedPTUsAudio;
                                    break;
                                default:
                                    break;
                            }
                            // The source track index is used as the muxer track index, which holds
                            // only because the muxer tracks were added in source order.
                            muxer.writeSampleData(trackIndex, inputBuf, bufferInfo);
                        } else {
                            PreciousLog.write( logTag, PreciousLog.LoggingLevel.WARNING, "abandoned frame @ "+pTUs );
                        }
                        // Advance after each sample whether or not it was written, otherwise the
                        // loop reads the same sample forever.
                        source.advance();
                    }
                }

                // All done with this file.
                source.release();
                source = null;
            }
            // Releasing the muxer finishes writing the MP4; it is set to null so the finally block
            // does not release it a second time.
            muxer.release();
            muxer = null;
            PreciousLog.write( logTag, PreciousLog.LoggingLevel.INFO,"Written to "+outputFile.getPath() );
            success = true;
        } catch (IOException e) {
            PreciousLog.write( logTag, PreciousLog.LoggingLevel.ERROR, "concatenateFiles failure: "+e );
            success = false;
        } finally {
            if( source!=null )
                source.release();
            if( muxer!=null ) {
                muxer.release();
                PreciousLog.write( logTag, PreciousLog.LoggingLevel.INFO,"Written to "+outputFile.getPath() );
            }
            busy = false;
        }
        return( success );
    }

    /**
     * Generate a thumbnail image from a video clip identified by its local path
     *
     * @param inputFile        the video clip file
     * @param gwtWidth         the width of the output image in pixels
     * @param gwtHeight        the height of the output image in pixels
     * @param timeUs           the time in microseconds within the file for the thumbnail
     * @return the raw pixel bytes of a thumbnail of the file, or null on failure
     */
    public static byte[] generateThumbnail( File inputFile, int gwtWidth, int gwtHeight, int timeUs ) {
        byte[] jpg = null;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource( inputFile.getPath() );
            Bitmap bitmap = mmr.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // The sync frame nearest timeUs can be missing, so any nearest frame is tried; if that
            // is also null the exception is caught and null is returned.
            if( bitmap==null ) {
                // try an approximation
                PreciousLog.write( logTag, PreciousLog.LoggingLevel.WARNING, "generateThumbnail failed to find SYNC frame" );
                bitmap = mmr.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            }
            mmr.release();
            // sometimes the source is non-square and gwtWidth/gwtHeight in different ratio
            int clipHeight = bitmap.getHeight(),
                    clipWidth = bitmap.getWidth();
            // The longer side is trimmed so the crop is square and centred; a 1920x1080 frame
            // gives dWidth 840 and a crop from x 420 of size 1080x1080.
            int dHeight = 0,
                    dWidth = 0;
            if( clipHeight>clipWidth )
                dHeight = clipHeight-clipWidth;
            else
                dWidth = clipWidth-clipHeight;
            PreciousLog.write( logTag, PreciousLog.LoggingLevel.INFO, "generateThumbnail @ "+timeUs+"us from clip of "+clipWidth+"x"+clipHeight+" bitmap for: "+inputFile );
            bitmap = Bitmap.createBitmap( bitmap, dWidth>>1, dHeight>>1, clipWidth-dWidth, clipHeight-dHeight );
            bitmap = Bitmap.createScaledBitmap( bitmap, gwtWidth, gwtHeight, true );
            // The returned bytes are raw pixels in the bitmap's own config, not an encoded image.
            ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(byteBuffer);
            bitmap.recycle();
            jpg = byteBuffer.array();
        } catch( Exception ex ) {
            PreciousLog.write( logTag, PreciousLog.LoggingLevel.ERROR, "generateThumbnail failed: "+ex );
        }
        return( jpg );
    }

    // True while concatenateFiles is running
    public static boolean isBusy() {
        return( busy );
    }

    /**
     * Writes raw pixels as a PNG; pixels must hold at least width*height*4 bytes for ARGB_8888, or
     * the copy fails and nothing is written.
     */
    public static void savePixels( byte[] pixels, int width, int height, File file ) {
        PreciousLog.write( logTag, PreciousLog.LoggingLevel.INFO, "savePixelsToCameraRoll: "+pixels+": "+width+" x "+height + " ... " + pixels.length );
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteBuffer buf = ByteBuffer.wrap(pixels);
        try {
            bitmap.copyPixelsFromBuffer(buf);
        } catch( Exception ex ) {
            PreciousLog.write( logTag, PreciousLog.LoggingLevel.ERROR, "savePixelsToCameraRoll issues: "+ex );
            return;
        }
        try (FileOutputStream out = new FileOutputStream( file )) {
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        PreciousLog.write( logTag, PreciousLog.LoggingLevel.INFO, "savePixelsToCameraRoll success - saved as "+file.toString() );
    }
}
