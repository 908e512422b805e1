/*
 * Stand-in for the ffmpeg4android loader (com.netcompss is not served): it hands the same
 * command line to the machine's ffmpeg and waits for it; the output is written to vk.log in the
 * work folder, as the loader's log is.
 */
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class LoadJNI {

    public void run(String[] command, String workFolder, Context context) throws CommandValidationException {
        File log = new File(workFolder, "vk.log");
        try {
            Process ffmpeg = new ProcessBuilder(Arrays.asList(command)).directory(new File(workFolder))
                    .redirectErrorStream(true).redirectOutput(log).start();
            int code = ffmpeg.waitFor();
            if (code != 0) {
                throw new CommandValidationException("ffmpeg exited with " + code + ", see " + log);
            }
        } catch (IOException e) {
            throw new CommandValidationException("ffmpeg did not start: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CommandValidationException("ffmpeg was interrupted");
        }
    }
}
