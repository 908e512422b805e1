/*
 * Gives VideoPreviewActivity the activity_video_preview layout by overriding initContentView.
 */
package com.britelio.recording;

import com.britelio.R;

public class VideoLandscapePreviewActivity extends VideoPreviewActivity {
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_video_preview);
    }
}
