/*
 * Shows two sign-up choices and routes each tap. The Facebook button calls a callback supplied by
 * the host. The email button starts SignUpActivityNew through the host activity. onCreateView
 * inflates the layout, and onActivityCreated finds and wires the buttons, because the view exists
 * by then.
 */
package com.britelio.social.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.social.activities.SignInSignUpActivity;
import com.britelio.social.activities.signup.SignUpActivityNew;

public class SignUpFragment extends Fragment implements View.OnClickListener {
    private Button buttonFacebook;
    private Button buttonEmail;

    /**
     * Null unless set through newInstance or setListener; a plain field, so it is not restored if
     * the fragment is rebuilt without newInstance.
     */
    private OnFacebookSignUpListener listener;

    public static interface OnFacebookSignUpListener {
        public void onFacebookSignUp();
    }

    public void setListener(OnFacebookSignUpListener listener) {
        this.listener = listener;
    }

    public static SignUpFragment newInstance(OnFacebookSignUpListener listener) {
        SignUpFragment fragment = new SignUpFragment();
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * Only calls through to the superclass; no state is prepared here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        buttonFacebook = (Button) getView().findViewById(R.id.buttonSignUpFacebook);
        buttonEmail = (Button) getView().findViewById(R.id.buttonSignUpEmail);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Builds the Facebook label from the upper-cased localized prefix, then a space, then
        // FACEBOOK tinted dark blue. The span covers characters 0 to 8, so only that word is
        // colored.
        builder.append(getString(R.string.sign_up_with).toUpperCase()).append(" ");
        SpannableString span = new SpannableString("FACEBOOK");
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.darkBlueText)), 0, "FACEBOOK".length(), 0);
        builder.append(span);
        buttonFacebook.setText(builder, TextView.BufferType.SPANNABLE);
        buttonFacebook.setOnClickListener(this);
        buttonEmail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSignUpFacebook:
                // When no listener was set, a Facebook tap does nothing.
                if (listener != null) listener.onFacebookSignUp();
                break;
            case R.id.buttonSignUpEmail:
                // Started from the host activity, not the fragment, so the host's onActivityResult
                // gets the result. It uses the SIGNIN code, the same one SignInFragment uses for
                // email sign-in.
                getActivity().startActivityForResult(new Intent(getActivity(), SignUpActivityNew.class), SignInSignUpActivity.SIGNIN);
                break;

            default:
                break;
        }
    }
}
