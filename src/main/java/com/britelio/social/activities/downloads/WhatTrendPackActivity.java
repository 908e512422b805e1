/*
 * Shows the popular packages that MainDownloadsActivityNew hands over as a JSON extra, parsing
 * them on each start and listing them through the base activity's ItemsAdapterNew.
 */
package com.britelio.social.activities.downloads;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.britelio.R;
import com.britelio.adapter.ItemsAdapterNew;

import io.swagger.client.model.PackageItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WhatTrendPackActivity  extends BaseDownloadPackActivity{
    List<PackageItem> listPopularPackage = null;

    @Override
    protected void onStart() {
        super.onStart();
        loadItems();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textTitle = (TextView) findViewById(R.id.textViewHeaderLabel);
        textTitle.setText(getString(R.string.whats_trend));
    }

    @Override
    protected void loadItems() {
        super.loadingDialog(true);
        Gson gson = new Gson();
        String srtobj = getIntent().getStringExtra("listPopularPackages");
        // The TypeToken keeps the generic element type, so Gson builds PackageItem objects instead
        // of generic maps.
        Type listType = new TypeToken<ArrayList<PackageItem>>(){}.getType();
        listPopularPackage = gson.fromJson(srtobj, listType );
        // The adapter is built once, from the list parsed on the first start.
        if(adapter == null) {
            adapter = new ItemsAdapterNew(mContext,listPopularPackage);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recycler.setAdapter(adapter);
            }
        });

        // Parsing is synchronous, so the dialog is shown and hidden within this one call.
        super.loadingDialog(false);
    }
}
