/*
 * Lists the packs of one category through ItemsAdapterNew. onCreate attaches a SearchKit to the
 * search layout, reads the category id and label from the intent, and sets the header text.
 * onStart calls loadItems each time the screen becomes visible. loadItems gives Runner one
 * runnable that fetches the package list into packageList and a listener whose completed callback
 * moves to the UI thread to build or refresh the adapter.
 */
package com.britelio.social.activities.downloads;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.adapter.ItemsAdapterNew;
import com.britelio.social.PrefsUtils;
import com.britelio.social.activities.downloads.SearchKits.SearchKit;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.DownloadPacksApi;
import com.britelio.utils.Runner;

import io.swagger.client.model.PackageItem;

import java.util.List;

/**
 * Uses the same extra keys as DownloadsCategoryActivity, so either screen can be started with one
 * intent layout.
 */
public class DownloadsCategoryActivityNew extends BaseDownloadPackActivity {
    public static final String EXTRA_CATEGORY_ID = "_cat_id_";
    public static final String EXTRA_CATEGORY_LABEL = "_cat_label_";
    public static final String EXTRA_CATEGORY_COLOR = "_cat_color_";

    private  PrefsUtils prefs;
    private ItemsAdapterNew adapter;
    private int categoryId;
    private DownloadPacksApi api;
    /**
     * Written by the fetch runnable and read by the completed callback; this field is the only
     * hand-off between them.
     */
    List<PackageItem>  packageList;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the list is fetched again each time the screen returns to the
        // foreground.
        loadItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new SearchKit(this, (RelativeLayout)findViewById(R.id.relativeLayoutSearch));

        api = ApiClient.getInstance().createDownloadPacksApi();
        prefs = new PrefsUtils(this);

        // Defaults to -1 when the intent has no category id, and that value is passed to
        // getPackageList as is.
        categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, -1);
        // Kept for the completed callback, which needs a context to build the adapter inside an
        // anonymous Runnable.
        mContext = DownloadsCategoryActivityNew.this;

        textTitle = (TextView) findViewById(R.id.textViewHeaderLabel);
        textTitle.setText(getIntent().getStringExtra(EXTRA_CATEGORY_LABEL));
    }

    @Override
    protected void loadItems() {
        Runner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // On failure the error is shown and packageList keeps its previous value,
                    // which is null before the first success.
                    packageList = SEM.apiInstance.getPackageList(prefs.getUserSessionId(), 0, 1000, categoryId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showErrorMessage();
                }
            }
        }, new Runner.RunnerListener() {
            @Override
            public void completed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built once from the first list. Later loads give it their
                        // list and reattach that same adapter.
                        if (adapter == null) {
                            adapter = new ItemsAdapterNew(mContext,packageList);
                        } else {
                            adapter.setItems(packageList);
                            adapter.notifyDataSetChanged();
                        }
                        // Attached on every completion, so the first load also puts the adapter on
                        // the recycler.
                        recycler.setAdapter(adapter);
                    }
                });
            }
        });
    }
}
