package com.britelio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.britelio.Analytics;
import com.britelio.CameraActivityAlternative;
import com.britelio.CameraActivityAlternativeExtends;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.SocialHomeActivity;
import com.britelio.social.PrefsUtils;
import com.britelio.social.activities.downloads.audio.MainAudioDownloadsActivity;

public class SelectSourceDialog extends DialogFragment implements View.OnClickListener{

    // Buttons
    private RelativeLayout buttonImage;
    private RelativeLayout buttonMusic;


    private HandleReturnFromDialog mListener;

    @Override
    public void onAttach(Activity activity) {

        // This cast runs before super.onAttach. A host that doesn't implement
        // HandleReturnFromDialog throws a ClassCastException here.
        mListener = (HandleReturnFromDialog) activity;

        super.onAttach(activity);
    }

    /**
     * Constructor
     */
    public SelectSourceDialog() {

    }

    /**
     * Only the one-argument constructor sets this; it is null after a system re-creation, so the
     * intents and PrefsUtils in onClick use the host activity.
     */
    private Context context;
    public SelectSourceDialog( Context context ) {
        this.context = context;


    }

    // =================================================== //
    // EVENTS
    // =================================================== //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.FullscreenDialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only reason you might override this method when using onCreateView() is
        // to modify any dialog characteristics. For example, the dialog includes a
        // title by default, but your custom layout might not need it. So here you can
        // remove the dialog title, but you must call the superclass to get the Dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xEEFFFFFF));
        return dialog;
    }



    @Override
    public View onCreateView(  LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        // Without an attachToRoot argument, the view is attached to container whenever container
        // is non-null.
        View view = inflater.inflate(R.layout.dialog_start_source, container);

        // Buttons
        this.buttonMusic = (RelativeLayout ) view.findViewById(R.id.buttonViewMusic);
        this.buttonImage = (RelativeLayout) view.findViewById(R.id.buttonViewImages);

        buttonMusic.setOnClickListener(this);
        buttonImage.setOnClickListener(this);

        return view;
    }

    public void goToCameraActivity(){

        Analytics.sendEvent("StartSelection", "Camera");

        Intent myIntent = new Intent(getActivity(), CameraActivityAlternative.class);
        startActivity(myIntent); 

    }

    public void goToMusic(){
        Analytics.sendEvent("StartSelection",  "Music");

        // The music screen receives two class names, one for the next screen and one for going
        // back.
        Intent intent = new Intent( getActivity(), MainAudioDownloadsActivity.class );
        // Setup return activities
        intent.putExtra( "_return_activity_class_name_", CameraActivityAlternativeExtends.class.getName() );
        intent.putExtra( "__return_back_activity__", SocialHomeActivity.class.getName() );

        startActivity(intent); 


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.buttonViewImages:

            // The modality is stored both in preferences and in SEM before navigation, so the next
            // screen can read it either way.
            new PrefsUtils(getActivity()).setChooseModalitySourceSelection(SEM.Modality.BritelioNormal);
            SEM.getInstance().actualModality = SEM.Modality.BritelioNormal;

            goToCameraActivity();
            break;
        case R.id.buttonViewMusic:

            // The modality is set in SEM first here and in preferences second; both end up holding
            // MusicToPlay.
            SEM.getInstance().actualModality = SEM.Modality.MusicToPlay;
            new PrefsUtils(getActivity()).setChooseModalitySourceSelection(SEM.Modality.MusicToPlay);

            goToMusic();
            break;
        }
        // The new activity has already been started by this point. The dialog is then dismissed,
        // and afterwards the host is told through handleClose.
        dismiss();

        mListener.handleClose();
    }

    public interface HandleReturnFromDialog{

        public void handleClose();
    }

}
