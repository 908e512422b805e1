/*
 * Builds a two-button alert inside a dialog fragment. Only the sign-in button acts: it starts the
 * sign-in screen from the host activity, so the answer comes back to the host.
 */
package com.britelio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.britelio.R;
import com.britelio.social.activities.SignInSignUpActivity;

/**
 * Tells an anonymous user that this needs an account, and opens the sign-in choice for the
 * host's result.
 */
public class SignInRequiredDialog extends DialogFragment {

    /**
     * The fragment framework needs this empty constructor to re-create the dialog.
     */
    public SignInRequiredDialog() {
    }

    /**
     * The activity argument is not kept; once attached, the dialog reaches its host through
     * getActivity().
     */
    public SignInRequiredDialog(Activity activity) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.sign_in_required)
                .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Started from the activity rather than the fragment, so the result with
                        // request code SIGNIN (112) reaches the host's onActivityResult.
                        getActivity().startActivityForResult(new Intent(getActivity(), SignInSignUpActivity.class), SignInSignUpActivity.SIGNIN);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
