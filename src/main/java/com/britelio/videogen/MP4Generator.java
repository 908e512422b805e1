package com.britelio.videogen;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.Size;

import com.britelio.BritelioProject;
import com.britelio.SEM;
import com.britelio.framemanager.FramesGenerator;
import com.britelio.framemanager.ImageInfo;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Makes the project's MP4: each frame of the performance rendered at the video size and shown for
 * its time, over the project's audio cut to its span, encoded by ffmpeg through LoadJNI, the way
 * the app's other video code runs ffmpeg.
 */
public class MP4Generator {
    public static final Size VIDEO_SIZE_PORTRAIT = new Size(360, 640);
    public static final Size VIDEO_SIZE_LANDSCAPE = new Size(640, 360);

    public interface MP4GeneratorListener {
        void onStart();

        void onProgress(String outputFile, float progress);

        void onCompleted(String outputFile);

        void onError(Exception excp);
    }

    private Context context;
    private File workDir;
    private Size size;
    private File outputDir;
    private MP4GeneratorListener listener;
    private String generatedVideoPath;

    public void init(Context context, String framesDir, Size size, String outputDir, MP4GeneratorListener listener) {
        this.context = context;
        this.workDir = new File(framesDir, "mp4");
        this.size = size;
        this.outputDir = new File(outputDir);
        this.listener = listener;
    }

    public String getGeneratedVideoPath() {
        return generatedVideoPath;
    }

    /** Runs on the caller's thread; the listener hears of the start, the progress and the end. */
    public void generate() {
        listener.onStart();
        try {
            BritelioProject project = SEM.getInstance().getProject();
            List<Pair<ImageInfo, Long>> frames = project.recorderInfo;
            workDir.mkdirs();
            outputDir.mkdirs();
            File output = new File(outputDir, "britelio_" + System.currentTimeMillis() + ".mp4");
            File list = new File(workDir, "frames.txt");
            try (PrintWriter writer = new PrintWriter(list, "UTF-8")) {
                String last = null;
                for (int i = 0; i < frames.size(); i++) {
                    last = "frame_" + i + ".jpg";
                    writeFrame(frames.get(i).first, new File(workDir, last));
                    writer.println("file '" + last + "'");
                    writer.println(String.format(Locale.US, "duration %.3f", frames.get(i).second / 1000.0));
                    listener.onProgress(output.getAbsolutePath(), 0.9f * (i + 1) / frames.size());
                }
                // the concat list takes the last frame's time only when the frame is named again
                writer.println("file '" + last + "'");
            }
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", list.getName()));
            boolean withAudio = project.getAudioPath() != null && new File(project.getAudioPath()).exists();
            if (withAudio) {
                command.addAll(Arrays.asList("-ss", String.valueOf(project.audioStart), "-t",
                        String.valueOf(project.audioEnd - project.audioStart), "-i", project.getAudioPath()));
            }
            // the frames are already written at the video size
            command.addAll(Arrays.asList("-vf", "fps=25,format=yuv420p", "-c:v", "libx264"));
            if (withAudio) {
                command.addAll(Arrays.asList("-c:a", "aac", "-shortest"));
            }
            command.add(output.getAbsolutePath());
            new LoadJNI().run(command.toArray(new String[0]), workDir.getAbsolutePath(), context);
            generatedVideoPath = output.getAbsolutePath();
            listener.onProgress(generatedVideoPath, 1f);
            listener.onCompleted(generatedVideoPath);
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    private void writeFrame(ImageInfo frame, File file) throws IOException {
        Bitmap bitmap = FramesGenerator.creatFrameForVideo(context, frame, size);
        Bitmap sized = Bitmap.createScaledBitmap(bitmap, size.getWidth(), size.getHeight(), true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            sized.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * A copy of a made video for a feed of the given aspect (width by height): the picture is
     * fitted whole and the rest is filled with black.
     */
    public void convertVideoTo45(Context context, String source, Size aspect, String destination, boolean isPortrait, MP4GeneratorListener listener) {
        listener.onStart();
        try {
            int width = isPortrait ? VIDEO_SIZE_PORTRAIT.getWidth() : VIDEO_SIZE_LANDSCAPE.getWidth();
            int height = width * aspect.getHeight() / aspect.getWidth() / 2 * 2;
            File target = new File(destination);
            target.getParentFile().mkdirs();
            String[] command = {"ffmpeg", "-y", "-i", source, "-vf",
                    "scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease,pad=" + width + ":" + height + ":(ow-iw)/2:(oh-ih)/2",
                    "-c:v", "libx264", "-c:a", "copy", destination};
            new LoadJNI().run(command, target.getParent(), context);
            listener.onProgress(destination, 1f);
            listener.onCompleted(destination);
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
