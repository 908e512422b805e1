/*
 * Lets a user register with email, password and nickname, showing the Next button only while the
 * terms checkbox is ticked. Next hides the keyboard, and goToNextActivity checks that all three
 * fields are filled before signup calls the sign-up API on a background runner. Status 0 stores
 * the session in PrefsUtils and finishes with RESULT_OK, -2 shows a user-exists dialog, and any
 * other status or exception shows a generic error. Clickable "Terms of Use" and "Privacy Policy"
 * spans open ContentActivity under request code LINK. onActivityResult ignores LINK results but
 * forwards any other result, such as from the sign-in screen, as this activity's own result and
 * finishes.
 */
package com.britelio.social.activities.signup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.britelio.PatternEditableBuilder;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.BaseActivity;
import com.britelio.social.activities.ContentActivity;
import com.britelio.social.activities.SignInSignUpActivity;
import com.britelio.social.activities.signin.SignInActivity;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.ServiceApi;
import com.britelio.utils.Runner;

import io.swagger.client.model.SignResponse;

import java.util.Locale;
import java.util.regex.Pattern;

public class SignUpActivityNew extends BaseActivity {

    private Toolbar toolbar;
    private ServiceApi api;
    private PrefsUtils prefs;

    private EditText editTextEmail;
    private EditText editTextPassword;
    private EditText editTextNickname;

    private Button buttonNext;

    private TextView textViewTerms;

    private CheckBox checkBox;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    /**
     * Opens ContentActivity on the privacy policy page, passing the address in the "_url_" extra.
     */
    public void onClickAcceptPolicy(View v) {
        Intent intent = new Intent(this, ContentActivity.class);
        intent.putExtra("_url_", "https://www.appsite.example/privacy-policy");
        startActivity(intent);
    }


