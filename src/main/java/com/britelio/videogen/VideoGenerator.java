/*
 * Turns a recorded frame sequence into an MP4 file by running two ffmpeg passes through LoadJNI on
 * a background thread. createVideoFromImage stores the paths and context, resets the cancel and
 * output state, and starts a thread that runs create(). create() builds an imageBuilder, which
 * copies the frames into numbered images. It then encodes them with a fading audio track, overlays
 * a watermark in a second pass, registers the result with the media scanner and deletes the
 * copies. Progress is stored by the internal listener for callers to poll, and cancel() raises a
 * flag that create() checks between steps.
 */
package com.britelio.videogen;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.netcompss.loader.LoadJNI;
import com.britelio.Analytics;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoGenerator {

    /**
     * Fade length used when the video lasts 20 seconds or more; shorter videos fade over their
     * last 20%.
     */
    private static final double AUDIOFADE_DURATION = 5;//secs
    private static final String VIDEO_SIZE_PORTRAIT = "360x640";
    private static final String VIDEO_SIZE_LANDSCAPE = "640x360";
    /**
     * Shared formatter for the timestamp placed in output file names.
     */
    private static DateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss", Locale.US);

    private String source;
    private String audioPath;
    private String video;
    private String originPath;
    private String destinationPath;
    private VideoGeneratorListener listener;

    private double second;
    private double progress;

    private Context context;

    /**
     * One LoadJNI shared by every instance; both ffmpeg passes run through it.
     */
    private static LoadJNI vk = new LoadJNI();

    private static VideoGenerator instance;
    private boolean isWorking ;
    private boolean canceled = false;
    /**
     * Number of frame copies made by imageBuilder; it is the denominator of the timer-driven
     * progress.
     */
    private int  imageCount;

    private VideoGenerator() {

    }

    /**
     * Lazily creates the shared instance on first call; later calls return that same object.
     */
    public static VideoGenerator getInstance() {
        if (instance == null)
            instance = new VideoGenerator();

        return instance;
    }

    public double getProgress() {
        return progress;
    }

    public boolean isWorking()
    {
        // Cancel clears isWorking too, but the extra check keeps a run reported as stopped once
        // canceled.
        return (isWorking && !canceled);
    }


    /**
     * Fields are set before the thread starts so create() reads this run's values. Clearing video
     * and canceled removes any result or cancel left over from a previous run.
     */
    public void createVideoFromImage(final String origine, final String destinazione, final Context cont) {
        originPath = origine;
        destinationPath = destinazione;
        context = cont;
        isWorking =true;
        video = null;
        canceled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                create();
            }
        }).start();
    }

    /**
     * Handed to imageBuilder and to the progress timer. Only onProgress acts, storing the fraction
     * read by getProgress. The copy phase reports 0 up to below 1, and then the timer restarts
     * from 0 for encoding.
     */
    VideoGeneratorListener videoGeneratorListener = new VideoGeneratorListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(float progress) {
            VideoGenerator.this.progress = progress;
        }

        @Override
        public void onImageCompleted() {

        }

        @Override
        public void onCompleted(String videoPath) {

        }

        @Override
        public void onException(Throwable throwable) {

        }
    };


    private void create() {
        Log.d("VideoGenerator", "Start Generation");

        Analytics.sendEvent("VideoGeneration","Create");

        if (listener != null)
            listener.onStart();

        long time1 = System.currentTimeMillis();

        // The constructor does all the copying synchronously, so the numbered images exist once it
        // returns.
        imageBuilder i = new imageBuilder(originPath, destinationPath, context, videoGeneratorListener);

        // A cancel during copying removes the copies and stops before ffmpeg is started.
        if (canceled) {
            i.purgeImages();
            return;
        }

        // ffmpeg image-sequence pattern matching img1.jpg, img2.jpg and so on. imageBuilder
        // numbers from 1 without gaps, which lets the sequence reader find every file.
        source = destinationPath + "/img%d.jpg";

        String title =sdf.format(new Date());

        video = destinationPath + "/britelio" + title + ".mp4";

        audioPath = i.get_path_audio();
        // get_time_img is the total delay in ms, e.g. 12500 ms gives 12.5.
        second = i.get_time_img() / 1000.0 ;

        // Worked examples: 30 s gives a start of 25 and a duration of 5; 10 s gives a start of 8
        // and a duration of 2. Either way the fade ends exactly at the video's end.
        double startAudioFade = 0;
        if (second >= 20){
            startAudioFade = second - AUDIOFADE_DURATION;}
        else {
            startAudioFade = second - (0.2* second);//20%
        }
        double audioFadeDuration = second - startAudioFade;

        Log.d("VideoGenerator", "startAudioFade: "+startAudioFade);

        try {

            // Intermediate output of the first pass, deleted once the watermark pass has run.
            String tempFile = destinationPath + "/britelio" + title + "-0.mp4";
            String workfolder = context.getFilesDir().getAbsolutePath();
            String watermark_file = workfolder +File.separator+"watermark2.png";

            String[] complexCommand;

            // First pass: encodes the images with the audio fading out, cut by -t to the length
            // rounded up, so 12.5 s becomes "13.0". With no input frame rate given, ffmpeg reads
            // the sequence at its default 25 fps, which is 40 ms per image and matches
            // imageBuilder's one copy per 40 ms.
            complexCommand = new String[]{
                    "ffmpeg",
                    "-i", source,
                    "-i", audioPath,
                    "-c:v", "libx264",
                    "-crf", "24",
                    "-tune", "stillimage",
                    "-b:v", "5000k",
                    "-af", ("afade=t=out:st=" + startAudioFade + ":d=" + audioFadeDuration),
                    "-t", String.valueOf(Math.ceil(second)),
                    tempFile

            };

            // Bottom margin of the watermark in pixels. The overlay sits 10 px from the right edge
            // and this far from the bottom. The second pass overwrites any existing output (-y)
            // and re-encodes with the baseline profile at a lower bitrate.
            int water_stretch_y = 10;
            /// Add watermark
            String[] complexCommandWatermark = new String[]{
                    "ffmpeg",
                    "-y",
                    "-i", tempFile,
                    "-strict", "experimental",
                    "-vf", "movie=" +watermark_file + " [watermark]; [in][watermark] overlay=(main_w-overlay_w-10):(main_h-overlay_h-"+water_stretch_y+") [out]",
                    "-c:v", "libx264",
                    "-crf", "24",// 0 - 51
                    "-profile:v", "baseline",
                    "-level", "3.0",
                    "-tune", "stillimage",
                    "-b:v", "2000k",
                    video
            };



            imageCount =i.getImageCount();
            // Estimated progress, not read from ffmpeg. It ticks every 500 ms and adds 6 images
            // per tick, capped at imageCount. For 300 images it reads 0, 0.02, 0.04 … and reaches
            // 1.0 after 50 ticks (25 s).
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                int count = 0;
                @Override
                public void run() {
                    Log.d("VideoGenerator", "onProgress "+((float) count /imageCount));
                    if (!canceled) {
                        videoGeneratorListener.onProgress((float) count /imageCount);
                        count = count + 6;
                        if (count >= imageCount)
                            count = imageCount;
                    }
                }
            }, 1, 500);


            // Cancel is only checked between passes, so a cancel during a pass takes effect once
            // that pass returns.
            vk.run(complexCommand, workfolder, context);

            // Cancel after the first pass: stop the timer and remove the copies and the
            // intermediate file, leaving no result.
            if (canceled) {
                if (t!=null) t.cancel();
                i.purgeImages();
                new File(tempFile).delete();
                video = null;
                return;
            }

            vk.run(complexCommandWatermark, workfolder, context);


            // Cancel after the second pass also deletes the finished output.
            if (canceled) {
                if (t!=null) t.cancel();
                i.purgeImages();
                new File(tempFile).delete();
                new File(video).delete();
                video = null;
                return;
            }

            new File(tempFile).delete();

            long time2 = System.currentTimeMillis();
            Log.i("VideoGenerator", "Total " + (time2 - time1));
            Log.i("VideoGenerator", "ffmpeg4android finished successfully");

            Analytics.sendEvent("VideoGeneration","Finished",video);

            if (t!=null) t.cancel();

            // Registers the new file with the media store; the callback only logs.
            MediaScannerConnection.scanFile(context, new String[]{video}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.d("VideoGenerator", "scanned : " + path);
                }
            });


            if (listener != null)
                listener.onCompleted(video);


            // The frame copies are deleted only after the listener has been given the finished
            // path.
            i.purgeImages();

        } catch (Throwable e) {
            // Any failure from the image copying or either ffmpeg pass ends up here.
            Log.e("test", "vk run exception.", e);
            // No video was made, so pollers must not take the output path for a result.
            video = null;
            if (listener != null)
                listener.onException(e);
        }

        // Reached on success and on failure. The cancel paths return earlier, but cancel() has
        // already cleared this flag.
        isWorking =false;
    }


    /**
     * Only sets flags; the worker thread notices them at its next check. The analytics event gets
     * the current output path, which is null before create() names it.
     */
    public void cancel()
    {
        Analytics.sendEvent("VideoGeneration","Canceled",video);
        canceled = true;
        isWorking =false;
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    public void setTitle(final String newTitle, final Context context, VideoGeneratorListener listener){

        Log.i("VideoGenerator","start set title");
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setDestinationPath(String p) {
        destinationPath = p;
    }

    public void setOriginPath(String p) {
        originPath = p;
    }

    /**
     * create() sets this path before encoding starts, so a non-null value alone does not mean the
     * file is finished; check isWorking as well.
     */
    public String getVideo() {
        return video;
    }

    /**
     * Callbacks for a generation run; the internal implementation uses only onProgress.
     */
    public interface VideoGeneratorListener {
        void onStart();

        void onProgress(float progre);

        void onImageCompleted();


        void onCompleted(String videoPath);

        void onException(Throwable exception);
    }

}
