/*
 * Base screen for activities that share a five-button bottom navigation bar. It binds the buttons,
 * disables the one for the current screen and sends clicks to other activities. The "new" path
 * checks free storage, resets project state on the SEM application object, creates a project and
 * opens the camera or the kits screen. idButtonPushed carries the chosen destination from goTo to
 * createNewProject, which resets it. It also reloads a stored project's images on a background
 * thread, correcting EXIF orientation, downscaling and filtering them before saving and opening
 * the editor.
 */
package com.britelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.britelio.camera.camerasource.BitmapUtils;
import com.britelio.camera.views.CameraBaseActivity;
import com.britelio.dialog.SelectSourceDialog;
import com.britelio.editing.EditingActivity;
import com.britelio.framemanager.ImageInfo;
import com.britelio.notification.NotifyActivity;
import com.britelio.recording.RecordingLandscapeActivity;
import com.britelio.recording.RecordingPortraitActivity;
import com.britelio.showcase.ShowcaseView;
import com.britelio.social.PrefsUtils;
import com.britelio.social.activities.BaseActivity;
import com.britelio.social.activities.SearchActivity;
import com.britelio.social.activities.VideoSearchActivity;
import com.britelio.social.activities.downloads.BaseDownloadPackActivity;
import com.britelio.social.activities.downloads.MainDownloadsActivityNew;
import com.britelio.social.activities.user.UserSettingsActivity;
import com.britelio.social.activities.user.userprofile.UserProfileActivityNew;
import com.britelio.utils.Runner;

import java.io.File;

