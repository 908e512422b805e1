/*
 * Shows the crash report passed in the "exception" string extra in a text view, and on a button
 * click reopens MainActivity and closes itself.
 */
package com.britelio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.britelio.social.activities.MainActivity;

public class CrashActivity extends AppCompatActivity {

    private static final String LOGTAG = "CrashActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOGTAG, "create");

        setContentView(R.layout.activity_crash);

        // A missing extra yields null, which leaves the text view empty.
        final String ex = getIntent().getStringExtra("exception");
        TextView v = (TextView) findViewById(R.id.textViewReport);
        v.setText(ex);
    }

    public void onClick(View view) {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        try {
            // Blocks the UI thread for 100 ms after starting MainActivity and before finishing
            // this activity.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finish();
    }
}
