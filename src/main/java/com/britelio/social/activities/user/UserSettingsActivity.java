/*
 * A settings screen that shows the installation id and a version label, a button that switches
 * between sign-in and logout, and three buttons that open web pages in ContentActivity. The
 * sign-in/logout label and action both depend on the anonymous flag stored in PrefsUtils. Logout
 * sends the server request through Runner, clears the stored identity and the cached profile,
 * marks the user anonymous, then returns RESULT_OK and finishes. Sign-in starts
 * SignInSignUpActivity for a result, and any answer to that request also ends this screen with
 * RESULT_OK.
 */
package com.britelio.social.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britelio.NavBaseActivity;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.ContentActivity;
import com.britelio.social.activities.SignInSignUpActivity;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.ServiceApi;
import com.britelio.social.client.responses.BaseResponse;
import com.britelio.utils.Runner;

import java.io.IOException;

import retrofit2.Call;

public class UserSettingsActivity extends NavBaseActivity implements View.OnClickListener {

    /**
     * Request code for the sign-in screen; onActivityResult handles only this code and passes
     * every other code to the superclass.
     */
    private static final int REQUEST_UPDATE = 1005;

    private Button buttonLogInOut, buttonTerms, buttonFaq, buttonPolicy;
    private TextView textInstallationId;
    private ServiceApi api;
    private PrefsUtils prefs;
    private Toolbar toolbar;
    private TextView textViewVersionName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);

        super.initNavigationUI();

        buttonLogInOut   = findViewById(R.id.buttonLogInOut);
        buttonTerms      = findViewById(R.id.buttonTerms);
        buttonFaq        = findViewById(R.id.buttonFaq);
        buttonPolicy     = findViewById(R.id.buttonPolicy);
        textInstallationId = findViewById(R.id.installationID);
        // Shows the installationId held by the SEM singleton, read once when the screen is
        // created.
        textInstallationId.setText(SEM.getInstance().installationId);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        prefs = new PrefsUtils(this);

        textViewVersionName = (TextView) findViewById(R.id.version);
        if (textViewVersionName != null) {
            textViewVersionName.setText("v0.9.135");
        }

        buttonLogInOut.setOnClickListener(this);

        // The label comes from the stored anonymous flag, but onClick reads that flag again rather
        // than the label when it chooses between sign-in and logout.
        if(prefs.isAnomymousUser())
            buttonLogInOut.setText("Login");
        else
            buttonLogInOut.setText("Logout");

        buttonTerms.setOnClickListener(this);
        buttonFaq.setOnClickListener(this);
        buttonPolicy.setOnClickListener(this);

        // The action bar comes from the toolbar installed above, so these calls must follow
        // setSupportActionBar.
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(SocialUtils.getDrawable(this, R.drawable.new_left_arrow));
        actionbar.setTitle("");

        api = ApiClient.getInstance().createServiceApi();
        prefs = new PrefsUtils(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        switch (id) {
            // The up arrow set in onCreate arrives as android.R.id.home and goes through
            // onBackPressed, so up and back close the screen the same way.
            case android.R.id.home:{
                onBackPressed();
                ret = true;
                break;
            }
            default:{
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // Finishes with any shared-element return transition instead of the default back handling.
        supportFinishAfterTransition();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.buttonLogInOut: {
                // An anonymous user goes to sign-in only when the network is up; otherwise an
                // error dialog is shown and nothing else changes.
                if(prefs.isAnomymousUser()) {
                    if (SEM.isNetworkAvailable()) {
                        Intent intent = new Intent(this, SignInSignUpActivity.class);
                        startActivityForResult(intent, REQUEST_UPDATE);
                    } else {
                        SocialUtils.createAlertDialogNetworkError(this).show();
                    }
                }
                else {
                    // The Call is built here, before prefs are cleared below, so it holds the
                    // current session id whenever Runner runs it.
                    final Call<BaseResponse> logout = api.logout(prefs.getUserSessionId());
                    Runner.run(() -> {
                        try {
                            // execute() is Retrofit's blocking call. An IOException is only
                            // printed, and the local sign-out below runs whether or not the
                            // request reached the server.
                            logout.execute();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    });
                    // Clears the stored identity fields, the user_updated flag and the cached user
                    // profile, so later readers of prefs or CacheManager no longer see this user.
                    prefs.setUserSessionId(null);
                    prefs.setUserId(0);
                    prefs.setFacebookId(null);
                    prefs.setEmail(null);
                    prefs.setUsername(null);
                    prefs.putBoolean("user_updated", false);
                    CacheManager.removeCache("userprofile");

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", "ok");
                    setResult(RESULT_OK, returnIntent);
                    // The anonymous flag is set and the username is written as an empty string
                    // after the earlier null, so prefs end up showing an anonymous user with a
                    // blank name.
                    prefs.setAnomymousUser();
                    prefs.setUsername("");
                    finish();
                }
            }
            break;
            case R.id.buttonTerms:{
                Intent intent = new Intent(this, ContentActivity.class);
                // The terms, FAQ and policy buttons each pass a page address under _url_ and the
                // back-arrow drawable under _icon_.
                intent.putExtra("_url_", "https://www.vendor.example/terms-of-use");
                intent.putExtra("_icon_", R.drawable.new_left_arrow);
                startActivity(intent);
            }
            break;
            case R.id.buttonFaq:{
                Intent intent = new Intent(this, ContentActivity.class);
                intent.putExtra("_url_", "https://www.vendor.example/contact");
                intent.putExtra("_icon_", R.drawable.new_left_arrow);
                startActivity(intent);
            }
            break;
            case R.id.buttonPolicy:{
                Intent intent = new Intent(this, ContentActivity.class);
                intent.putExtra("_url_", "https://www.vendor.example/privacy-policy");
                intent.putExtra("_icon_", R.drawable.new_left_arrow);
                startActivity(intent);
            }
            break;
            default: {
                // Ids not handled in this switch go to NavBaseActivity's own click handling.
                super.onClick(view);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result for REQUEST_UPDATE, including a cancelled sign-in, ends in RESULT_OK and
        // finish. The LogIn extra only changes the button label, and a null data intent leaves the
        // label as it was.
        if (requestCode == REQUEST_UPDATE)
        {
            if (data != null) {
                if (data.getBooleanExtra("LogIn", false)) {
                    buttonLogInOut.setText("Logout");
                }
                else {
                    buttonLogInOut.setText("LogIn");
                }
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", "ok");
            setResult(RESULT_OK, returnIntent);
            finish();

        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