public class NavBaseActivity extends BaseActivity implements View.OnClickListener,
		SelectSourceDialog.HandleReturnFromDialog {
	public static final String LOGTAG = "NavBaseActivity";
	protected ImageButton buttonHome;
	protected ImageButton buttonSearch;
	protected ImageButton buttonNew;
	protected ImageButton buttonPacks;
	protected ImageButton buttonProfile;
	protected ShowcaseView showcase;
	public Context mContext;
	/**
	 * Id of the control that started the new-project flow. goTo sets it, createNewProject reads it
	 * to choose the next screen and then sets it back to 0.
	 */
	public int idButtonPushed;
	/**
	 * May be null; createNavNew skips the callback in that case.
	 */
	indicatorLayoutListner listnerIndicator;
	protected boolean pitchZoomImageIsActive = false;

	public void setContext(Context cont) {
		mContext = cont;
	}

	/**
	 * Call only after a layout holding all five buttons is set. Otherwise findViewById returns
	 * null and setOnClickListener throws, as does updateCurrentSection, which uses the same
	 * fields.
	 */
	protected void initNavigationUI() {
		buttonHome = (ImageButton) findViewById(R.id.buttonNavHome);
		buttonSearch = (ImageButton) findViewById(R.id.buttonNavSearch);
		buttonNew = (ImageButton) findViewById(R.id.buttonNavNew);
		buttonPacks = (ImageButton) findViewById(R.id.buttonNavPacks);
		buttonProfile = (ImageButton) findViewById(R.id.buttonNavProfile);

		buttonHome.setOnClickListener(this);
		buttonSearch.setOnClickListener(this);
		buttonNew.setOnClickListener(this);
		buttonPacks.setOnClickListener(this);
		buttonProfile.setOnClickListener(this);

		updateCurrentSection();
	}

	public enum navigationBar {
		SourcesBar, SocialBar
	};

	/**
	 * Re-enables every button first so a previously disabled one does not stay off. Then at most
	 * one is disabled, chosen by the first branch that matches the runtime subclass.
	 */
	protected void updateCurrentSection() {

		buttonHome.setEnabled(true);
		buttonSearch.setEnabled(true);
		buttonNew.setEnabled(true);
		buttonPacks.setEnabled(true);
		buttonProfile.setEnabled(true);

		// Disable the button corresponding to the current activity
		if (this instanceof SocialHomeActivity) {
			buttonHome.setEnabled(false);
		}
		else if (this instanceof UserSettingsActivity) {
			buttonProfile.setEnabled(false);
		}
		else if ((this instanceof SearchActivity)
				| (this instanceof VideoSearchActivity)) {
			buttonSearch.setEnabled(false);
		}
		else if ((this instanceof MainDownloadsActivityNew)
				| (this instanceof BaseDownloadPackActivity)) {
			buttonPacks.setEnabled(false);
		}
		else if (this instanceof NotifyActivity) {
			buttonPacks.setEnabled(false);
		}
		else if (this instanceof UserProfileActivityNew) {
			buttonProfile.setEnabled(false);
		}
	}

	public interface indicatorLayoutListner {
		public void handleLayoutIndicator(boolean onOff);
	}

	@Override
	public void handleClose() {

	}

	/**
	 * commit writes synchronously, so handlePitchZoomImage sees the new value straight away.
	 */
	public void handlePitchImageZoomOnPreferences(boolean flag) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(getString(R.string.pitch_to_zoom), flag);
		edit.commit();
	}

	/**
	 * The flag defaults to false when never stored, so the zoom layout stays hidden until
	 * handlePitchImageZoomOnPreferences(true) runs. The layout must contain ZoomPictureLayout.
	 */
	public void handlePitchZoomImage() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		boolean previouslyStarted = prefs.getBoolean(
				getString(R.string.pitch_to_zoom), false);
		RelativeLayout pitchZoom = (RelativeLayout) findViewById(R.id.ZoomPictureLayout);
		if (previouslyStarted) {
			pitchZoom.setVisibility(View.VISIBLE);
		}
		else {
			pitchZoom.setVisibility(View.GONE);
		}
	}

	public void createNavNew() {
		if (showcase != null) {
			showcase.close(1);
		}
		SEM sem = SEM.getInstance();
		// check for a minimum of 300 MB of free space for the application
		long v = sem.getAvailableSpaceOnSDinBytes();
		// 30 * 1024 * 1024 * 10 = 314,572,800 bytes, which fits in int arithmetic before widening
		// to long for the comparison.
		if (v >= 30 * 1024 * 1024 * 10) {
			if (listnerIndicator != null) {
				listnerIndicator.handleLayoutIndicator(true);
			}
			goTo(R.id.buttonNavNew);
		}
		else {
			createAlertLowMemoryDialog();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Packs goes through goTo, so it also resets the modality and creates a new project before
		// opening the kits fragment. Unlike the other buttons, it does not finish this activity.
		case R.id.buttonNavPacks:
			updateCurrentSection();
			goTo(R.id.fab_britelio_kits);
			break;
		case R.id.buttonNavHome:

			updateCurrentSection();
			// Home, Profile and Search start their target and finish this activity, so navigation
			// screens do not pile up on the back stack.
			Intent sendIntent = new Intent(this, SocialHomeActivity.class);
			startActivity(sendIntent);
			finish();
			break;
		case R.id.buttonNavProfile:

			updateCurrentSection();
			Intent intentnp = new Intent(this, UserProfileActivityNew.class);
			startActivity(intentnp);
			finish();
			break;
		case R.id.buttonNavSearch:

			updateCurrentSection();
			Intent intentsa = new Intent(this, SearchActivity.class);
			startActivity(intentsa);
			finish();
			break;

		case R.id.buttonNavNew:
			// Only the nav New button clears the hashtag; add_your_pahlay keeps whatever hashtag
			// was already set.
			SEM.getInstance().hashTagOfProject = "";
			// falls through
		case R.id.add_your_pahlay:
			createNavNew();
			break;
		default:
			break;
		}
	}

	/**
	 * Not cancelable, so the only way out is OK, which closes this activity.
	 */
	public void createAlertLowMemoryDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(getResources().getString(
				R.string.close_app_low_memory));

		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						NavBaseActivity.this.finish();
					}
				});

		alertDialog.show();
	}

	protected void goTo(int id) {
		idButtonPushed = id;
		startMode();
	}

	/**
	 * Casts getApplication() to SEM, so the app's Application class must be SEM or this throws
	 * ClassCastException. Modality and frame generator are reset before the project is created.
	 */
	private void startMode() {

		SEM app = (SEM) getApplication();
		app.actualModality = SEM.Modality.BritelioNormal;
		app.pt_frameGenerator = null;

		createNewProject();

	}

	private void goToListAlbumsMenu() {
		Intent myIntent = new Intent(this, GalleryActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
	}

	private void goToMainDownloadsActivity() {
		Intent intent = new Intent(this, CameraBaseActivity.class);
		// Tells CameraBaseActivity which fragment to open, here the kits.
		intent.putExtra("start_fragment_at", CameraBaseActivity.KIT_FRAGMENT_POS);
		startActivity(intent);
	}

	private void goToEditing(SEM.FormatModality newFormatModality) {
		Intent myIntent = new Intent(this, EditingActivity.class);
		startActivity(myIntent);
	}

	/**
	 * PORTRAIT opens the portrait recorder and every other format the landscape one. CLEAR_TASK
	 * with NEW_TASK drops the existing task, so the recorder becomes its root.
	 */
	private void goToRecording(SEM.FormatModality format) {
		Intent myIntent;

		if (format == SEM.FormatModality.PORTRAIT) {
			myIntent = new Intent(this, RecordingPortraitActivity.class);
		}
		else {
			myIntent = new Intent(this, RecordingLandscapeActivity.class);
		}
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		myIntent.putExtra("previous_activity", "HomeActivity");
		startActivity(myIntent);

	}

	/**
	 * Resets the stored modality choice and creates a fresh project before navigating. If
	 * idButtonPushed matches none of the three ids, for example 0, it navigates nowhere.
	 */
	public void createNewProject() {
		PrefsUtils prefs = new PrefsUtils(getApplicationContext());
		prefs.setChooseModalitySelection(Constants.CHOOSE_MODALITY_NONE);

		SEM.getInstance().createNewProject();

		if (idButtonPushed == R.id.buttonNavNew) {
			Intent myIntent = new Intent(this.getApplicationContext(),
					CameraBaseActivity.class);
			startActivity(myIntent);

		}
		if (idButtonPushed == R.id.buttonBritelioZone) {
			goToMainDownloadsActivity();
		}
		if (idButtonPushed == R.id.fab_britelio_kits){
			goToMainDownloadsActivity();
			}

		// Reset so a later direct call does not repeat the last navigation.
		idButtonPushed = 0;

	}

	/**
	 * With images, it shows a blocking, non-cancelable progress dialog and processes them on a
	 * Runner thread. Without images, it opens the editor at once.
	 */
	public void getPreviousProject() {
		final BritelioProject project = SEM.getInstance().getProject();

		final ProgressDialog dialogWaitingSaveImages = new ProgressDialog(this);

		if (project.imageList.size() > 0) {
			dialogWaitingSaveImages.setMessage("Loading...");
			dialogWaitingSaveImages.setCancelable(false);
			dialogWaitingSaveImages.setCanceledOnTouchOutside(false);
			dialogWaitingSaveImages
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialogWaitingSaveImages.setIndeterminate(false);
			dialogWaitingSaveImages
					.setProgress(SEM.getInstance().imageToAddList.size());

			dialogWaitingSaveImages.setMax(project.imageList.size());
			dialogWaitingSaveImages.show();

			Runner.run(new Runnable() {

				public void run() {

					Size maxImageSize = SEM.getImageMaxSize();

					int counter = 0;
					for (ImageInfo i : project.imageList) {
						File file = new File(i.sourceFileName);
						try {
							if (file.exists()) {

								ExifInterface exifInterface = new ExifInterface(
										i.sourceFileName);
								// 1000 is returned when the tag is absent; it matches no case
								// below, so rotate stays 0 and flip stays 0.
								int fe = exifInterface.getAttributeInt(
										ExifInterface.TAG_ORIENTATION, 1000);
								int rotate = 0;
								int flip = 0;
								// A mirrored orientation becomes the rotation that it mirrors, with flip set
								if (fe == ExifInterface.ORIENTATION_FLIP_HORIZONTAL
										|| fe == ExifInterface.ORIENTATION_FLIP_VERTICAL
										|| fe == ExifInterface.ORIENTATION_TRANSPOSE
										|| fe == ExifInterface.ORIENTATION_TRANSVERSE) {
									flip = 1;
									// Each mirrored value maps to its rotation. FLIP_VERTICAL (4)
									// minus 1 gives ROTATE_180 (3), so rotate 180 with flip.
									// FLIP_HORIZONTAL (2) gives NORMAL (1), leaving only the flip.
									fe = fe == ExifInterface.ORIENTATION_TRANSPOSE ? ExifInterface.ORIENTATION_ROTATE_90
											: fe == ExifInterface.ORIENTATION_TRANSVERSE ? ExifInterface.ORIENTATION_ROTATE_270 : fe - 1;
								}
								switch (fe) {
								case ExifInterface.ORIENTATION_ROTATE_180:
									rotate = 180;
									break;
								case ExifInterface.ORIENTATION_ROTATE_90:
									rotate = 90;
									break;
								case ExifInterface.ORIENTATION_ROTATE_270:
									rotate = 270;
									break;
								}

								Bitmap bmp = BitmapFactory
										.decodeFile(i.sourceFileName);

								if ((rotate != 0) || (flip == 1)) {
									bmp = BitmapUtils.transformBitmap(bmp,
											rotate, flip == 1);
								}

								double r = (double) bmp.getWidth()
										/ (double) bmp.getHeight();
								Log.d(LOGTAG, "picture info r:" + r + " w:"
										+ bmp.getWidth() + " h:"
										+ bmp.getHeight());

								// The check compares pixel area, not sides. extractThumbnail
								// scales and centre-crops to the exact target. Portrait images
								// swap the target so the long side stays long; with a 1920x1080
								// maximum, a 3000x4000 photo becomes 1080x1920.
								if (bmp.getWidth() * bmp.getHeight() > maxImageSize
										.getWidth() * maxImageSize.getHeight()) {
									Bitmap scaled;
									if (bmp.getWidth() > bmp.getHeight()) {
										scaled = ThumbnailUtils
												.extractThumbnail(bmp,
														maxImageSize.getWidth(),
														maxImageSize.getHeight());
									}
									else {
										scaled = ThumbnailUtils
												.extractThumbnail(bmp,
														maxImageSize
																.getHeight(),
														maxImageSize.getWidth());
									}
									Log.d(LOGTAG,
											"picture scaled w:"
													+ scaled.getWidth() + " h:"
													+ scaled.getHeight());
									bmp = scaled;
								}

								// The filter runs after downscaling, so it works on the smaller
								// bitmap.
								if (i.filterFileName != null) {
									bmp = BitmapUtils.applyFilterFromJson(
											NavBaseActivity.this, bmp,
											i.filterFileName);
								}

								// Files that do not exist leave fullImage as it was.
								i.fullImage = bmp;
							}

							// Missing files still advance the counter, so progress can reach the
							// max. An exception skips the increment, and the loop moves on to the
							// next image.
							counter++;
							final int count = counter;
							// Progress dialog updates must run on the UI thread. count is a final
							// copy because the anonymous Runnable cannot capture the changing
							// counter.
							runOnUiThread(new Runnable() {
								public void run() {
									dialogWaitingSaveImages.setProgress(count);
								}
							});
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// Saved only after every image has been processed, still on the background
					// thread.
					SEM.getInstance().saveProject(project);

					runOnUiThread(new Runnable() {
						public void run() {
							dialogWaitingSaveImages.dismiss();
						}
					});

					goToEditing(project.getFormatModality());
					NavBaseActivity.this.finish();
				}
			});

		}
		else {
			// With no images, nothing is processed or saved before opening the editor.
			goToEditing(project.getFormatModality());
			finish();
		}
	}
}
