/*
 * Ties a LoadPreviewVideo to the preview image. It starts the preview when the screen comes to the
 * front and raises its stop flag on pause. The redo and keep buttons lead to the recording screen
 * or to the format choice.
 */
package com.britelio.recording;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.interactivevideo.views.ChooseVideoFormatActivity;
import com.britelio.utils.LoadPreviewVideo;

/**
 * Plays the recorded performance with its audio; it can be recorded again, or kept as a video.
 * The landscape and portrait screens give only their layout.
 */
public abstract class VideoPreviewActivity extends AppCompatActivity {
    private LoadPreviewVideo preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        preview = new LoadPreviewVideo(this, (ImageView) findViewById(R.id.imageViewPreview));
        // The audio source is set up here, before onResume starts playback.
        preview.loadAudioSource();
        findViewById(R.id.buttonRedo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean portrait = SEM.getInstance().getProject().getFormatModality() == SEM.FormatModality.PORTRAIT;
                // Redo opens the recording screen that fits the project's orientation and finishes
                // this one, so back does not return to the old take.
                startActivity(new Intent(VideoPreviewActivity.this, portrait ? RecordingPortraitActivity.class : RecordingLandscapeActivity.class));
                finish();
            }
        });
        findViewById(R.id.buttonKeep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keep leaves this screen open, so back returns to the preview.
                startActivity(new Intent(VideoPreviewActivity.this, ChooseVideoFormatActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before startVideo, so a resume after a pause plays again; onPause
        // raises it once more.
        preview.stopPreviewVideoFlag = false;
        if (preview.mMediaPlayer != null) {
            preview.mMediaPlayer.start();
        }
        preview.startVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        preview.stopPreviewVideoFlag = true;
    }

    protected abstract void initContentView();
}
