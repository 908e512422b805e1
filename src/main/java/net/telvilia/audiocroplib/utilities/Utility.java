/*
 * Formats a millisecond count as zero-padded minutes and seconds, or as hours, minutes and
 * seconds, always with Locale.US digits.
 */
package net.telvilia.audiocroplib.utilities;

import java.util.Locale;

/**
 * Time formatting.
 */
public class Utility {

    /** mm:ss, or hh:mm:ss when withHours is set. */
    public static String formatMsInTime(long ms, boolean withHours) {
        long seconds = ms / 1000;
        if (withHours) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        // Minutes are not wrapped here: 3725000 ms gives 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
