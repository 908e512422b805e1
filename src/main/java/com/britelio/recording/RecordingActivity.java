/*
 * Runs one start/stop cycle. start() begins the audio and the clock. Each frame tap, or the stop
 * button, logs the frame on screen and its duration into project.recorderInfo. finishPerformance()
 * then ends the audio, stores the audio span in seconds, saves the project back through SEM and
 * opens the preview screen that fits the orientation.
 */
package com.britelio.recording;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.framemanager.ImageInfo;

import java.io.File;
import java.io.IOException;

/**
 * Records the performance: the project's audio plays (the chosen track, or the microphone records
 * when "type_audio" asks for it) while the user taps through the frames. Each frame is kept with
 * the time it was shown, and the audio's span with them; then the video preview opens. The
 * landscape and portrait screens give only their layout.
 */
public abstract class RecordingActivity extends AppCompatActivity {
    private BritelioProject project;
    private ImageView frameView;
    private TextView counter;
    private MediaPlayer player;
    private MediaRecorder recorder;
    private File recording;
    private boolean recordingStarted;
    /**
     * Index in project.imageList of the frame on screen.
     */
    private int current;
    /**
     * Uptime in ms when the current frame went up; its duration is measured from here.
     */
    private long shownSince;
    /**
     * Uptime in ms when the audio was started; the audio span is measured from here.
     */
    private long startedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        project = SEM.getInstance().getProject();
        // A track chosen on the previous screen replaces the project's audio and is saved before
        // anything plays.
        String audio = getIntent().getStringExtra("__audio_result__");
        if (audio != null) {
            project.setAudioPath(audio);
            SEM.getInstance().saveProject(project);
        }
        frameView = (ImageView) findViewById(R.id.imageViewFrame);
        counter = (TextView) findViewById(R.id.textViewFrameCounter);
        // Shows the first frame before recording, so the user sees where the take begins.
        showFrame(0);
        findViewById(R.id.buttonStartRecording).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        frameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextFrame();
            }
        });
        findViewById(R.id.buttonStopRecording).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
    }

    protected abstract void initContentView();

    private boolean usesMicrophone() {
        return "microphone".equals(getIntent().getStringExtra("type_audio"));
    }

    private void showFrame(int index) {
        current = index;
        if (project.imageList.isEmpty()) {
            return;
        }
        ImageInfo frame = project.imageList.get(index);
        frameView.setImageBitmap(frame.filteredImage != null ? frame.filteredImage : frame.fullImage);
        counter.setText((index + 1) + "/" + project.imageList.size());
    }

    private void start() {
        // Ignores a second press while running, and a project with no frames, because
        // keepShownFrame reads the frame at the current index.
        if (recordingStarted || project.imageList.isEmpty()) {
            return;
        }
        recordingStarted = true;
        // A retake starts a fresh list instead of adding to the previous take.
        project.recorderInfo.clear();
        try {
            if (usesMicrophone()) {
                recording = new File(SEM.getSEMFilesDir(), "performance_" + System.currentTimeMillis() + ".3gp");
                recorder = new MediaRecorder();
                // MediaRecorder needs this order: source, format, encoder, output file, then
                // prepare and start.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(recording.getAbsolutePath());
                recorder.prepare();
                recorder.start();
            } else if (project.getAudioPath() != null) {
                player = new MediaPlayer();
                player.setDataSource(project.getAudioPath());
                player.prepare();
                // audioStart is in seconds, so 2.5 seeks to 2500 ms.
                player.seekTo((int) (project.audioStart * 1000));
                player.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The clock starts only after the audio has started, so frame times line up with it.
        startedAt = SystemClock.uptimeMillis();
        shownSince = startedAt;
        showFrame(0);
    }

    /** The frame shown is kept with its time; the last frame's tap ends the performance. */
    private void nextFrame() {
        if (!recordingStarted) {
            return;
        }
        long now = keepShownFrame();
        if (current + 1 < project.imageList.size()) {
            showFrame(current + 1);
        } else {
            finishPerformance(now);
        }
    }

    private void stop() {
        if (!recordingStarted) {
            return;
        }
        // The frame on screen when stop is pressed is kept too; the stop marks the end of its
        // time.
        finishPerformance(keepShownFrame());
    }

    /** Keeps the frame shown with its time, and gives the time of the tap. */
    private long keepShownFrame() {
        long now = SystemClock.uptimeMillis();
        // The duration is the gap since the last tap: a frame shown at 1000 ms and tapped at 3500
        // ms is kept with 2500.
        project.recorderInfo.add(new Pair<>(project.imageList.get(current), now - shownSince));
        shownSince = now;
        return now;
    }

    private void finishPerformance(long now) {
        recordingStarted = false;
        if (player != null) {
            player.release();
            player = null;
        }
        if (recorder != null) {
            // stop() finalises the file before release() frees the recorder.
            recorder.stop();
            recorder.release();
            recorder = null;
            // The microphone take becomes the project's audio and is heard from its beginning, so
            // audioStart goes back to 0.
            project.setAudioPath(recording.getAbsolutePath());
            project.audioStart = 0;
        }
        // The span in seconds from the start of the take: audioStart 2.5 with 12400 ms elapsed
        // gives audioEnd 14.9.
        project.audioEnd = project.audioStart + (now - startedAt) / 1000f;
        SEM.getInstance().saveProject(project);
        // The preview screen matches the project's orientation.
        boolean portrait = project.getFormatModality() == SEM.FormatModality.PORTRAIT;
        startActivity(new Intent(this, portrait ? VideoPortraitPreviewActivity.class : VideoLandscapePreviewActivity.class));
        // Finishing keeps this screen off the back stack; the preview's redo button opens a new
        // one.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // The track is paused when the screen leaves the foreground.
            player.pause();
        }
    }
}
