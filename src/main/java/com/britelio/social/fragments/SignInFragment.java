/*
 * Shows two sign-in choices and routes each tap. The Facebook button calls a callback supplied by
 * the host. The email button starts SignInActivity through the host activity, so the host receives
 * the result under the SIGNIN request code. onCreateView inflates the layout, and
 * onActivityCreated looks up and wires the buttons, because the view exists by then.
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
import com.britelio.social.activities.signin.SignInActivity;

public class SignInFragment extends Fragment implements View.OnClickListener {
    private Button buttonFacebook;
    private Button buttonEmail;

    /**
     * Null unless set through newInstance or setListener; a plain field, so it is not restored if
     * the fragment is rebuilt without newInstance.
     */
    private OnFacebookSignInListener listener;

    public static interface OnFacebookSignInListener {
        public void onFacebookSignIn();
    }

    public void setListener(OnFacebookSignInListener listener) {
        this.listener = listener;
    }

    public static SignInFragment newInstance(OnFacebookSignInListener listener) {
        SignInFragment fragment = new SignInFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        buttonFacebook = (Button) getView().findViewById(R.id.buttonSignInFacebook);
        buttonEmail = (Button) getView().findViewById(R.id.buttonSignInEmail);
        // Builds the Facebook label from the localized prefix in upper case, then a space, then
        // FACEBOOK. For example, a prefix "sign in with" gives "SIGN IN WITH FACEBOOK", with only
        // the last word tinted.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.sign_in_with).toUpperCase()).append(" ");
        SpannableString span = new SpannableString("FACEBOOK");
        // The span runs from index 0 to 8, covering the whole word, so no other character is
        // colored.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.darkBlueText)), 0, "FACEBOOK".length(), 0);
        builder.append(span);
        // BufferType.SPANNABLE keeps the color span on the button's text instead of flattening it
        // to plain characters.
        buttonFacebook.setText(builder, TextView.BufferType.SPANNABLE);
        buttonFacebook.setOnClickListener(this);
        buttonEmail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSignInFacebook:
                // When no listener was set, a Facebook tap does nothing.
                if (listener != null) listener.onFacebookSignIn();
                break;
            case R.id.buttonSignInEmail:
                // Email sign-in opens its own activity and needs no listener; its result goes to
                // the host, as sign-up's does.
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                getActivity().startActivityForResult(intent, SignInSignUpActivity.SIGNIN);
                break;

            default:
                break;
        }
    }
}