    /**
     * Request code for the terms and policy pages; onActivityResult ignores results carrying it.
     */
    public static int LINK = 113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up_new);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        editTextEmail = (EditText)findViewById(R.id.editTextEmail);
        editTextPassword = (EditText)findViewById(R.id.editTextPassword);
        editTextNickname = (EditText)findViewById(R.id.editTextNickname);

        buttonNext = (Button)findViewById(R.id.buttonNext);
        // Next stays hidden until the checkbox is ticked, so the terms must be accepted before
        // submitting.
        buttonNext.setVisibility(View.INVISIBLE);

        textViewTerms = (TextView)findViewById(R.id.textViewTerms);

        editTextPassword.addTextChangedListener(textWatcher);
        editTextNickname.addTextChangedListener(textWatcher);

        checkBox = (CheckBox) findViewById(R.id.chkWindows);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Visibility follows the check state on every click, so unticking hides Next
                // again.
                final boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    buttonNext.setVisibility(View.VISIBLE);
                }else{
                    buttonNext.setVisibility(View.INVISIBLE);
                }
            }
        });

        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.new_left_arrow);
        actionbar.setTitle("");

        api = ApiClient.getInstance().createServiceApi();

        prefs = new PrefsUtils(this);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is closed before validation so the alert or loading view is not
                // covered.
                imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
                goToNextActivity();

            }
        });

        editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus with an empty field restores the hint that the touch listener
                // cleared.
                if (!hasFocus) {
                    if (editTextEmail.getText().toString().length() == 0) {
                        editTextEmail.setHint(getResources().getString(R.string.hint_email));
                    }
                }
            }
        });
        editTextEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch to the EditText, so focus and cursor placement
                // still work.
                editTextEmail.setHint("");
                return false;
            }
        });

        editTextPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextPassword.setHint("");
                return false;
            }
        });
        editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (editTextPassword.getText().toString().length() == 0) {
                        editTextPassword.setHint(getResources().getString(R.string.hint_password));
                    }
                }
            }
        });

        editTextNickname.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextNickname.setHint("");
                return false;
            }
        });
        editTextNickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (editTextNickname.getText().toString().length() == 0) {
                        editTextNickname.setHint(getResources().getString(R.string.hint_nickname));
                    }
                }
            }
        });

        // Colours each match of "Terms of Use" or "Privacy Policy" in the terms text and makes it
        // clickable.
        new PatternEditableBuilder().
                addPattern(Pattern.compile("(Terms of Use)|(Privacy Policy)"), Color.parseColor("#c8202f"),
                        new PatternEditableBuilder.SpannableClickedListener() {
                            @Override
                            public void onSpanClicked(String text) {
                                Intent intent = new Intent(SignUpActivityNew.this, ContentActivity.class);
                                // A case-insensitive match on "Terms of Use" opens the terms page;
                                // any other matched text opens the privacy policy.
                                String url = text.equalsIgnoreCase("Terms of Use") ? "https://www.appsite.example/terms-of-use" : "https://www.appsite.example/privacy-policy";
                                intent.putExtra("_url_", url);
                                intent.putExtra("_icon_", R.drawable.new_left_arrow);
                                // Started for a result under LINK so the return is ignored, with a
                                // scene transition animation.
                                startActivityForResult(intent, LINK, ActivityOptionsCompat.makeSceneTransitionAnimation (SignUpActivityNew.this).toBundle());
                            }
                        }).into(textViewTerms);

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only LINK results are ignored. Any other result, such as sign-in started by
        // onHaveAccount, closes this screen with the same result code, so a completed sign-in also
        // ends sign-up.
        if (requestCode == LINK) {
            //Nothing to do
        } else {
            this.setResult(resultCode);
            this.finish();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // On Lollipop and later the exit runs the reverse of the entry transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button follows the same exit path as the back key.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void goToNextActivity() {
        String email = this.editTextEmail.getText().toString();
        String password = this.editTextPassword.getText().toString();
        String nickname = this.editTextNickname.getText().toString();

        // TextUtils.isEmpty only rejects empty text, so a field holding just "  " passes.
        if ( TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(nickname)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please, all fields must to fill in")
                    .setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }else {
            // No profile image is collected on this screen, so signup skips image encoding.
            signup(email, password, nickname, null);
        }
    }

    public void onHaveAccount(View v) {
        Intent intent = new Intent(this,SignInActivity.class);
        // The sign-in result comes back through onActivityResult, which forwards it and finishes
        // this screen.
        startActivityForResult(intent, SignInSignUpActivity.SIGNIN);
    }
    /**
     * Registers the user through the sign-up API.
     */
    private void signup(final String email, final String password, final String nickname, final String profileImageUrl) {
        // A loading view is shown before the background work; every outcome below hides it on the
        // UI thread.
        this.showLoading();

        Runner.run(new Runnable() {
            @Override
            public void run() {

                String image_base64 = null;
                // Values starting with "http", including "https", are fetched as a URL; anything
                // else is read as a local file. Both give Base64 text.
                if ( profileImageUrl != null && !TextUtils.isEmpty(profileImageUrl) ) {
                    if ( profileImageUrl.startsWith("http")) {
                        image_base64 = SocialUtils.getBase64UrlContent(SignUpActivityNew.this, profileImageUrl);
                    } else {
                        image_base64 = SocialUtils.getBase64FileContent(SignUpActivityNew.this, profileImageUrl);
                    }
                }

                String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();

                // Language and country are lowercased, so a default locale of en_US sends "en" and
                // "us".
                String language = Locale.getDefault().getLanguage().toLowerCase();

                String country = Locale.getDefault().getCountry().toLowerCase();

                try {
                    // The password goes through SocialUtils.encryptPassword before sending, and
                    // the fixed string "email" is passed as the sign-up type.
                    SignResponse resp = SEM.apiInstance.signUp(email, SocialUtils.encryptPassword(password), nickname, image_base64, "email", language, country, installationId);

                    // Status 0 stores the new session, user id, email and nickname, and clears any
                    // Facebook id left by an earlier login.
                    if ( resp.getStatus() == 0 ) {
                        prefs.setUserSessionId(resp.getSessionId());
                        prefs.setUserId(resp.getUserId());
                        prefs.setFacebookId(null);
                        prefs.setEmail(email);
                        prefs.setUsername(nickname);

                        // These flags make other screens reload the user profile.
                        prefs.putBoolean("user_updated", true);
                        SEM.userProfileNeedsRefresh = true;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // RESULT_OK tells the caller that a session now exists.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });

                    } else if (resp.getStatus() == -2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivityNew.this);
                                builder.setMessage(getResources().getString(R.string.user_exists))
                                        .setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showErrorMessage();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network or parsing failures end like an unknown status: loading hidden and a
                    // generic error shown.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showErrorMessage();
                        }
                    });
                }
            }
        });
    }
}
