package com.britelio.social.activities.downloads;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.britelio.R;

/**
 * Shows the latest packages that MainDownloadsActivityNew and KitZoneFragment pass as JSON under
 * "listLastPackages": the same list screen as WhatTrendPackActivity, under its own title.
 */
public class DiscoverWeeklyActivity extends WhatTrendPackActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("listPopularPackages", getIntent().getStringExtra("listLastPackages"));
        super.onCreate(savedInstanceState);
        textTitle.setText(getString(R.string.discover_weekly));
    }
}
