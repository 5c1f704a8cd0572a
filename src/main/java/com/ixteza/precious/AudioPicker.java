/*
 * Opens the system picker for audio on external storage and passes the chosen item's content URI,
 * converted to bytes, to nativeAudioPlayTrack. A static PickerIntent allows only one pick at a
 * time: pickAudio sets it, and onActivityResult clears it when request code 3 returns.
 */
package com.ixteza.precious;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class AudioPicker {
    static String logTag = "AudioPicker";

    private static PickerIntent pickerIntent = null;
    static class PickerIntent {

        PickerIntent() {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            try {
                // Request code 3 must match the case in onActivityResult, or the result is ignored
                // and picking stays blocked.
                PreciousUiActivity.GetUiActivity().startActivityForResult(intent, 3);
            } catch (Exception e) {
                PreciousLog.log(logTag, PreciousLog.LoggingLevel.ERROR, "AudioPicker::startActivityForResult: " + e);
            }
        }
    }

    public static void pickAudio() {
        if (pickerIntent != null) {
            return;
        }
        // Constructing PickerIntent launches the picker, and the non-null field blocks further
        // picks until the result arrives.
        pickerIntent = new PickerIntent();
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Uri mediaURI = data.getData();
                    nativeAudioPlayTrack(PreciousJNI.StringToBytes(mediaURI.toString()));
                }
                // Cleared whether or not the user chose something, so a cancelled pick still lets
                // pickAudio run again.
                pickerIntent = null;
                break;
            default:
                break;
        }
    }

    public static native void nativeAudioPlayTrack(byte[] address);

}
