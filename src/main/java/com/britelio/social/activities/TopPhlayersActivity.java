/*
 * Hosts the top-users ranking fragment, built with the "views" argument.
 */
package com.britelio.social.activities;

import android.os.Bundle;

import com.britelio.R;
import com.britelio.social.fragments.TopPhlayersFragment;

/**
 * The ranking of the users whose videos were viewed most.
 */
public class TopPhlayersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_phlayers);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, TopPhlayersFragment.newInstance("views"))
                    .commit();
        }
    }
}
