/*
 * Downloads a video URL into a local file on an AsyncTask. It resumes from the bytes already on
 * disk through an HTTP Range request and can stop early after a byte limit. Callers set a listener
 * and then call startDownload with a limit or FULL_SIZE. The limit is stored in a field before
 * execute, so doInBackground reads it. downloadStarts and downloadProgress run on the background
 * thread, while downloadCompleted and downloadError arrive through onPostExecute on the main
 * thread.
 */
package com.britelio.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class VideoDownloadTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Any size of zero or less means no limit, because the loop only checks the limit when size >
     * 0.
     */
    public static final int FULL_SIZE = -1;
    private static final String LOGTAG = "VideoDownloadTask";

    private String destinationPath;
    private String videoURL;
    private VideoDownloadTaskListener downloadTaskListener;
    private int size = FULL_SIZE;

    public interface VideoDownloadTaskListener {
        public void downloadStarts(long totalSize);

        public void downloadProgress(int progress, long totalSize);

        public void downloadCompleted(String videoUrl, String destinationPath);

        public void downloadError();
    }

    public VideoDownloadTask(String videoURL, String destinationPath) {
        this.videoURL = videoURL;
        this.destinationPath = destinationPath;
    }

    public boolean isDownloading() {
        return getStatus() == AsyncTask.Status.RUNNING;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDownloadTaskListener(
            VideoDownloadTaskListener downloadTaskListener) {
        this.downloadTaskListener = downloadTaskListener;
    }

    /**
     * @param size maximum number of bytes to download, or {@link #FULL_SIZE} for the whole file
     */
    public void startDownload(int size) {
        this.size = size;
        execute();
    }

    /**
     * After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so the listener gets
     * neither completion nor error. Deleting the file means a later download finds nothing to
     * resume and starts from byte zero.
     */
    public void cancelDownload() {
        cancel(true);
        try {
            FileUtils.forceDelete(new File(destinationPath));
        } catch (Exception ex) {
           ex.printStackTrace();
        }
    }

    public void resumeDownload() {
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("Starting download " + videoURL);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        RandomAccessFile output = null;
        BufferedInputStream input = null;
        try {
            System.out.println("Downloading " + videoURL);

            long __available = Environment.getExternalStorageDirectory().getUsableSpace();
            long __downloaded = 0;
            File destination = new File(destinationPath);
            URL url = new URL(videoURL);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();

            // An existing file is treated as a partial download, and the Range header asks the
            // server for the bytes from its current length onward.
            if (destination.exists()) {
                System.out.println("Downloading from " + destination.length());
                connection.setRequestProperty("Range", "bytes="
                        + (destination.length()) + "-");
            } else {
                destination.mkdirs();
            }
            int rc = connection.getResponseCode();

            // 416: requested range not satisfiable, retry without a range
            if (rc == 416) {
                connection.disconnect();
                connection = (HttpURLConnection) url.openConnection();
                rc = connection.getResponseCode();
            }

            // Any status outside 200-299 fails the task, so both 200 and 206 pass.
            if (rc / 100 != 2) {
                Log.d(LOGTAG, "Connection error: " + connection.getResponseCode());
                return false;
            }

            String field = connection.getHeaderField("content-range");

            // Skips the six-character unit prefix and keeps the start offset: "bytes
            // 1000-4999/5000" gives 1000, which becomes the write position.
            if (field != null) {
                field = field.substring("bytes=".length());
                __downloaded = Long.valueOf(field.split("-")[0]);
            }

            // Without Content-Range, the response body starts at byte zero, so the old partial
            // file is removed.
            if (field == null && destination.exists()) {
                destination.delete();
            }

            // Total length is the bytes still to come plus the offset: 4000 remaining after 1000
            // saved gives 5000. If usable space on external storage is below that total, the task
            // fails before writing anything.
            long lenghtOfFile = connection.getContentLength() + __downloaded;
            if (__available < lenghtOfFile) {
                connection.disconnect();
                return false;
            }

            if (downloadTaskListener != null)
                downloadTaskListener.downloadStarts(lenghtOfFile);

            input = new BufferedInputStream(connection.getInputStream());
            output = new RandomAccessFile(destination, "rw");
            // Writing resumes at the offset, so the new bytes follow the saved ones.
            if (__downloaded > 0)
                output.seek(__downloaded);

            byte data[] = new byte[4096];
            int count;
            long progress = 0;
            // The size limit is checked before each read of up to 1024 bytes, so it can overshoot.
            // With size 5000, the loop stops at 5120 bytes. A cancel ends it before the next read.
            while (!isCancelled() && !(size > 0 && __downloaded >= size) && (count = input.read(data, 0, 1024)) != -1) {
                if (progress == 100)
                    break;
                __downloaded += count;
                output.write(data, 0, count);

                // Percent of the total now on disk: 2500 of 5000 gives 50. Once it reaches 100,
                // the next pass breaks out of the loop.
                progress = (__downloaded * 100) / lenghtOfFile;
                System.out.println(String.format("downloaded: %d for %s", __downloaded, videoURL));
                if (downloadTaskListener != null)
                    downloadTaskListener.downloadProgress((int) progress, lenghtOfFile);

            }
            output.close();
            input.close();
            connection.disconnect();

            return true;
        } catch (Exception e) {
            // When the file was opened, both streams are closed and close errors are ignored. The
            // partial file stays on disk for a later resume.
            Log.e("Error: ", String.valueOf(e.getMessage()));
            e.printStackTrace();
            if (output != null) {
                try {
                    output.close();
                    input.close();
                } catch (Exception ex) {
                }
            }
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        System.out.println("Downloaded " + result);
        if (downloadTaskListener != null) {
            if (result) {
                downloadTaskListener.downloadCompleted(videoURL,
                        destinationPath);
            } else {
                downloadTaskListener.downloadError();
            }
        }
    }
}
