/*
 * Base screen for the steps that bring pictures or music into the project, giving subclasses a
 * toolbar, a switch for the bottom navigation buttons and the moves to the editor, the recorder or
 * home. A subclass calls the setting methods, above all settingPreviousActivity, before
 * initToolBar, because the toolbar reads previousActivity once to choose between a close icon and
 * a back arrow. A HandleSource, when set, takes over the navigation button; otherwise the button
 * just finishes the screen. goToRecording reads the format from the project that SEM holds.
 */
package com.britelio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.britelio.editing.EditingActivity;
import com.britelio.recording.RecordingLandscapeActivity;
import com.britelio.recording.RecordingPortraitActivity;
import com.britelio.social.client.models.DownloadPackModel;

/**
 * Base of the screens that bring pictures or music into the project: a toolbar whose navigation
 * button closes the source, and the moves on to the editor, the recorder or home.
 */
public class NavSourceBaseActivity extends NavBaseActivity {

    public interface HandleSource {
        void handleClose();
    }

    protected Activity activity;
    protected String previousActivity;
    protected int idCategory;
    protected String categoryColor;
    protected String categoryLabel;
    protected DownloadPackModel item;
    protected Toolbar toolbar;
    /** The drawable now shown as the toolbar's navigation icon. */
    public int lastDrawable;
    private HandleSource handleSource;

    /**
     * Also sets the inherited mContext, so the base class works with the same activity.
     */
    public void settingActualActivity(Activity activity) {
        this.activity = activity;
        mContext = activity;
    }

    public void settingPreviousActivity(String previousActivity) {
        this.previousActivity = previousActivity;
    }

    public void settingsIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    public void settingsCategoryColor(String categoryColor) {
        this.categoryColor = categoryColor;
    }

    public void settingsCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public void setHandleSource(HandleSource handleSource) {
        this.handleSource = handleSource;
    }

    /**
     * When the layout has no view with the toolbar id, toolbar stays null and nothing else here
     * runs.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        // With no previous screen this is the first step of the flow, so the icon is the close
        // icon; otherwise it is a back arrow.
        setCloseNavigationIcon(previousActivity == null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setHandleSource works whether it is
                // called before or after initToolBar.
                if (handleSource != null) {
                    handleSource.handleClose();
                } else {
                    finish();
                }
            }
        });
    }

    /** A close icon leaves the project, a back arrow goes back one screen. */
    public void setCloseNavigationIcon(boolean close) {
        // lastDrawable is stored even without a toolbar, so it always holds the icon last asked
        // for.
        lastDrawable = close ? R.drawable.new_close_icon : R.drawable.new_left_arrow;
        if (toolbar != null) {
            toolbar.setNavigationIcon(lastDrawable);
        }
    }

    public void enableNavigationUI() {
        setNavigationEnabled(true);
    }

    public void disableNavigationUI() {
        setNavigationEnabled(false);
    }

    /**
     * All five bottom buttons change together; nothing happens while buttonHome is null.
     */
    private void setNavigationEnabled(boolean enabled) {
        if (buttonHome != null) {
            buttonHome.setEnabled(enabled);
            buttonSearch.setEnabled(enabled);
            buttonNew.setEnabled(enabled);
            buttonPacks.setEnabled(enabled);
            buttonProfile.setEnabled(enabled);
        }
    }

    /** The bottom bar shows only while the screen is upright. */
    public void updateUIOnOrientationState(boolean isVerticalOrientation) {
        View bar = findViewById(R.id.include);
        if (bar != null) {
            // GONE rather than INVISIBLE, so the hidden bar takes no room and the content can fill
            // the landscape screen.
            bar.setVisibility(isVerticalOrientation ? View.VISIBLE : View.GONE);
        }
    }

    /** Asks before the project is left, then goes home. */
    public void createAlertDialog() {
        // Only the positive button acts; "no" has no listener, so the dialog just closes and the
        // project stays.
        new AlertDialog.Builder(this)
                .setMessage(R.string.discard_project)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSocialHome();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public void goToSocialHome() {
        Intent intent = new Intent(this, SocialHomeActivity.class);
        // CLEAR_TOP finishes the screens above an existing home screen in the task instead of
        // stacking a new one on top; this screen also finishes itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    protected void goToEditing() {
        startActivity(new Intent(this, EditingActivity.class));
    }

    protected void goToRecording() {
        // Only PORTRAIT picks the portrait recorder; LANDSCAPE and UNKNOWN both open the landscape
        // one.
        boolean portrait = SEM.getInstance().getProject().getFormatModality() == SEM.FormatModality.PORTRAIT;
        startActivity(new Intent(this, portrait ? RecordingPortraitActivity.class : RecordingLandscapeActivity.class));
    }
}
