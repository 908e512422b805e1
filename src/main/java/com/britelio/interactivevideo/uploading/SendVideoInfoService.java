/*
 * Packs the current project into upload files and posts them through Uploader, on the
 * IntentService worker thread. For the PACK_AND_SEND_PROJECT action it reads the session id,
 * ResultReceiver and retry flag from the intent. It then writes a scaled cover JPEG, a zip of
 * rendered frames, a performance JSON and an ffmpeg-cropped audio track into the SEM files
 * directory. Status goes back through the receiver as the SERVICE_* codes. With tryAgain set, the
 * zip, JSON and audio are not rebuilt; the fixed-name files left by an earlier run are reused.
 * onDestroy sets stopped and cancels the call in flight.
 */
package com.britelio.interactivevideo.uploading;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.Pair;
import android.util.Size;

import com.google.gson.Gson;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.loader.LoadJNI;
import com.britelio.BritelioProject;
import com.britelio.SEM;
import com.britelio.framemanager.FramesGenerator;
import com.britelio.framemanager.ImageInfo;
import com.britelio.videogen.MP4Generator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SendVideoInfoService extends IntentService {

    /**
     * The handler calls resultReceiver.send without a null check, so every intent must carry this
     * extra.
     */
    public static final String RESULT_RECEIVER = "RESULT_RECEIVER";

    public static final String ARG_SESSION_ID = "ARG_SESSION_ID"; //GET

    public static final String ARG_PROGRESS = "arg_progress_upload"; //PROGRESS
    public static final String ARG_FILENAME = "arg_filename_upload"; //PROGRESS
    public static final String ARG_UPLOAD_ERROR = "arg_upload_error"; //ERROR

    public static final String ARG_RESULT_ID = "arg_result_id"; //COMPLETED

    public static final String ARG_TRY_AGAIN = "ARG_TRY_AGAIN"; //GET

    /**
     * Codes sent to the receiver. A normal run sends PREPARING, then START from Uploader, then
     * PROGRESS per chunk, then COMPLETED or ERROR.
     */
    public static final int SERVICE_PROGRESS = 10000;
    public static final int SERVICE_START = 10001;
    public static final int SERVICE_ERROR = 10002;
    public static final int SERVICE_COMPLETED = 10003;
    public static final int SERVICE_PREPARING = 10004;

    public static final String ACTION_SEND_PROJECT = "PACK_AND_SEND_PROJECT";

    private static final String FFMPEG_LICENSE = "ffmpeglicense.lic";
    private static final String FFMPEG_LOG = "vk.log";
    private static final String IMAGES_FILENAME = "images.zip";
    private static final String PERFORMANCE_FILENAME = "performance.json";
    private static final String LANDSCAPE_RATIO = "16:9";
    private static final String PORTRAIT_RATIO = "9:16";

    /**
     * Length in seconds of the fade at the end of the cropped audio.
     */
    private static final float FADE_OUT_DURATION = 2.5f;

    private static final String TAG = "SendVideoInfoService";

    private ResultReceiver resultReceiver;
    /**
     * When true, the zip, JSON and audio builders only return the paths of files with the same
     * fixed names and do not regenerate them.
     */
    private boolean tryAgain = false;

    /**
     * Set by onDestroy and read just before the upload starts.
     */
    private boolean stopped = false;

    public SendVideoInfoService() {
        super("ZipVideoInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SEND_PROJECT.equals(action)) {
                // An empty session id is sent when the extra is absent.
                String sessionId = "";

                if (intent.hasExtra(ARG_SESSION_ID))
                    sessionId = intent.getStringExtra(ARG_SESSION_ID);

                if (intent.hasExtra(RESULT_RECEIVER))
                    resultReceiver = intent.getParcelableExtra(RESULT_RECEIVER);

                if (intent.hasExtra(ARG_TRY_AGAIN))
                    tryAgain = intent.getBooleanExtra(ARG_TRY_AGAIN, false);

                handleActionZipProject(sessionId);
            }
        }
    }

    /**
     * Handle action PACK_AND_SEND_PROJECT in the provided background thread with the provided
     * parameters.
     */
    private void handleActionZipProject(String sessionId) {
        BritelioProject project = SEM.getInstance().getProject();

        // Sent before any file work, because the work below can take long.
        resultReceiver.send(SERVICE_PREPARING, null);

        long dataPkgGenerationStart_msec = System.currentTimeMillis();

        String ratio = PORTRAIT_RATIO;
        // The ratio string chooses the frame size and the cover size, and is also sent as the
        // aspectRatio query value.
        if (project.formatModality == SEM.FormatModality.LANDSCAPE) ratio = LANDSCAPE_RATIO;

        //The cover
        final ImageInfo coverImageInfo = project.imageList.get(project.coverIndex);
        // The filtered image is used when it exists.
        Bitmap coverBitmap;
        if (coverImageInfo.filteredImage == null)
            coverBitmap = coverImageInfo.fullImage;
        else coverBitmap = coverImageInfo.filteredImage;
        coverBitmap = scaleBitmap(coverBitmap, ratio);
        File coverFile = null;
        try {
            // The name comes from the scaled bitmap's hashCode, so unlike the other files the
            // cover name differs between runs and is always regenerated.
            coverFile = new File(SEM.getSEMFilesDir() + "cover_" + coverBitmap.hashCode() + ".jpg");

            FileOutputStream fos = new FileOutputStream(coverFile);

            coverBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

        } catch (IOException e) {
            e.printStackTrace();
        }

        //The images
        File imagesFile = createImagesZipFile(project.imageList, ratio);

        //The performance
        File performanceFile = performanceToJson(project.imageList, project.recorderInfo);

        //The audio
        File audioFile = null;
        try {
            // Only a failed ffmpeg command stops the run here: ERROR is sent and no files are
            // deleted.
            audioFile = cropAudioFile(project.audioPath, project.audioStart, project.audioEnd);
        } catch (CommandValidationException e) {
            e.printStackTrace();
            resultReceiver.send(SERVICE_ERROR, null);
            return;
        }

        long dataPkgGenerationEnd_msec = System.currentTimeMillis();

        // Integer division gives whole seconds, for example 2500 ms logs 2.
        Log.d(TAG, "Data package generated in: " + (dataPkgGenerationEnd_msec - dataPkgGenerationStart_msec)/1000);

        boolean result = false;

        try {
            // If the service is already stopped, no request is made. Result stays false, but
            // stopped still lets the cleanup below run.
            if (!stopped)
                result = Uploader.sendVideoPackage(sessionId, project.title, ratio, imagesFile, performanceFile, audioFile, coverFile, resultReceiver);
            // After a failed upload the zip, JSON and audio stay on disk, which is what a later
            // run with tryAgain reads back.
            if (result || stopped) {
                coverFile.delete();
                imagesFile.delete();
                performanceFile.delete();

                audioFile.delete();

                (new File(SEM.getSEMFilesDir() + FFMPEG_LICENSE)).delete();
                (new File(SEM.getSEMFilesDir() + FFMPEG_LOG)).delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file ends the run, and the screen is told.
            resultReceiver.send(SERVICE_ERROR, null);
        }

    }

    /**
     * Builds images.zip from every project image at the video frame size for the ratio. On retry
     * it returns the existing path without checking that the file exists.
     */
    private File createImagesZipFile(List<ImageInfo> imageList, String ratio) {
        Size size;
        if (ratio.equals(PORTRAIT_RATIO))
            size = MP4Generator.VIDEO_SIZE_PORTRAIT;
        else size = MP4Generator.VIDEO_SIZE_LANDSCAPE;
        File zipFile = null;
        if (tryAgain) {
            zipFile = new File(SEM.getSEMFilesDir() + IMAGES_FILENAME);
        } else {
            zipFile = new File(SEM.getSEMFilesDir() + IMAGES_FILENAME);
            // The streams close however the zip ends; a zip that failed is removed, so the upload
            // finds no file and reports the error instead of sending a partial one.
            try (FileOutputStream dest = new FileOutputStream(zipFile);
                 ZipOutputStream out = new ZipOutputStream(dest)) {
                Log.i(TAG, "init images zip file");
                // Each image is rendered, written as a temporary JPEG, copied into the zip under
                // that file name, then deleted. Entry order follows imageList order.
                for (int i = 0; i < imageList.size(); i++) {
                    Log.d(TAG, "add image to zip file:" + i);

                    ImageInfo ii = imageList.get(i);
                    Bitmap bitmap = FramesGenerator.creatFrameForVideo(getApplicationContext(), ii, size);

                    Log.d(TAG, "bitmap image: "+bitmap.getWidth()+"x"+bitmap.getHeight());

                    File imgFile = bitmapToJpg(bitmap);
                    addFileToZip(imgFile, out);
                    imgFile.delete();
                }
                Log.i(TAG, "images zip file CREATED, size (Kb):" + zipFile.length() / 1024);
                out.close();
                dest.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                zipFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
                zipFile.delete();
            }
        }
        return zipFile;
    }

    /**
     * Copies the file in 1 KB chunks. The entry name is only the file name, so the archive has no
     * directories.
     */
    private void addFileToZip(File file, ZipOutputStream zos) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        ZipEntry zipEntry = new ZipEntry(file.getName());
        zos.putNextEntry(zipEntry);

        byte[] bytes = new byte[1024];
        int length;
        // read returns -1 at end of file, which stops the loop.
        while ((length = fis.read(bytes)) > 0) {
            zos.write(bytes, 0, length);
        }

        zos.closeEntry();
        fis.close();
    }

    /**
     * extractThumbnail scales and centre-crops to exactly 640x360 for landscape, otherwise to
     * 360x640.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, String ratio) {
        if (ratio.equals(LANDSCAPE_RATIO))
            return ThumbnailUtils.extractThumbnail(bitmap, 640, 360);
        else return ThumbnailUtils.extractThumbnail(bitmap, 360, 640);
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 under a name taken from its hashCode.
     */
    private File bitmapToJpg(Bitmap bitmap) throws IOException {
        File file = new File(SEM.getSEMFilesDir() + "bmp_" + bitmap.hashCode() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);

        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        return file;
    }

    /**
     * Cuts the audio between startSec and endSec with a fade-out, into the fixed file
     * cropped_audio.aac. On retry it only returns that path.
     */
    private File cropAudioFile(String audioPath, float startSec, float endSec) throws CommandValidationException {
        File file = new File(SEM.getSEMFilesDir() + "cropped_audio.aac");

        if (!tryAgain) {
            LoadJNI vk = new LoadJNI();
            // The fade start is relative to the cropped clip. For example, start 10 and end 40
            // give a duration of 30, so the fade starts at 27.5 and lasts 2.5 s to the end.
            float st = (endSec - startSec) - FADE_OUT_DURATION;
            String fadeOut = "afade=t=out:st=" + st + ":d=" + FADE_OUT_DURATION;
            // -ss before -i seeks the input and -t limits the length. -y overwrites an earlier
            // cropped_audio.aac, and the output is AAC at 192k.
            String cmd[] = {"ffmpeg", "-ss", "" + startSec, "-t", "" + (endSec - startSec), "-y", "-i", audioPath, "-af", fadeOut, "-c:a", "aac", "-b:a", "192k", file.getPath()};

            Log.i(TAG, "ffmpeg command: " + Arrays.toString(cmd));

            // Runs in the SEM files directory. A CommandValidationException propagates to the
            // handler.
            vk.run(cmd, SEM.getSEMFilesDir(), getApplicationContext());

            Log.i(TAG, "Audio cropped, size (Kb):" + file.length() / 1024);
        }
        return file;
    }

    /**
     * Writes recorderInfo as a JSON array to performance.json. On retry it returns that path
     * unchanged.
     */
    private File performanceToJson(List<ImageInfo> imageList, List<Pair<ImageInfo, Long>> recorderInfo) {

        File file;

        if (tryAgain) {
            file = new File(SEM.getSEMFilesDir() + PERFORMANCE_FILENAME);
        } else {

            Gson gson = new Gson();
            Performance[] pf = new Performance[recorderInfo.size()];
            for (int i = 0; i < recorderInfo.size(); i++) {
                Pair<ImageInfo, Long> entry = recorderInfo.get(i);
                // The frame number is the 1-based position of the image in imageList. An image not
                // in the list gives 0, since indexOf returns -1.
                int frameNumber = imageList.indexOf(entry.first) + 1;
                Performance p = new Performance(frameNumber, entry.second);
                pf[i] = p;
            }

            // Gson serialises the array as objects with frameIndex and duration fields, in
            // recorder order.
            String jsonStr = gson.toJson(pf);

            Log.d(TAG, "performance.json:" + jsonStr);
            file = new File(SEM.getSEMFilesDir() + PERFORMANCE_FILENAME);
            try {
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(jsonStr);
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * JSON shape for one recorded entry. Gson reads the field names directly.
     */
    private class Performance{
        int frameIndex;
        long duration;

        Performance(int frameIndex, long duration){
            this.frameIndex = frameIndex;
            this.duration = duration;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "on Destroy()");
        // The flag is set before cancelling so that a handler that has not reached the upload yet
        // skips it.
        stopped = true;
        Uploader.stopCurrentUpload();
        super.onDestroy();
    }
}
