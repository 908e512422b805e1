/*
 * Runs a package search for the "_query_" extra and shows the results through ItemsAdapterNew. The
 * recycler, adapter, title view, prefs and loading dialog all come from the base activity. The
 * search runs through Runner: the loading dialog is shown first and hidden in the completion
 * callback, and the adapter is attached on the UI thread.
 */
package com.britelio.social.activities.downloads;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.adapter.ItemsAdapterNew;
import com.britelio.utils.Runner;

import io.swagger.client.ApiException;
import io.swagger.client.model.PackageItem;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class SearchDownloadPacksActivityNew extends BaseDownloadPackActivity {
    public static final String EXTRA_QUERY_STRING = "_query_";
    private String query;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query is read in onCreate, so it is set before onStart runs the first search.
        query = getIntent().getStringExtra(EXTRA_QUERY_STRING);
        mContext = this;
        textTitle = (TextView) findViewById(R.id.textViewHeaderLabel);
        textTitle.setText(getIntent().getStringExtra(EXTRA_QUERY_STRING));
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadItems();
    }

    @Override
    protected void loadItems() {
        super.loadingDialog(true);

        Runner.run(new Runnable() {
            @Override
            public void run() {
                List<PackageItem> list = null;
                try {
                    list = SEM.apiInstance.searchPackages(prefs.getUserSessionId(),
                            1, 1000, query);
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }

                if(list != null){


                    // An adapter is built only when none exists yet, so it comes from the first
                    // non-null result.
                    if(adapter == null) {
                        adapter = new ItemsAdapterNew(mContext,list);
                    }
                    // setAdapter touches the view, so it is posted to the UI thread, while the
                    // adapter itself is built in the Runner task.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycler.setAdapter(adapter);
                        }
                    });
                }
            }
        }, new Runner.RunnerListener() {
            @Override
            public void completed() {
                // The run block catches its own exceptions, so this hides the dialog whether or
                // not a result came back.
                loadingDialog(false);
            }
        });
    }
}
