/*
 * Runs a crop screen for one audio file given as the intent's data URI. The title and a first
 * duration come from intent extras. Decoding the waveform runs off the main thread through Runner.
 * Its result is posted back with runOnUiThread, where the decoded duration replaces the one from
 * the extras. On Done, the span is stored in the shared project in either bar order, and the
 * return screen is started.
 */
package net.telvilia.audiocroplib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.utils.Runner;

import net.telvilia.audiocroplib.AudioCropLib;
import net.telvilia.audiocroplib.audiotrimmer.soundfile.SoundFile;
import net.telvilia.audiocroplib.utilities.LogUtility;
import net.telvilia.audiocroplib.utilities.Utility;
import net.telvilia.audiocroplib.views.WaveFormView;

import java.io.IOException;

/**
 * Crops a track: its waveform, and a start and an end chosen on two bars, in seconds. The project
 * keeps the track and the span, and the screen named in AudioCropLib.returnActivityClassName opens
 * with the track as "__audio_result__".
 */
public class CropActivity extends Activity {
    private SeekBar start;
    private SeekBar end;
    private TextView times;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ((TextView) findViewById(R.id.textViewTitle)).setText(getIntent().getStringExtra("__title__"));
        start = (SeekBar) findViewById(R.id.seekBarStart);
        end = (SeekBar) findViewById(R.id.seekBarEnd);
        times = (TextView) findViewById(R.id.textViewTimes);
        // The extra gives the bars a range before decoding finishes. When it is missing, the range
        // is 0 and both bars stay at 0 until the decoded duration arrives.
        setDuration(getIntent().getLongExtra("__duration_ms__", 0));
        SeekBar.OnSeekBarChangeListener showTimes = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        start.setOnSeekBarChangeListener(showTimes);
        end.setOnSeekBarChangeListener(showTimes);
        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCrop();
            }
        });
        // The caller must set a data URI, since getData returns null without one and the path
        // lookup here then fails.
        final String path = getIntent().getData().getPath();
        Runner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    final SoundFile sound = SoundFile.create(path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((WaveFormView) findViewById(R.id.waveForm)).setSoundFile(sound);
                            setDuration(sound.getDurationMs());
                        }
                    });
                } catch (IOException e) {
                    // On a read failure the waveform stays empty and the bars keep the range from
                    // the extra.
                    LogUtility.debug("no waveform for " + path + ": " + e);
                }
            }
        });
    }

    private void setDuration(long durationMs) {
        // The duration is truncated to whole seconds: 90500 ms gives 90, so the bars top out at 90
        // and the last half second cannot be chosen.
        int seconds = (int) (durationMs / 1000);
        start.setMax(seconds);
        end.setMax(seconds);
        // The end bar is moved to the maximum on every call, so when the decoded duration arrives
        // any end chosen before then is reset.
        end.setProgress(seconds);
        showTimes();
    }

    private void showTimes() {
        times.setText(Utility.formatMsInTime(start.getProgress() * 1000L, false) + " - "
                + Utility.formatMsInTime(end.getProgress() * 1000L, false));
    }

    void finishCrop() {
        String path = getIntent().getData().getPath();
        BritelioProject project = SEM.getInstance().getProject();
        project.setAudioPath(path);
        // min and max let the bars cross: start at 40 and end at 10 still store 10 to 40 seconds.
        project.audioStart = Math.min(start.getProgress(), end.getProgress());
        project.audioEnd = Math.max(start.getProgress(), end.getProgress());
        SEM.getInstance().saveProject(project);
        Intent intent = new Intent();
        // returnActivityClassName must be set before Done is pressed, since it names the screen
        // started next.
        intent.setClassName(this, AudioCropLib.returnActivityClassName);
        intent.putExtra("__audio_result__", path);
        startActivity(intent);
        finish();
    }
}
