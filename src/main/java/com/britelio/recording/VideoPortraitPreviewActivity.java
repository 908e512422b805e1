/*
 * Gives VideoPreviewActivity activity_video_preview, the same layout the landscape variant sets.
 */
package com.britelio.recording;

import com.britelio.R;

public class VideoPortraitPreviewActivity extends VideoPreviewActivity {
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_video_preview);
    }
}
