/*
 * Provides shared behaviour for the app's activities: a paused flag kept in step with the
 * lifecycle, one reusable progress dialog, error dialogs, and a search box that opens
 * CombinedSearchActivity. Subclasses call initCombinedSearchUI after setting their layout; the
 * search listeners then call performSearch, which needs that setup. A local broadcast receiver can
 * be registered and unregistered in pairs, and on each matching broadcast it reads the live
 * connectivity state and passes it to the onNetworkStateChanged hook. onPause dismisses and drops
 * the progress dialog, so a dialog never outlives a pause.
 */
package com.britelio.social.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.social.SocialUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null until initCombinedSearchUI runs; performSearch reads editTextSearch, so it needs that
     * call first.
     */
    private EditText editTextSearch;
    private ImageButton imageButtonSearch;
    // Broadcast receiver for receiving status of network connectivity.
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents that carry extras trigger a check, but the extras themselves are never
            // read; the state comes from ConnectivityManager instead.
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean connected = getConnectivityStatus(context);
                onNetworkStateChanged(connected);
            }
        }
    };
    private AlertDialog networkStateDialog;
    private ProgressDialog progressDialog;
    /**
     * True between onPause and the next onResume; onCreate also resets it to false.
     */
    private boolean isActivityPaused;

    public boolean isActivityPaused() {
        return isActivityPaused;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Dropping the instance makes the next showLoading build a new dialog, which is the only
        // time a title gets applied.
        progressDialog = null;
        isActivityPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityPaused = false;
    }

    protected void showErrorMessage() {
        // Posted to the UI thread so background workers can call it; any exception while showing
        // the dialog is printed instead of thrown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SocialUtils.createErrorDialog(BaseActivity.this, R.string.network_connection_error, null).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the no-argument version, this and the int overload show the dialog directly, so they
     * must run on the UI thread.
     */
    protected void showErrorMessage(String message) {
        AlertDialog dialog = SocialUtils.createErrorDialog(this, message, null);
        dialog.show();
    }

    protected void showErrorMessage(int message) {
        AlertDialog dialog = SocialUtils.createErrorDialog(this, message, null);
        dialog.show();
    }

    protected void showLoading() {
        showLoading(null);
    }

    protected void showLoading(int titleResId) {
        showLoading(getString(titleResId));
    }

    protected void showLoading(String title) {
        // The title is set only when the dialog is created; showLoading("A") then showLoading("B")
        // still shows "A" until onPause clears the dialog.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(title == null ? "Loading..." : title);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    protected void hideLoading() {
        // Only dismisses and keeps the instance, so a later showLoading reuses it with its old
        // title.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void initCombinedSearchUI() {
        // The current layout must contain both ids, so setContentView has to come first or these
        // casts yield null and the listener setup fails.
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        imageButtonSearch = (ImageButton) findViewById(R.id.buttonSearch);

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                // Returning false for other actions leaves them to the default editor handling.
                return handled;
            }
        });

        imageButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });


    }

    protected void performSearch() {
        // With no network an alert is shown and the query is left untouched.
        if (!SocialUtils.checkIfHasNework(BaseActivity.this)) {
            AlertDialog dialog = SocialUtils.createAlertDialogNetworkError(BaseActivity.this);
            dialog.show();
        } else {
            String query = editTextSearch.getText().toString();
            // An empty box does nothing; otherwise the text goes to CombinedSearchActivity under
            // the extra "_query_".
            if (!TextUtils.isEmpty(query)) {
                Intent intent = new Intent(BaseActivity.this, CombinedSearchActivity.class);
                intent.putExtra("_query_", editTextSearch.getText().toString());
                startActivity(intent);
            }
        }
    }

    /**
     * Empty by default; subclasses override it to react to the value the receiver computes.
     */
    protected void onNetworkStateChanged(boolean isConnected) {
    }

    public synchronized void registerNetworkStateBroadcastReceiver() {
        // Listens only for local broadcasts with the action "intent-event", not system
        // connectivity broadcasts.
        LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(networkStateBroadcastReceiver, new IntentFilter("intent-event"));
    }

    public synchronized void unregisterNetworkStateBroadcastReceiver() {
        LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(networkStateBroadcastReceiver);
    }

    public boolean getConnectivityStatus(Context context) {
        boolean connection = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as connected; isConnected is not consulted, and a null result
        // means offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            connection = true;
        }

        return connection;
    }
}
