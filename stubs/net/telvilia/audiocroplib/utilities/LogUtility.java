/*
 * Stand-in for the audio-crop library's LogUtility: debug logging.
 */
package net.telvilia.audiocroplib.utilities;

import android.util.Log;

public class LogUtility {

    public static void debug(String message) {
        Log.d("AudioCropLib", message);
    }
}
