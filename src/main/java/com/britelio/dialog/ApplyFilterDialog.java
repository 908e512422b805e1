package com.britelio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.utils.UIUtils;

/**
 * Dialog to confirm whether to apply a filter
 * 
 */

public class ApplyFilterDialog extends DialogFragment implements View.OnClickListener{

    // MEMBERS THINGS
    Context context;
    private ProjectApplyFilterDialogListener mListener;

    /**
     * The host receives true for the Yes button and false for the No button.
     */
    public interface ProjectApplyFilterDialogListener {
        void onClick(boolean b);
    }


    /**
     * Constructor
     */
    public ApplyFilterDialog() {

    }


    // =================================================== //
    //						 EVENTS
    // =================================================== //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen style is set in onCreate so it is in place before onCreateDialog builds
        // the window.
        setStyle(STYLE_NORMAL, R.style.FullscreenDialogStyle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Context
        context = activity;

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity must implement ProjectApplyFilterDialogListener. Otherwise
            // attaching fails with a ClassCastException that names the activity.
            mListener = (ProjectApplyFilterDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ProjectMenuDialogListener");
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only reason you might override this method when using onCreateView() is
        // to modify any dialog characteristics. For example, the dialog includes a
        // title by default, but your custom layout might not need it. So here you can
        // remove the dialog title, but you must call the superclass to get the Dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, which happens
        // after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background (alpha 0), so only the inflated layout and its
        // dialogBackground image are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }



    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose_accept_filter, container, false);
        UIUtils.createDialogBackground(getActivity(), (ImageView)view.findViewById(R.id.dialogBackground));
        view.findViewById(R.id.button_No).setOnClickListener( this );
        view.findViewById(R.id.button_Yes).setOnClickListener( this );
        final TextView title = (TextView) view.findViewById(R.id.title);

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_No:
            mListener.onClick( false );
            break;
        case R.id.button_Yes:
            mListener.onClick( true );
            break;
        }
        // Any click dismisses the dialog, including one whose id matches neither case. The
        // listener is called at most once per click.
        dismiss();
    }


}
