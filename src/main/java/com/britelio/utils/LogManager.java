/*
 * Writes the device's logcat output to log.txt under the app's folder on external storage and
 * reads that file back as bytes. One lazily created instance serves all callers; saveLogFile must
 * have run before getLogFileContent, which throws FileNotFoundException when the file does not
 * exist.
 */
package com.britelio.utils;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LogManager {

    private static final String LOGFILE = "log.txt";
    private static final String LOGTAG = "LogManager";
    private String packageName;
    private static LogManager instance;

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }

        return instance;
    }

    private LogManager() {
        packageName = "com.britelio";
    }

    public void saveLogFile() throws IOException, InterruptedException {
        saveLog();
    }

    public byte[] getLogFileContent() throws IOException {

        ByteArrayOutputStream bouts = new ByteArrayOutputStream();

        File basepath = Environment.getExternalStorageDirectory();
        // External storage path /Android/data/com.britelio/log/log.txt; must match the path saveLog
        // writes.
        File logDir = new File(basepath.getPath() + "/Android/data/" + packageName + "/log");
        File filename = new File(logDir + "/" + LOGFILE);
        FileInputStream fins = new FileInputStream(filename);
        byte[] buffer = new byte[3000];
        int read;

        // Copies in 3000-byte chunks until read returns -1 at end of file; the loop also ends on
        // 0.
        while (true) {
            read = fins.read(buffer);
            if (read <= 0)
                break;
            bouts.write(buffer, 0, read);
        }
        fins.close();

        return bouts.toByteArray();
    }

    /// Dumps the current logcat output into the log file.
    private void saveLog() throws IOException, InterruptedException {



        File basepath = Environment.getExternalStorageDirectory();
        File logDir = new File(basepath.getPath() + "/Android/data/" + packageName + "/log");

        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        File filename = new File(logDir + "/" + LOGFILE);

        Log.d(LOGTAG, "filename " + filename.getAbsolutePath());
        // createNewFile returns false when the file already exists, which is only logged.
        boolean created = filename.createNewFile();
        Log.d(LOGTAG, "File Created " + created);
        // -d dumps the current buffer and exits, -v time adds timestamps and -f sends output to
        // the file; waitFor blocks the caller until logcat ends, and the exit value is only
        // logged.
        String cmd = "logcat -v time -d -f " + filename.getAbsolutePath();
        Process p = Runtime.getRuntime().exec(cmd);
        int exitValue = p.waitFor();
        Log.d(LOGTAG, "SaveLog" + " ExitValue " + exitValue);


    }




}
