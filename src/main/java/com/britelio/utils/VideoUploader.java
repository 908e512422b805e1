/*
 * Uploads a recorded MP4 to the server as a multipart POST and reports start, progress, completion
 * and errors to a listener. sendMP4 hands the work to Runner.run. uploadMP4 opens the file once as
 * a buffered stream and streams it through a custom request body that reports progress per chunk.
 * It sends the title, category, session and the file's last-modified time as query parameters. On
 * success it parses the JSON reply into a VideoItem and sets the file path to true in preferences.
 * A second path posts through the generated API client and reports progress from a timer instead
 * of from bytes sent.
 */
package com.britelio.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.Analytics;
import com.britelio.Constants;
import com.britelio.SEM;
import com.britelio.social.PrefsUtils;

import io.swagger.client.model.VideoItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class VideoUploader {

    private static String TAG = "VideoUploader";

    public interface UploadProgressListener {
        void onStart(String filename);

        void onUploadProgress(String filename, double progress);

        void onCompleted(String filename, String shareableLink, String videoId);

        void onError(String filename, Exception ex);
    }


    /**
     * Exceptions inside uploadMP4's main try are reported there. This catch only gets IOExceptions
     * thrown outside it, such as a failure to open the file or to close the stream.
     */
    public static void sendMP4(final Context context, final String sessionId, final String videoPath, final int selectedCategory, final String description, final UploadProgressListener uploadProgressListener) {
        Runner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadMP4(context, sessionId, videoPath, selectedCategory, description, uploadProgressListener);
                } catch (IOException ex) {
                    if (uploadProgressListener != null)
                        uploadProgressListener.onError(videoPath, ex);
                }
            }
        });
    }

    private static void uploadMP4(Context context, String sessionId, final String videoPath, int selectedCategory, String description, final UploadProgressListener uploadProgressListener) throws IOException {
        PrefsUtils prefs = new PrefsUtils(context);

        final File file = new File(videoPath);
        // The file's last-modified time in milliseconds is sent as the timestamp.
        final long timestamp = file.lastModified();
        String serverAddress = Constants.SERVER_URL;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS).build();

        final String out_filename = file.getAbsolutePath();
        final String filename = file.getAbsolutePath();
        // One stream serves the whole upload and is closed on each exit below: the error response,
        // the catch, and after success.
        final BufferedInputStream bif = new BufferedInputStream(new FileInputStream(file));
        Log.d(TAG, String.format("out_filename: %s", out_filename));
        Log.d(TAG, String.format("filesize: %s", file.length()));

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MediaType.parse("multipart/form-data"));

        builder.addFormDataPart("file", out_filename, new RequestBody() {

            private static final int BUFFER_SIZE = 1024;

            @Override
            public MediaType contentType() {
                return MediaType.parse("video/mp4");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {

                long actual = 0;
                try {
                    Source source = Okio.source(bif);
                    // Each pass moves up to 1024 bytes into the sink's buffer and flushes it, so
                    // progress follows the bytes handed to the connection. Progress is divided by
                    // 1.1 times the file size and never exceeds about 0.91: after 5 MB of a 10 MB
                    // file it reports 5/11, about 0.45.
                    for (long readCount; (readCount = source.read(sink.buffer(), BUFFER_SIZE)) != -1; ) {
                        actual += readCount;
                        sink.flush();
                        if (uploadProgressListener != null)
                            uploadProgressListener.onUploadProgress(filename, actual / (file.length() * 1.1));
                    }

                } catch (Exception ex) {
                    Analytics.sendEvent("SendVideo", "Upload Error");
                    ex.printStackTrace();
                    // The request is aborted, so a cut body is never stored as the whole video.
                    throw ex instanceof IOException ? (IOException) ex : new IOException(ex);
                }
            }
        });

        try {

            String userAgent = System.getProperty("http.agent");

            // The title is URL-encoded with the platform default charset, while the session id,
            // category and timestamp are inserted unchanged. The user agent appends the device
            // name to the system http.agent value.
            Request request = new Request.Builder()
                    .url(serverAddress + "/video/store?sessionId=" + sessionId + "&title=" + URLEncoder.encode(description) + "&category=" + selectedCategory + "&timestamp=" + timestamp)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("User-Agent", userAgent + "/" + SEM.getDeviceName())
                    .post(builder.build())
                    .build();
            if (uploadProgressListener != null)
                uploadProgressListener.onStart(filename);

            // execute blocks while the body is written and the response arrives. Connect, read and
            // write each have a 50-second timeout.
            Response response = client.newCall(request).execute();

            // A status outside 200-299 reports onError with a null exception and returns without
            // reading the body.
            if (!response.isSuccessful()) {
                Log.e(TAG, "errore trasmissione");
                bif.close();
                Analytics.sendEvent("SendVideo", "Upload Error");
                if (uploadProgressListener != null)
                    uploadProgressListener.onError(filename, null);
                return;
            }


            final String result = response.body().string();

            Gson gson = new GsonBuilder().create();
            VideoItem videoItem = gson.fromJson(result, VideoItem.class);
            // A null parse result throws here, and the catch below turns it into onError.
            if (videoItem == null)
                throw new RuntimeException("server error");
            System.out.println("put filename " + filename);
            // The absolute path is stored as a preferences key set to true, and only after the
            // reply has parsed into a VideoItem.
            prefs.putBoolean(filename, true);
            if (uploadProgressListener != null)
                uploadProgressListener.onCompleted(filename, videoItem.getShareableLink(), videoItem.getId() + "");


        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            bif.close();

            Analytics.sendEvent("SendVideo", "Upload Error");
            if (uploadProgressListener != null)
                uploadProgressListener.onError(filename, e);
            return;
        }
        bif.close();
    }

    /**
     * Posts through SEM.apiInstance.storeVideo instead of OkHttp. A timer that starts after 50 ms
     * and repeats every 500 ms reports estimated progress rather than bytes sent. The timer is
     * cancelled on both success and failure so it stops firing.
     */
    private static void uploadMP4ThroughApi(final Context context, final String sessionId, final String videoPath, final int selectedCategory, final String description, final UploadProgressListener uploadProgressListener) throws IOException {
        Runner.run(new Runnable() {
            @Override
            public void run() {
                final File videoFile = new File(videoPath);

                Timer t = new Timer();
                t.schedule(new TimerTask() {
                    long total = 0;

                    @Override
                    public void run() {
                        total += videoFile.length() * 0.001;
                        uploadProgressListener.onUploadProgress(videoFile.getName(), total / videoFile.length());
                    }
                }, 50, 500);

                try {
                    VideoItem videoItem = SEM.apiInstance.storeVideo(sessionId, description,
                            selectedCategory, new BigDecimal(videoFile.lastModified()), videoFile);
                    t.cancel();

                    Analytics.sendEvent("SendVideo", "Upload OK");
                    if (uploadProgressListener != null)
                        uploadProgressListener.onCompleted(videoFile.getAbsolutePath(), videoItem.getShareableLink(), videoItem.getId().intValue() + "");
                } catch (Exception ex) {
                    t.cancel();
                    // On failure the listener gets a null exception, and the message goes only to
                    // analytics.
                    Analytics.sendEvent("SendVideo", "Upload Error " + ex.getMessage());
                    if (uploadProgressListener != null)
                        uploadProgressListener.onError(videoFile.getAbsolutePath(), null);
                }
            }
        });
    }
}
