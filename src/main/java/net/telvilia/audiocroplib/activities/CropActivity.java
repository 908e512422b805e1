package net.telvilia.audiocroplib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britelio.BritelioProject;
import com.britelio.SEM;

import net.telvilia.audiocroplib.AudioCropLib;

public class CropActivity extends Activity {
    private SeekBar start;
    private SeekBar end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int seconds = (int) (getIntent().getLongExtra("__duration_ms__", 0) / 1000);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("__title__"));
        start = new SeekBar(this);
        start.setMax(seconds);
        end = new SeekBar(this);
        end.setMax(seconds);
        end.setProgress(seconds);
        TextView done = new TextView(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCrop();
            }
        });
        layout.addView(title);
        layout.addView(start);
        layout.addView(end);
        layout.addView(done);
        setContentView(layout);
    }

    void finishCrop() {
        String path = getIntent().getData().getPath();
        BritelioProject project = SEM.getInstance().getProject();
        project.setAudioPath(path);
        project.audioStart = Math.min(start.getProgress(), end.getProgress());
        project.audioEnd = Math.max(start.getProgress(), end.getProgress());
        SEM.getInstance().saveProject(project);
        Intent intent = new Intent();
        intent.setClassName(this, AudioCropLib.returnActivityClassName);
        intent.putExtra("__audio_result__", path);
        startActivity(intent);
        finish();
    }
}
