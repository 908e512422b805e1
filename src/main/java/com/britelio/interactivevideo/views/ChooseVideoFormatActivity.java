/*
 * Lets the user choose how to save the performance. The interactive button opens
 * TitleCoverActivity to set a title and a cover. The MP4 button opens SendVideoActivity. Both
 * screens are started on top of this one, so going back returns here.
 */
package com.britelio.interactivevideo.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.SendVideoActivity;
import com.britelio.interactivevideo.views.textutils.TextResizerLayoutCallback;

public class ChooseVideoFormatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video_format);

        Button saveMp4 = (Button) findViewById(R.id.button_save_mp4);
        Button saveInteractive = (Button) findViewById(R.id.button_save_interactive);
        TextView savePerformanceAs = (TextView)findViewById(R.id.textView_save_performance);

        // All three views use the app-wide typeface held in SEM, and it is applied before the
        // first layout.
        saveMp4.setTypeface(SEM.appFont);
        saveInteractive.setTypeface(SEM.appFont);
        savePerformanceAs.setTypeface(SEM.appFont);

        // Only the interactive button gets a TextResizerLayoutCallback. It is registered as a
        // global layout listener with the button's label string, so it runs on layout passes after
        // the button has been measured.
        saveInteractive.getViewTreeObserver().addOnGlobalLayoutListener(
                new TextResizerLayoutCallback(this, saveInteractive, getString(R.string.save_interactive_video)));
        saveInteractive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChooseVideoFormatActivity.this, TitleCoverActivity.class));

            }
        });
        saveMp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChooseVideoFormatActivity.this, SendVideoActivity.class));
            }
        });
    }



}
