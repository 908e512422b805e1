/*
 * Hosts a full-screen VideoDetailFragment for one video and passes its results back to the caller.
 * The video arrives as a parcelable model with an optional thumbnail, or as an id string, and the
 * fragment is added only on first creation. The system back key does nothing; leaving goes through
 * backPressNew or onBack, which return the current model and the public/private change flag. A
 * static counter keeps the profile button from opening more than one UserActivity at a time.
 */
package com.britelio.social.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.britelio.R;
import com.britelio.social.PrefsUtils;
import com.britelio.social.client.models.VideoModel;
import com.britelio.social.fragments.VideoDetailFragment;
import com.wang.avi.AVLoadingIndicatorView;

public class VideoDetailActivity extends BaseActivity {

    private FragmentManager fm;
    private VideoModel model;
    /**
     * Returned to the caller as "updateListPublicPrivate"; set through
     * setVideoListPrivateOrPublicIsChanged.
     */
    private boolean videoListPrivateOrPublicIsChanged = false;

    public VideoModel getActualModel() {return model;}
    public void setVideoListPrivateOrPublicIsChanged(boolean state){videoListPrivateOrPublicIsChanged=state;}
    private AVLoadingIndicatorView indicatorView;
    private RelativeLayout indicatorLayout;
    /**
     * Static, so shared by every instance of this screen: 0 lets the profile button open a profile
     * and 1 blocks it. It drops back when the profile returns with request 1000 or when
     * backPressNew runs.
     */
    static int variableCountGoToUserProfile = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen window plus immersive flags hide the status and navigation bars; the LAYOUT
        // flags let content draw behind where they were.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_video_detail);

        model = getIntent().getExtras().getParcelable("_video_model_");
        String videoID = getIntent().getExtras().getString("_video_id_");
        Bitmap thumbnail = getIntent().getExtras().getParcelable("_thumbnail_");

       // On recreation the fragment manager restores the fragment itself, so adding it again would
       // stack a second copy.
       if (savedInstanceState == null) {
            fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            VideoDetailFragment fragment = null;
            // A model wins over a bare id; with neither, the container stays empty.
            if(model != null)
                fragment = VideoDetailFragment.newInstance(model,thumbnail,true);
            else if (videoID != null) fragment = VideoDetailFragment.newInstance(videoID,true);
            if (fragment != null) {
                ft.replace(R.id.fragmentContainer, fragment, "VIDEO");
                ft.commit();
            }
        }

        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.indicatorView);
        indicatorLayout = (RelativeLayout) findViewById(R.id.indicatorLayout);
    }

    /**
     * Posts to the UI thread so callers on worker threads can use it.
     */
    public void handleIndicatorLayout(final boolean visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visibility) {
                    indicatorLayout.setVisibility(View.VISIBLE);
                    indicatorView.setVisibility(View.VISIBLE);
                    indicatorView.show();
                } else {
                    indicatorLayout.setVisibility(View.INVISIBLE);
                    indicatorView.setVisibility(View.VISIBLE);
                    indicatorView.show();
                }
            }
        });
    }

    /**
     * Left empty so the system back key does not close the screen; exit happens only through
     * backPressNew or onBack.
     */
    @Override
    public void onBackPressed() {

    }

    public void onClickGoToUserProfile(View v) {
        PrefsUtils prefs = new PrefsUtils(this);
        // Opens a profile only when a model exists, no profile is already open from here, and the
        // video's username differs from the signed-in user's.
        if (model != null && VideoDetailActivity.variableCountGoToUserProfile == 0 && !model.username.equals(prefs.getUsername())) {

            getIntent();
            final Intent intent = new Intent(getApplicationContext(), UserActivity.class);
            intent.putExtra(UserActivity.EXTRA_ID, model.userId);
            VideoDetailActivity.variableCountGoToUserProfile = 1;
            // Request code 1000 is what onActivityResult checks to release the counter.
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * Keeps the model current so the result sent on exit carries the latest counts.
     */
    public void updateActualVideoModel(VideoModel m) {
        this.model = m;
    }
    public void backPressNew(){

        Intent data = new Intent();
        if(model != null)
            data.putExtra("videomodel", model);
        data.putExtra("updateListPublicPrivate", videoListPrivateOrPublicIsChanged);
        setResult(RESULT_OK, data);
        // Guarded so the counter never drops below zero.
        if (VideoDetailActivity.variableCountGoToUserProfile > 0) {
            VideoDetailActivity.variableCountGoToUserProfile--;
        }
        super.onBackPressed();


    }

    public void onBack() {
        Intent data = new Intent();
        if(model != null)
            data.putExtra("videomodel", model);
        // Differs from backPressNew by adding this flag and leaving the counter unchanged.
        data.putExtra("_public_video_",true);
        data.putExtra("updateListPublicPrivate", videoListPrivateOrPublicIsChanged);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 5000 replaces the model only when it carries one.
        if (requestCode == 5000 && data!= null){
            VideoModel vmTemp = data.getParcelableExtra("videomodel");
            if (vmTemp != null) {
               model = vmTemp;
            }
        }
        if (requestCode == 1000 && variableCountGoToUserProfile > 0){
            variableCountGoToUserProfile--;
        }
    }
}
