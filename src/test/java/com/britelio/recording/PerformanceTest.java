/*
 * Tests recording a performance by tapping through its frames, previewing it and making a real
 * MP4. Setup builds a three-picture project through the base class and writes a 4 s tone to a WAV
 * file that the shadowed MediaPlayer knows as 4000 ms long. Time moves only when after advances
 * the main looper, so the gaps between taps become frame durations. The MP4 test runs MP4Generator
 * and reads its output with the host's ffprobe.
 */
package com.britelio.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.widget.ImageView;

import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.ServerTestBase;
import com.britelio.framemanager.ImageInfo;
import com.britelio.interactivevideo.views.ChooseVideoFormatActivity;
import com.britelio.videogen.MP4Generator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerformanceTest extends ServerTestBase {
    /**
     * Kept so the tests can fill and read its frames and audio settings.
     */
    private BritelioProject project;
    private File track;

    /** Three landscape pictures and a 4 s track that the device's player can play. */
    @Before
    public void projectWithMusic() throws Exception {
        project = threePictureProject();
        track = new File(RuntimeEnvironment.getApplication().getFilesDir(), "track.wav");
        Files.write(track.toPath(), StandInServer.tone(4));
        // Registered under both the path and its file Uri, as the player may be given either; each
        // entry is 4000 ms long and ready with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.fromFile(track)),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    private static void after(long ms) {
        // Runs the tasks posted on the main looper while moving its clock ms forward, so timed
        // work inside the activities plays out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tappingThroughTheFramesRecordsThePerformance() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingLandscapeActivity.class)
                .putExtra("__audio_result__", track.getAbsolutePath());
        RecordingLandscapeActivity recorder = Robolectric.buildActivity(RecordingLandscapeActivity.class, intent).setup().get();
        recorder.findViewById(R.id.buttonStartRecording).performClick();
        ImageView frame = recorder.findViewById(R.id.imageViewFrame);
        after(500);
        // Gaps of 500, 700 and 400 ms before the three taps give the three frame durations, 1600
        // ms in all.
        frame.performClick();
        after(700);
        frame.performClick();
        after(400);
        frame.performClick();
        // After the third tap, one for each of the project's three pictures, the preview must be
        // the next activity started.
        assertEquals(VideoLandscapePreviewActivity.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, project.recorderInfo.size());
        // The second frame lasted the 700 ms between taps, within 50 ms.
        assertEquals(700, project.recorderInfo.get(1).second, 50);
        assertEquals(track.getAbsolutePath(), project.getAudioPath());
        // The audio ends at 1.6 s, that is 500 + 700 + 400 ms from the track's start.
        assertEquals(1.6f, project.audioEnd, 0.1f);
    }

    @Test
    public void thePreviewPlaysThePerformanceAndLeadsOn() {
        for (ImageInfo frame : project.imageList) {
            // Every picture is shown for 300 ms.
            project.recorderInfo.add(new Pair<>(frame, 300L));
        }
        project.setAudioPath(track.getAbsolutePath());
        VideoLandscapePreviewActivity preview = Robolectric.buildActivity(VideoLandscapePreviewActivity.class).setup().get();
        ImageView picture = preview.findViewById(R.id.imageViewPreview);
        // 350 ms falls in the second 300 ms slot (300 to 600 ms), so the preview should be showing
        // the second picture.
        after(350);
        assertEquals(Color.GREEN, ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(10, 10));
        preview.findViewById(R.id.buttonKeep).performClick();
        assertEquals(ChooseVideoFormatActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity already took Keep's intent, so the next one read is Redo's.
        preview.findViewById(R.id.buttonRedo).performClick();
        assertEquals(RecordingLandscapeActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMp4IsARealVideoOfThePerformance() throws Exception {
        project.recorderInfo.add(new Pair<>(project.imageList.get(0), 500L));
        project.recorderInfo.add(new Pair<>(project.imageList.get(1), 700L));
        project.recorderInfo.add(new Pair<>(project.imageList.get(2), 400L));
        project.setAudioPath(track.getAbsolutePath());
        // Audio from 1 s to 2.6 s lasts 1.6 s, the same as the three frames together.
        project.audioStart = 1;
        project.audioEnd = 2.6f;
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Britelio");
        MP4Generator generator = new MP4Generator();
        // A one-slot array lets the listener hand back the output path.
        String[] result = new String[1];
        generator.init(RuntimeEnvironment.getApplication(), SEM.getSEMFilesDir(), MP4Generator.VIDEO_SIZE_LANDSCAPE, dcim.getAbsolutePath(),
                new MP4Generator.MP4GeneratorListener() {
                    public void onStart() {
                    }

                    public void onProgress(String outputFile, float progress) {
                    }

                    public void onCompleted(String outputFile) {
                        result[0] = outputFile;
                    }

                    public void onError(Exception excp) {
                        // Any generation error fails the test with its cause.
                        throw new AssertionError(excp);
                    }
                });
        // The path is read right after generate returns, so onCompleted must have run by then.
        generator.generate();
        File video = new File(result[0]);
        // The video must be named britelio… and placed in DCIM/Britelio.
        assertTrue(video.getName().startsWith("britelio") && video.getParentFile().equals(dcim));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "default=nw=1", video.getAbsolutePath()).redirectErrorStream(true).start();
        String info = new String(probe.getInputStream().readAllBytes());
        assertEquals(0, probe.waitFor());
        // The assertion message shows ffprobe's full output if the size or the audio stream is
        // missing.
        assertTrue(info, info.contains("width=640") && info.contains("height=360") && info.contains("codec_type=audio"));
        // Pulls out the number after duration=; (?s) lets .* cross the newlines between fields.
        double seconds = Double.parseDouble(info.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        // About 1.6 s, give or take 0.2 s.
        assertEquals(1.6, seconds, 0.2);
    }
}
