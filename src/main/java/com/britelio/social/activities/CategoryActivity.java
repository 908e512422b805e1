/*
 * Shows video categories in a three-column grid, loaded once from onCreate. loadData runs on a
 * background runner: when SEM reports a network it fetches categories for the device language,
 * converts them to CategoryModel, caches them as JSON under "searchactivity_cats", and otherwise
 * falls back to that cached copy. Every outcome returns to the UI thread, where updateCategoriesUI
 * fills the grid or an error dialog is shown, and each path hides the loading dialog. The home
 * button simply finishes the activity.
 */
package com.britelio.social.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.NavBaseActivity;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.CacheManager;
import com.britelio.social.adapter.CategoriesAdapter;
import com.britelio.social.client.models.CategoryModel;
import com.britelio.social.client.responses.CategoriesResponse;
import com.britelio.utils.Runner;
import com.britelio.utils.Utils;

import io.swagger.client.model.VideoCategory;

import java.util.List;
import java.util.Locale;

public class CategoryActivity extends NavBaseActivity {
    private CategoriesAdapter catsAdapter;
    private Toolbar toolbar;
    private RecyclerView rvContacts;
    private List<CategoryModel> cats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // getDrawable(int) on Activity exists only from Lollipop; older versions pass the resource
        // id so the action bar loads it itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionbar.setHomeAsUpIndicator(getDrawable(R.drawable.new_left_arrow));
        } else {
            actionbar.setHomeAsUpIndicator(R.drawable.new_left_arrow);
        }
        actionbar.setTitle("");

        rvContacts = (RecyclerView) findViewById(R.id.rvCategory);
        // Three columns, scrolling vertically, not reversed.
        rvContacts.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

        loadData();

    }


    private void loadData() {
        // Shown before the background work starts; each branch below ends in hideLoading, either
        // directly or through updateCategoriesUI.
        showLoading();
        Runner.run(new Runnable() {
            @Override
            public void run() {
                if (SEM.isNetworkAvailable()) {
                    try {
                        // The language code is lowercased, so a device in English sends "en".
                        List<VideoCategory> videoCategoryList = SEM.apiInstance.getVideoCategories(Locale.getDefault().getLanguage().toLowerCase());
                        cats = Utils.toCategoryModelList(videoCategoryList);


                        Gson gson = new GsonBuilder().create();
                        CategoriesResponse resp = new CategoriesResponse();
                        resp.list = cats;
                        // Saving a fresh copy on each successful fetch is what lets the offline
                        // branch show the same list later.
                        CacheManager.saveResponse(gson.toJson(resp), "searchactivity_cats");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCategoriesUI();
                            }
                        });
                    } catch (Exception e) {
                        // Any failure in fetching, converting or caching lands here, even if cats
                        // was already assigned.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showErrorMessage();
                            }
                        });
                    }
                } else {
                    // With no network and no cache entry, only the error dialog is shown.
                    if (CacheManager.isCached("searchactivity_cats")) {
                        CategoriesResponse response = CacheManager.readCache("searchactivity_cats", CategoriesResponse.class);
                        // If the cache cannot be read, cats keeps its previous value, which is
                        // null on the first load, and the UI is still updated.
                        if (response != null) {
                            cats = response.list;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                updateCategoriesUI();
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
                }

            }
        });
    }


    private void updateCategoriesUI() {
        // The adapter is built once around the current list; later calls only refresh it.
        if (catsAdapter == null) {

            catsAdapter = new CategoriesAdapter(CategoryActivity.this, cats);
            rvContacts.setAdapter(catsAdapter);
        }
        catsAdapter.notifyDataSetChanged();


        hideLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes this activity instead of navigating to a declared parent.
                CategoryActivity.this.finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }
}
