/*
 * Hosts the title and cover steps of saving an interactive video by swapping TitleFragment and
 * CoverFragment in one frame, while a large preview shows the current cover. Both fragments call
 * back into this activity. A cover change updates the preview and coverIndex, and confirm or back
 * returns to the title step. Done writes the title and coverIndex into the shared project, then
 * opens VideoLinkActivity. The fragments are created once and reused, so state held in them
 * survives switching.
 */
package com.britelio.interactivevideo.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.framemanager.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class TitleCoverActivity extends AppCompatActivity implements TitleFragment.TitleFragmentInteractionListener, CoverFragment.CoverFragmentInteractionListener{

    private static final int TITLE_FRAGMENT_POS = 0;
    private static final int COVER_FRAGMENT_POS = 1;
    /**
     * Tracks which fragment is shown. Replacements are never added to the fragment back stack, so
     * onBackPressed uses this field to step back.
     */
    private int currentFragmentPos = TITLE_FRAGMENT_POS;
    /**
     * Stays 0 until a cover is picked, which matches the first image that onCreate shows as the
     * preview.
     */
    private int coverIndex = 0;

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;

    private ImageView currentCover;
    private BritelioProject project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_cover);
        fragmentManager = getSupportFragmentManager();
        fragments = new ArrayList<>(2);
        fragments.add(new TitleFragment()); // adding these in the same order as the FRAGMENT_POS constants
        fragments.add(new CoverFragment());
        fragmentManager.beginTransaction().replace(R.id.title_cover_frame, fragments.get(TITLE_FRAGMENT_POS)).commit();

        currentCover = (ImageView) findViewById(R.id.imageViewCover);
        currentCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragments(COVER_FRAGMENT_POS);
            }
        });
        project = SEM.getInstance().getProject();
        // An empty image list leaves the preview unset instead of failing on get(0).
        if (project.imageList.size() > 0) {
            ImageInfo cover = project.imageList.get(0);
            // The preview prefers the filtered bitmap, while the picker rows show thumbnails, so
            // the same image can look different in the two places.
            if (cover.filteredImage != null) {
                currentCover.setImageBitmap(cover.filteredImage);
            } else {
                currentCover.setImageBitmap(cover.fullImage);
            }
        }
    }

    private void switchFragments(int pos) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The direction comes from index order. Going from 0 to 1 slides the cover list in from
        // the right, and going from 1 to 0 slides the title back in from the left. Equal indexes
        // use the left-hand animations.
        if (pos > currentFragmentPos) {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        }
        transaction.replace(R.id.title_cover_frame, fragments.get(pos));
        transaction.commit();
        // Updated after the commit is queued, so the next switch and the next back press compare
        // against the new fragment.
        currentFragmentPos = pos;
    }

    @Override
    public void changeCoverClicked(){
        switchFragments(COVER_FRAGMENT_POS);
    }

    @Override
    public void doneClicked(String title){
        // The title and cover index are stored on the project object obtained from SEM; they are
        // not put in the Intent.
        project.title = title;
        project.coverIndex = coverIndex;
        startActivity(new Intent(this, VideoLinkActivity.class));
    }

    @Override
    public void onCoverChange(ImageInfo cover, int pos) {
        if (cover.filteredImage != null) {
            currentCover.setImageBitmap(cover.filteredImage);
        } else {
            currentCover.setImageBitmap(cover.fullImage);
        }
        coverIndex = pos;
    }

    @Override
    public void onConfirmCover() {
        switchFragments(TITLE_FRAGMENT_POS);
    }

    @Override
    public void onBackPressed() {
        // From the cover step, back returns to the title step instead of leaving the activity.
        if (currentFragmentPos == COVER_FRAGMENT_POS) {
            switchFragments(TITLE_FRAGMENT_POS);
        } else if (currentFragmentPos == TITLE_FRAGMENT_POS){
            super.onBackPressed();
        }
    }
}
