/*
 * Gives RecordingActivity the portrait recording layout by overriding initContentView.
 */
package com.britelio.recording;

import com.britelio.R;

public class RecordingPortraitActivity extends RecordingActivity {

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_portrait_recording);
    }
}
