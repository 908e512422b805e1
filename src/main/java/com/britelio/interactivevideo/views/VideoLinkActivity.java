/*
 * Runs an upload through SendVideoInfoService and shows its progress, then presents a shareable
 * link. onCreate starts the service if a connection exists; otherwise it shows a retry dialog that
 * starts the service once a connection appears. The service reports back through a ResultReceiver,
 * and handleResult maps each result code onto the progress bar and status text. On completion, the
 * returned id fills a link template, and a share panel fades in with copy, share and done actions.
 * The fields serviceIntent, videoLink and filesUploaded carry state between these callbacks and
 * decide how back presses are handled.
 */
package com.britelio.interactivevideo.views;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.interactivevideo.uploading.SendVideoInfoService;
import com.britelio.interactivevideo.views.textutils.TextResizerLayoutCallback;
import com.britelio.social.PrefsUtils;
import com.britelio.social.activities.MainActivity;

public class VideoLinkActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Divisor for one file's percentage; together with the 25 in handleResult this gives four
     * files weighted a quarter each.
     */
    private static final int FILE_TO_UPLOAD=4;
    private static final String TAG = "VideoLinkActivityLog";
    /**
     * Token in the R.string.video_link template that showSharePopup replaces with the id returned
     * by the service.
     */
    private static final String LINK_ID_PLACEHOLDER = "*id*";
    private static final String CLIP_LABEL = "Britelio video link";


    private ConnectivityManager connectivityManager;
    private ProgressBar progressBar;
    private TextView progressTextView;
    /**
     * Counts files that have reported 100 percent; handleResult reads it before incrementing it,
     * and SERVICE_START resets it.
     */
    private int filesUploaded = 0;
    /**
     * Null until startUploadService runs; onBackPressed tests it, and showCancelPopup passes it to
     * stopService.
     */
    private Intent serviceIntent;
    /**
     * Stays null until SERVICE_COMPLETED; while it is set, back presses are ignored, and onClick
     * shares it as text.
     */
    private String videoLink;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_link);
        connectivityManager =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // The service starts before the views below are looked up. This works because results
        // arrive through a main-thread Handler, so they run only after onCreate has assigned
        // progressBar and progressTextView.
        if(connectionAvailable()) {
            startUploadService(false);
        } else {
            // Passing false means a later retry from this dialog starts the service without the
            // try-again extra.
            showErrorPopup(getString(R.string.connection_not_available), false );
        }


        progressBar = (ProgressBar) findViewById(R.id.upload_progressBar);
        final TextView linkContainer = (TextView) findViewById(R.id.videoLink);
        TextView done = (TextView) findViewById(R.id.textView_done);
        TextView share = (TextView) findViewById(R.id.textView_share);
        final Button copyButton = (Button) findViewById(R.id.button_copy_link);

        progressTextView = (TextView) findViewById(R.id.generating_video_textView);
        done.setTypeface(SEM.appFont);
        share.setTypeface(SEM.appFont);
        linkContainer.setTypeface(SEM.appFont);
        progressTextView.setTypeface(SEM.appFont);


        // The button has no width until layout, so resizing its text is deferred to a one-shot
        // layout listener.
        copyButton.getViewTreeObserver()
                .addOnGlobalLayoutListener(new TextResizerLayoutCallback(this, copyButton, getString(R.string.copy)));

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever the link view shows, which is videoLink once showSharePopup has
                // run.
                String copiedText = linkContainer.getText().toString();
                copyToClipBoard(copiedText);
            }
        });
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);

    }

    private void copyToClipBoard(String stringToCopy) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(CLIP_LABEL, stringToCopy);

        // Set the clipboard's primary clip.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, R.string.link_copied, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each call builds a new intent and overwrites serviceIntent. The try-again extra is added
     * only when the flag is true. The session id comes from PrefsUtils.
     */
    private void startUploadService(boolean tryAgainFileError) {
        PrefsUtils prefs = new PrefsUtils(this);
        serviceIntent = new Intent(this, SendVideoInfoService.class);
        if(tryAgainFileError)
            serviceIntent.putExtra("ARG_TRY_AGAIN", tryAgainFileError);
        String userID = prefs.getUserSessionId();
        serviceIntent.putExtra("ARG_SESSION_ID", userID);
        // The Handler is created on the calling thread, which is the main thread here, so
        // onReceiveResult and handleResult run on the UI thread.
        serviceIntent.putExtra("RESULT_RECEIVER", new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle data) {

                VideoLinkActivity.this.handleResult(resultCode, data);
            }
        });
        serviceIntent.setAction("PACK_AND_SEND_PROJECT");
        startService(serviceIntent);

    }


    @Override
    public void onBackPressed() {

        // There are three cases. While an upload runs without a link, the user is asked whether to
        // stop. With no service and no link, back works normally. Once a link exists, back does
        // nothing, and the done button is the only way out.
        if(serviceIntent!=null && videoLink == null) {
            showCancelPopup();
        } else if (videoLink == null) {
            super.onBackPressed();
        }
    }

    private void handleResult(int resultCode, Bundle data) {

        switch (resultCode) {
            case SendVideoInfoService.SERVICE_PROGRESS:
                String filename = data.getString("arg_filename_upload");
                double progress = data.getDouble("arg_progress_upload");
                double globalProgress;
                Log.d(TAG, "file:"+filename + " - progress:"+progress);
                // Each file contributes a quarter of the overall progress
                globalProgress = progress/FILE_TO_UPLOAD + filesUploaded*25;
                if (progress == 100)
                    filesUploaded++;
                progressBar.setProgress((int) globalProgress);
                Log.i(TAG, "Global progress:"+ globalProgress);
                // Exactly 100 is reached only when the fourth file reports 100 with filesUploaded
                // at 3: 25 + 75.
                if(globalProgress == 100) {
                    progressBar.setIndeterminate(true);
                    progressTextView.setText(R.string.generating_video);
                }

                break;
            case SendVideoInfoService.SERVICE_START:
                Log.i(TAG, "Upload started");
                // Resetting here keeps a retried upload from adding earlier files' quarters again.
                filesUploaded = 0;
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
                progressTextView.setText(R.string.uploading);

                break;
            case SendVideoInfoService.SERVICE_COMPLETED:
                Log.i(TAG, "Upload completed");
                String id = data.getString("arg_result_id");
                showSharePopup(id);

                break;
            case SendVideoInfoService.SERVICE_PREPARING:
                Log.i(TAG, "Service - preparing files");
                progressBar.setIndeterminate(true);
                progressTextView.setText(R.string.preparing_files);
                break;

            case SendVideoInfoService.SERVICE_ERROR:
                Log.e(TAG, "Service Error");

                // A network error offers the connection message; any other gets the generic error.
                // Both retry with the try-again flag.
                if(data!= null && data.getBoolean("arg_upload_error")) {
                    showErrorPopup(getString(R.string.connection_not_available), true);
                } else {
                    showErrorPopup(getString(R.string.interactive_video_error), true);
                }

                break;

        }
    }

    private void showSharePopup(String id) {
        View popup = findViewById(R.id.popup_share_link);
        FloatingActionButton doneButton = (FloatingActionButton) findViewById(R.id.fabDone);
        TextView videoLinkText = (TextView) findViewById(R.id.videoLink);

        // Setting videoLink here also switches onBackPressed into ignoring back presses.
        videoLink = getString(R.string.video_link);
        videoLink = videoLink.replace(LINK_ID_PLACEHOLDER, id);
        videoLinkText.setText(videoLink);

        /* Show the popup */
        popup.setAlpha(0.0f);
        // The panel becomes visible at alpha 0 and then fades in over 300 ms; the done button
        // follows the same pattern.
        popup.setVisibility(View.VISIBLE);
        popup.animate().alpha(1.0f).setDuration(300).start();

        /* show fab for done */
        doneButton.setAlpha(0.0f);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.animate().alpha(1.0f).setDuration(300).start();

        doneButton.setOnClickListener(view -> showAlertPopup());

    }

    /**
     * OK opens MainActivity in a fresh task, clearing this screen and its back stack; cancel only
     * closes the dialog.
     */
    private void showAlertPopup() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.attention);
        alert.setMessage(R.string.alert_close_link);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.ok, (dialog, whichButton) -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });

        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();

    }

    private void showErrorPopup(String msg, boolean tryAgainFileError) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.connection_error);
        alert.setMessage(msg);
        // A null listener would dismiss the dialog on any tap, so the OnShowListener below
        // replaces it.
        alert.setPositiveButton(R.string.try_again, null);
        alert.setCancelable(false);
        final AlertDialog errorPopup = alert.create();
        // Keep the dialog open until a connection is available
        errorPopup.setOnShowListener(dialogInterface -> {
            // getButton returns the button only after the dialog is shown, which is why the
            // listener is attached inside OnShowListener.
            Button b = errorPopup.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view -> {
                if(connectionAvailable()) {
                    errorPopup.dismiss();
                    startUploadService(tryAgainFileError);
                }
            });
        });

        errorPopup.show();

    }

    /**
     * Yes stops the running upload service and then performs the default back navigation; No
     * leaves the upload running.
     */
    private void showCancelPopup () {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.attention);
        alert.setMessage(R.string.stop_service_question);
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                stopService(serviceIntent);
                // Calling the superclass directly skips this class's onBackPressed, which would
                // otherwise show this dialog again.
                VideoLinkActivity.super.onBackPressed();
            }
        });

        alert.setNegativeButton(R.string.no, null);
        alert.setCancelable(false);
        alert.create().show();
    }

    /**
     * Shares videoLink as plain text according to the clicked view's id; ids not listed do
     * nothing. Fixing a package targets one app, and if that app is missing,
     * ActivityNotFoundException leads to the toast.
     */
    @Override
    public void onClick(View view) {

        Intent sendIntent = new Intent();
        sendIntent.putExtra(Intent.EXTRA_TEXT, videoLink);
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        try {

            switch(view.getId()) {
                case R.id.buttonShareOther:
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                    break;
                case R.id.buttonShareWhatsapp:
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                    break;
                case R.id.buttonShareMessenger:
                    sendIntent.setPackage("com.facebook.orca");
                    startActivity(sendIntent);
                    break;

            }
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            Toast.makeText(this, R.string.app_not_installed,
                    Toast.LENGTH_SHORT).show();
            Log.d(TAG, "No Intent available to handle action");
        }
    }


    private boolean connectionAvailable() {

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // This also counts a network that is still connecting as available.
        return (info != null && info.isConnectedOrConnecting());
    }

}
