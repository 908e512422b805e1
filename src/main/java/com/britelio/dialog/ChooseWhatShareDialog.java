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
 * Share choice dialog. The host receives the id of the share button that the pressed choice
 * stands for, together with buttonIdShare.
 */
public class ChooseWhatShareDialog extends DialogFragment implements View.OnClickListener {

    // View
    private View viewDialog;
    private TextView buttonLink;
    private TextView buttonVideo;
    private boolean videoHasShareLink; 
    private boolean videoHasLocalLink;

    private ChooseWhatShareDialogListener mListener;

    /**
     * Only the one-argument constructor sets this value. A fragment recreated by the system goes
     * through the no-argument constructor and reads it, with both flags, back from its saved state.
     */
    private int buttonIdShare;

    public interface ChooseWhatShareDialogListener {
        void onClick( long id, int button) throws IOException, SQLException;
    }


    public ChooseWhatShareDialog( int buttonId ) {
        buttonIdShare = buttonId;
    }
    public ChooseWhatShareDialog(  ) {

    }

    //setVideoHasShareLink
    public void setVideoHasShareLink ( boolean videoHasShareLink ) {
        this.videoHasShareLink = videoHasShareLink;
    }
    //setVideoHasLocalLink
    public void setVideoHasLocalLink ( boolean videoHasLocalLink ) {
        this.videoHasLocalLink = videoHasLocalLink;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            videoHasShareLink = savedInstanceState.getBoolean("videoHasShareLink");
            videoHasLocalLink = savedInstanceState.getBoolean("videoHasLocalLink");
            buttonIdShare = savedInstanceState.getInt("buttonIdShare");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("videoHasShareLink", videoHasShareLink);
        outState.putBoolean("videoHasLocalLink", videoHasLocalLink);
        outState.putInt("buttonIdShare", buttonIdShare);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only reason you might override this method when using onCreateView() is
        // to modify any dialog characteristics. For example, the dialog includes a
        // title by default, but your custom layout might not need it. So here you can
        // remove the dialog title, but you must call the superclass to get the Dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ARGB value with alpha 0xEE (238 of 255), so the white background is slightly
        // translucent.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xEEFFFFFF));
        return dialog;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host must implement ChooseWhatShareDialogListener, or attaching throws a
            // ClassCastException.
            mListener = (ChooseWhatShareDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ProjectMenuChooseModalityDialogListener");
        }

    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        viewDialog = inflater.inflate(R.layout.dialog_choose_share, container, false);

        // Buttons
        buttonLink = (TextView) viewDialog.findViewById(R.id.button_Link);
        buttonVideo = (TextView) viewDialog.findViewById(R.id.button_Video);

        // Se non ho il link per vedere il video
        if (!videoHasShareLink)
            buttonVideo.setVisibility( View.GONE  );
        // Each flag is a plain field, kept across a system re-creation by onSaveInstanceState.
        if (!videoHasLocalLink)
            buttonLink.setVisibility( View.GONE  );

        // Listeners
        buttonLink.setOnClickListener(this);
        buttonVideo.setOnClickListener(this);

        return viewDialog;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_Link:
            try {
                // The listener may throw IOException or SQLException. These are printed and not
                // rethrown, so the dismiss below still runs.
                mListener.onClick(R.id.buttonShareFacebook, buttonIdShare);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            break;

        case R.id.button_Video:
            try {
                mListener.onClick(R.id.buttonShareEmail, buttonIdShare);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            break;

        }
        dismiss();
    }


}
