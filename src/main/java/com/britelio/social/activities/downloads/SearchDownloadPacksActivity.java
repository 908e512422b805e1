/*
 * Shows search results for the query passed in the "_query_" extra as a four-column grid of
 * circular pack icons, each of which opens the pack detail screen. loadItems runs the search on a
 * new thread every time the activity starts and again whenever the network comes back. It converts
 * the results to DownloadPackModel and hands them to the UI thread. The inner ItemsAdapter is
 * created on the first successful load and given the new list on later ones.
 */
package com.britelio.social.activities.downloads;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.PrefsUtils;
import com.britelio.social.SocialUtils;
import com.britelio.social.client.ApiClient;
import com.britelio.social.client.api.DownloadPacksApi;
import com.britelio.social.client.models.DownloadPackModel;
import com.britelio.utils.Utils;
import com.squareup.picasso.Picasso;

import io.swagger.client.ApiException;
import io.swagger.client.model.PackageItem;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class SearchDownloadPacksActivity extends BaseDownloadPackActivity {
    /**
     * Key under which callers put the search text, which is also shown as the action bar title.
     */
    public static final String EXTRA_QUERY_STRING = "_query_";

    private Toolbar toolbar;
    private String query;
    private DownloadPacksApi api;
    private ItemsAdapter adapter;
    private RecyclerView recycler;

    private PrefsUtils prefs;

    private TextView textViewLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads_search);

        super.settingActualActivity(this);
        super.initToolBar();

        textViewLabel = (TextView) findViewById(R.id.textViewHeaderLabel);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(SocialUtils.getDrawable(this, R.drawable.new_left_arrow));

        // A missing extra gives null, which is then used both as the title and as the search text.
        this.query = getIntent().getStringExtra(EXTRA_QUERY_STRING);

        actionbar.setTitle(query);

        this.api = ApiClient.getInstance().createDownloadPacksApi();
        prefs = new PrefsUtils(this);

        this.recycler = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip a full layout pass on updates.
        this.recycler.setLayoutManager(new GridLayoutManager(this, 4));
        this.recycler.setHasFixedSize(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because loading happens in onStart, results are fetched again each time the screen
        // becomes visible, for example on return from a detail screen.
        loadItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Lets a shared-element transition play in reverse when one was used to open this
                // screen.
                supportFinishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the Up button on API 21 and later; older versions finish directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition();
        } else {
            this.finish();
        }
    }

    @Override
    protected void loadItems() {
        // A plain thread keeps the network call off the UI thread, and the results come back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PackageItem> list = null;
                try {
                    // Any caught failure leaves list null; then nothing is posted, and the grid
                    // keeps its current results.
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
                    // The conversion happens on the worker thread, so the UI-thread block only
                    // swaps data.
                    final List<DownloadPackModel> listPackageModel = Utils.toPackModelList(list);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first load creates the adapter, and later loads swap its list,
                            // here on the UI thread with the notifyDataSetChanged that redraws.
                            if(adapter == null) {
                                adapter = new ItemsAdapter(listPackageModel);
                            } else {
                                adapter.setItems(listPackageModel);
                            }
                            recycler.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Holds the list it is given rather than a copy, and a setItems call needs a following
     * notifyDataSetChanged before the grid shows the change.
     */
    public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {
        private List<DownloadPackModel> items;

        public ItemsAdapter(List<DownloadPackModel> items) {
            this.items = items;
        }

        public void setItems(List<DownloadPackModel> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(SearchDownloadPacksActivity.this)
                    .inflate(R.layout.download_pack_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DownloadPackModel item = items.get(position);
            holder.title.setText(item.title);

            // Reset to GONE first because holders are recycled; otherwise a holder last used for a
            // multimedia pack would keep the icon visible for a plain pack.
            holder.multimediaPackIcon.setVisibility(View.GONE);
            if (item.isMultimediaPack())
                holder.multimediaPackIcon.setVisibility(View.VISIBLE);

            // Spaces in the preview URL are percent-encoded before loading, so "pack one.png"
            // becomes "pack%20one.png", and the image is cropped to a circle.
            Picasso.with(SearchDownloadPacksActivity.this).load(item.preview.replace(" ", "%20"))
                    .transform(new CropCircleTransformation()).into(holder.icon);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen receives the pack id and title, plus this activity's name
                    // under "previousActivity".
                    final Intent intent = new Intent(SearchDownloadPacksActivity.this, DownloadPackDetailActivity.class);
                    intent.putExtra("_pack_title_", item.title);
                    intent.putExtra("_id_", item.id);
                    intent.putExtra("previousActivity","SearchDownloadPacksActivity");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the grid can render before any data arrives.
            return items == null ? 0 : items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            protected ImageView icon;
            protected TextView title;
            protected ImageView multimediaPackIcon;

            public ViewHolder(final View v) {
                super(v);

                this.icon = (ImageView) v.findViewById(R.id.imageViewPackIcon);
                this.title = (TextView) v.findViewById(R.id.textViewPackTitle);
                this.multimediaPackIcon = (ImageView) v.findViewById(R.id.imageViewMultimediaPack);

                // Every title uses the app-wide typeface held by SEM.
                title.setTypeface(SEM.appFont);
            }
        }

    }

    @Override
    protected void onNetworkStateChanged(final boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        if (isConnected) {
            this.loadItems();
        }
    }
}
