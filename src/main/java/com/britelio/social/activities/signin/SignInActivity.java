/*
 * Sends the entered email, and the password after SocialUtils.encryptPassword, to the login
 * endpoint. On success it fetches the user profile with the new session id and stores the session,
 * the ids, the email and the username in the preferences. Both the sign-in and the reset requests
 * run through Runner and report back with showMessage, which posts a dialog to the UI thread.
 */
package com.britelio.social.activities.signin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.requests.EmailRequest;
import com.britelio.social.client.requests.LoginRequest;
import com.britelio.social.client.responses.BaseResponse;
import com.britelio.utils.Runner;

import io.swagger.client.model.UserProfile;

/**
 * Signs in with email and password, keeping the session as sign-up does, and ends with
 * RESULT_OK. It can also have the password reset.
 */
public class SignInActivity extends AppCompatActivity {
    private EditText editTextEmail;
    private EditText editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed; the password is sent exactly as typed.
                signIn(editTextEmail.getText().toString().trim(), editTextPassword.getText().toString());
            }
        });
        findViewById(R.id.buttonForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword(editTextEmail.getText().toString().trim());
            }
        });
    }

    private void signIn(final String email, final String password) {
        Runner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseResponse response = ApiClient.getInstance().createServiceApi()
                            .login(new LoginRequest(email, SocialUtils.encryptPassword(password))).execute().body();
                    // Only an OK status counts; a null body, a failed status or any exception
                    // falls through to the same failure message.
                    if (response != null && response.isStatusOk()) {
                        // The profile is read with the fresh session before anything is stored, so
                        // a failing profile call leaves the old preferences untouched.
                        UserProfile profile = SEM.apiInstance.getUserProfile(0, response.sessionId);
                        PrefsUtils prefs = new PrefsUtils(SignInActivity.this);
                        prefs.setUserSessionId(response.sessionId);
                        prefs.setUserId(profile.getId());
                        // Clears any Facebook id, so the stored session is an email one.
                        prefs.setFacebookId(null);
                        prefs.setEmail(email);
                        prefs.setUsername(profile.getUserName());
                        // Flags for other screens that the stored user and profile changed.
                        prefs.putBoolean("user_updated", true);
                        SEM.userProfileNeedsRefresh = true;
                        setResult(RESULT_OK);
                        finish();
                        // The return skips the failure message below.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showMessage(R.string.sign_in_failed);
            }
        });
    }

    private void resetPassword(final String email) {
        Runner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseResponse response = ApiClient.getInstance().createServiceApi().resetPassword(new EmailRequest(email)).execute().body();
                    // A reply that is not OK reuses the sign-in failure text; only an exception is
                    // reported as a connection error.
                    showMessage(response != null && response.isStatusOk() ? R.string.password_reset_sent : R.string.sign_in_failed);
                } catch (Exception e) {
                    showMessage(R.string.network_connection_error);
                }
            }
        });
    }

    /**
     * The callers run inside Runner tasks, so the dialog is posted to the UI thread.
     */
    private void showMessage(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialUtils.createErrorDialog(SignInActivity.this, message, null).show();
            }
        });
    }
}
