package com.britelio.social.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.britelio.R;
import com.britelio.social.fragments.SignInFragment;
import com.britelio.social.fragments.SignUpFragment;

/**
 * The choice between signing in and signing up. It ends with RESULT_OK and "LogIn" once the user
 * is signed in. Facebook sign-in is a service that is not rebuilt here: its buttons only say so.
 */
public class SignInSignUpActivity extends AppCompatActivity
        implements SignInFragment.OnFacebookSignInListener, SignUpFragment.OnFacebookSignUpListener {
    public static int SIGNIN = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_sign_up);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.containerSignIn, SignInFragment.newInstance(this))
                    .add(R.id.containerSignUp, SignUpFragment.newInstance(this))
                    .commit();
        }
    }

    @Override
    public void onFacebookSignIn() {
        facebookUnavailable();
    }

    @Override
    public void onFacebookSignUp() {
        facebookUnavailable();
    }

    private void facebookUnavailable() {
        new AlertDialog.Builder(this).setMessage(R.string.facebook_unavailable).setPositiveButton(R.string.ok, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra("LogIn", true);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
