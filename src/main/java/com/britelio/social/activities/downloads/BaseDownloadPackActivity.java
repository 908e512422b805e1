/*
 * Sets up the shared layout of the pack screens, a header label, a two-column grid and navigation,
 * and keeps the preferences for subclasses. loadingDialog can be called from any thread to show or
 * hide a single progress dialog.
 */
package com.britelio.social.activities.downloads;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.britelio.NavSourceBaseActivity;
import com.britelio.R;
import com.britelio.adapter.ItemsAdapterNew;
import com.britelio.social.PrefsUtils;

/**
 * Base of the picture-pack lists: a header, a grid of packs and a loading dialog; each screen
 * fills the grid in loadItems().
 */
public class BaseDownloadPackActivity extends NavSourceBaseActivity {
    protected TextView textTitle;
    protected RecyclerView recycler;
    protected ItemsAdapterNew adapter;
    protected PrefsUtils prefs;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_packs);
        mContext = this;
        prefs = new PrefsUtils(this);
        textTitle = (TextView) findViewById(R.id.textViewHeaderLabel);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        initNavigationUI();
    }

    /**
     * Empty hook; the base screen loads nothing itself.
     */
    protected void loadItems() {
    }

    /**
     * Posts to the UI thread, so callers on a worker thread may use it. At most one dialog exists:
     * a show while one is up, or while the activity is finishing, is ignored, and a hide with none
     * up does nothing.
     */
    protected void loadingDialog(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show && progress == null && !isFinishing()) {
                    progress = ProgressDialog.show(BaseDownloadPackActivity.this, null, getString(R.string.loading));
                } else if (!show && progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            }
        });
    }
}
