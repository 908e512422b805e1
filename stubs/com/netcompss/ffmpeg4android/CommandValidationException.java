/*
 * Stand-in for the ffmpeg4android loader's CommandValidationException: an ffmpeg command that
 * could not run or did not succeed.
 */
package com.netcompss.ffmpeg4android;

public class CommandValidationException extends Exception {

    public CommandValidationException(String message) {
        super(message);
    }
}
