package net.telvilia.audiocroplib.utilities;

import android.util.Log;

/**
 * Debug logging of the library.
 */
public class LogUtility {

    public static void debug(String message) {
        Log.d("AudioCropLib", message);
    }
}
