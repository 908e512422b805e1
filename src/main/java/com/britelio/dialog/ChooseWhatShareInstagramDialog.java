package com.britelio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.britelio.R;

import java.io.IOException;
import java.sql.SQLException;

/**
 * This dialog reuses ChooseWhatShareDialog's listener interface. The host receives a fixed id for
 * feed or stories together with buttonIdShare.
 */
public class ChooseWhatShareInstagramDialog extends DialogFragment implements View.OnClickListener {

    // View
    private View viewDialog;
    private TextView buttonFeed;
    private TextView buttonStories;
    private ChooseWhatShareDialog.ChooseWhatShareDialogListener mListener;
    private String videoUrl;
    private int buttonIdShare;


    /**
     * buttonId is stored only in a field. An instance recreated by the system through the
     * no-argument constructor passes 0.
     */
    public ChooseWhatShareInstagramDialog( int buttonId ) {
        buttonIdShare = buttonId;
    }
    public ChooseWhatShareInstagramDialog(  ) {

    }
    public void setVideoUrl(String url) {
        this.videoUrl = url;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only reason you might override this method when using onCreateView() is
        // to modify any dialog characteristics. For example, the dialog includes a
        // title by default, but your custom layout might not need it. So here you can
        // remove the dialog title, but you must call the superclass to get the Dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The same 0xEE-alpha white background as ChooseWhatShareDialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xEEFFFFFF));
        return dialog;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host must implement ChooseWhatShareDialog.ChooseWhatShareDialogListener, or
            // attaching throws a ClassCastException.
            mListener = (ChooseWhatShareDialog.ChooseWhatShareDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ProjectMenuChooseModalityDialogListener");
        }

    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        viewDialog = inflater.inflate(R.layout.dialog_choose_share_instagram, container, false);

        // Buttons
        buttonFeed = (TextView) viewDialog.findViewById(R.id.button_feed);
        buttonStories = (TextView) viewDialog.findViewById(R.id.button_stories);


        // Listeners
        buttonFeed.setOnClickListener(this);
        buttonStories.setOnClickListener(this);

        return viewDialog;

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_feed:
            try {
                // Listener exceptions are printed and not rethrown, so the dismiss below still
                // runs.
                mListener.onClick(R.id.buttonShareInstagramFeed, buttonIdShare);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            break;

        case R.id.button_stories:
            try {
                mListener.onClick(R.id.buttonShareSnapchat, buttonIdShare);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            break;

        }
        // Every click dismisses the dialog after the listener has returned.
        dismiss();
    }


}
