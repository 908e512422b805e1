/*
 * Sends the four package files as one multipart POST to SERVER_URL plus /ads/storePhotoAds, with
 * title, sessionId and aspectRatio as query parameters, and reports through the ResultReceiver.
 * Each file part is a MyRequestBody that opens its file when constructed and sends PROGRESS
 * bundles while its bytes are written. A 2xx response sends COMPLETED with the performanceId field
 * of the JSON reply; anything else sends ERROR. The static currentCall is shared with
 * stopCurrentUpload, which cancels the upload from another thread.
 */
package com.britelio.interactivevideo.uploading;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.britelio.Constants;
import com.britelio.SEM;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class Uploader {

    private static final String TAG = "Uploader";

    private static final String ARG_TITLE = "title";
    private static final String ARG_SESSION_ID = "sessionId";
    private static final String ARG_ASPECT_RATIO = "aspectRatio";

    private static final String ARG_IMAGES_ZIP = "file";
    private static final String ARG_AUDIO_FILE = "audio";
    private static final String ARG_PERFORMANCE_FILE = "performance";
    private static final String ARG_COVER_FILE = "cover";

    private static final String ARG_RESPONSE_ID = "performanceId";

    private static final String TYPE_ZIP = "application/zip";
    private static final String TYPE_AUDIO = "audio/mpeg";
    private static final String TYPE_JSON = "application/json";
    private static final String TYPE_IMAGE = "image/jpeg";

    /**
     * Static, so only the most recent call can be cancelled.
     */
    private static Call currentCall;

    public static boolean sendVideoPackage(String sessionId, String title, String aspectRatio, File imagesFile, File performanceFile, File audioFile, File coverFile, @NonNull ResultReceiver resultReceiver) throws FileNotFoundException {

        // Stays true only if the response is 2xx; non-2xx and IOException set it false.
        boolean result = true;

        // Long timeouts let large packages finish on slow links.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES)
                .build();

        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each constructor opens its file, so a missing file throws FileNotFoundException to the
        // caller before START is sent. Parts go in the order audio, images, cover, performance.
        MyRequestBody audioBody = new MyRequestBody(TYPE_AUDIO, audioFile, resultReceiver);
        b.addFormDataPart(ARG_AUDIO_FILE, audioFile.getName(), audioBody);
        MyRequestBody imageBody = new MyRequestBody(TYPE_ZIP, imagesFile, resultReceiver);
        b.addFormDataPart(ARG_IMAGES_ZIP, imagesFile.getName(), imageBody);
        MyRequestBody coverBody = new MyRequestBody(TYPE_IMAGE, coverFile, resultReceiver);
        b.addFormDataPart(ARG_COVER_FILE, coverFile.getName(), coverBody);
        MyRequestBody jsonBody = new MyRequestBody(TYPE_JSON, performanceFile, resultReceiver);
        b.addFormDataPart(ARG_PERFORMANCE_FILE, performanceFile.getName(), jsonBody);

        // HttpUrl.Builder URL-encodes the title and the other query values.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(Constants.SERVER_URL + "/ads/storePhotoAds").newBuilder();
        httpBuilder.addQueryParameter(ARG_TITLE, title);
        httpBuilder.addQueryParameter(ARG_SESSION_ID, sessionId);
        httpBuilder.addQueryParameter(ARG_ASPECT_RATIO, aspectRatio);
        String url = httpBuilder.build().toString();

        // The system agent string with the device name appended.
        String userAgent = System.getProperty("http.agent");

        Request request = new Request.Builder().url(url)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "multipart/form-data")
                .addHeader("User-Agent", userAgent + "/" + SEM.getDeviceName())
                .post(b.build())
                .build();

        Response response;
        try {
            resultReceiver.send(SendVideoInfoService.SERVICE_START, null);
            currentCall = client.newCall(request);
            response = currentCall.execute();
            // isSuccessful is true for codes 200 to 299.
            if (response.isSuccessful()) {
                String resBody = response.body().string();
                Log.i(TAG, "Response body: " + resBody);

                // Reads the top-level performanceId field of the JSON reply, which is sent to the
                // receiver under ARG_RESULT_ID.
                String performanceId = getFieldFromJson(resBody, ARG_RESPONSE_ID);

                Bundle resultData = new Bundle();
                resultData.putString(SendVideoInfoService.ARG_RESULT_ID, performanceId);
                resultReceiver.send(SendVideoInfoService.SERVICE_COMPLETED, resultData);
            } else {
                result = false;
                resultReceiver.send(SendVideoInfoService.SERVICE_ERROR, null);
                Log.e(TAG, "Response error: " + response.code() + " - " + response.message());
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;

            // Other IOExceptions, including the one from a cancelled call, send the error without
            // the network flag.
            if (e instanceof UnknownHostException || e instanceof ConnectException) {
                Bundle resultData = new Bundle();
                resultData.putBoolean(SendVideoInfoService.ARG_UPLOAD_ERROR, true);
                resultReceiver.send(SendVideoInfoService.SERVICE_ERROR, resultData);
            } else {
                resultReceiver.send(SendVideoInfoService.SERVICE_ERROR, null);
            }

        }

        return result;
    }

    /**
     * Cancels unless the call is both cancelled and executed already. A cancelled call makes
     * execute throw IOException, which is reported as ERROR without the network flag.
     */
    public static void stopCurrentUpload() {
        if (currentCall != null)
            if (!currentCall.isCanceled() || !currentCall.isExecuted())
                currentCall.cancel();
    }

    /**
     * Streams one file as a request part and reports progress. The input stream is opened in the
     * constructor and closed at the end of writeTo.
     */
    private static class MyRequestBody extends RequestBody {

        private static final int BUFFER_SIZE = 1024;
        private String mediaType;
        private File file;
        private BufferedInputStream in;

        private ResultReceiver receiver;
        /**
         * Only the constructor sets this, to true, so progress is always sent.
         */
        private boolean hasReceiver;

        MyRequestBody(String mediaType, File file, @NonNull ResultReceiver resultReceiver) throws FileNotFoundException {
            this.mediaType = mediaType;
            this.file = file;

            this.in = new BufferedInputStream(new FileInputStream(file));

            this.receiver = resultReceiver;
            this.hasReceiver = true;
        }

        @Override
        @Nullable
        public MediaType contentType() {
            return MediaType.parse(mediaType);
        }

        @Override
        public void writeTo(BufferedSink sink) {
            try {

                long totalWritten = 0;

                Source source = Okio.source(in);
                // Moves up to 1024 bytes per read into the sink's buffer and flushes each chunk,
                // so progress follows bytes handed to the network.
                for (long readCount; (readCount = source.read(sink.buffer(), BUFFER_SIZE)) != -1; ) {
                    totalWritten += readCount;
                    sink.flush();
                    if (hasReceiver) {
                        // Percent of the file written; for example 512 KB of a 2048 KB file gives
                        // 25.0. For an empty file the first read returns -1, so nothing is sent.
                        double progress = ((double) totalWritten / file.length()) * 100;
                        Bundle b = new Bundle();
                        b.putString(SendVideoInfoService.ARG_FILENAME, file.getName());
                        b.putDouble(SendVideoInfoService.ARG_PROGRESS, progress);
                        receiver.send(SendVideoInfoService.SERVICE_PROGRESS, b);
                    }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Parses the body as a JSON object and returns the named field as a string.
     */
    private static String getFieldFromJson(String jsonString, String fieldName) {
        Gson gson = new Gson();
        JsonObject json = gson.fromJson(jsonString, JsonObject.class);
        return json.get(fieldName).getAsString();
    }

}
