package com.britelio.recording;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the recording screens, which give only their layout.
 */
public abstract class RecordingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
    }

    protected abstract void initContentView();
}
