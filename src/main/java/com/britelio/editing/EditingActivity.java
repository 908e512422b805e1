/*
 * Drives the screen where a project's frames are reviewed and edited: a grid of thumbnails, a
 * large preview of the selected frame, and actions to rotate, zoom, sort, reorder, duplicate and
 * delete frames. All edits act on the list of ImageInfo objects held by the project taken from the
 * SEM singleton. Each change is followed by notifyDataSetChanged so the grid adapter redraws, and
 * often by saveProject. mCurrentPosition is the shared index of the selected frame: selectItem
 * moves it, showFrame loads that frame's stored zoom and rotation into the preview, and
 * updateFrame writes the preview's zoom back and rebuilds the frame on a worker before refreshing
 * that grid cell on the UI thread. The format modality read in onCreate picks the layout, adapter,
 * preview screen and recording screen used throughout.
 */
package com.britelio.editing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.britelio.Analytics;
import com.britelio.CameraActivityAlternative;
import com.britelio.NavSourceBaseActivity;
import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.SocialHomeActivity;
import com.britelio.adapter.FrameAdapter;
import com.britelio.adapter.PortraitFrameAdapter;
import com.britelio.database.data.FrameFilter;
import com.britelio.dialog.MaxLoadSizeDialog;
import com.britelio.dialog.MomentsSourceDialog;
import com.britelio.dialog.callbacks.ProjectDialogListener;
import com.britelio.framemanager.FramesGenerator;
import com.britelio.framemanager.ImageInfo;
import com.britelio.recording.RecordingLandscapeActivity;
import com.britelio.recording.RecordingPortraitActivity;
import com.britelio.social.activities.downloads.audio.MainAudioDownloadsActivity;
import com.britelio.utils.Runner;
import com.britelio.utils.SlidingTopMargin;
import com.britelio.view.FloatingButtonMenuView;
import com.britelio.widget.EditingGridView;
import com.britelio.widget.PreviewContainer;
import com.britelio.widget.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * The activity is its own listener for most widgets. Button clicks arrive in onClick, grid long
 * presses and drops in onItemLongClick and onDropFrame, bottom bar choices in
 * onNavigationItemSelected, and zoom changes from the preview in callUpdateFrame.
 */
public class EditingActivity extends NavSourceBaseActivity implements OnTouchListener, OnItemLongClickListener,
		EditingGridView.OnEditingGridViewListener,
		ProjectDialogListener,
		TouchImageView.updateFrameCallBack,
		NavSourceBaseActivity.HandleSource,
		BottomNavigationView.OnNavigationItemSelectedListener {
	private final String TAG = "EditingActivity";

	/**
	 * Loaded once in onCreate. Its imageList is the list the grid adapter is constructed with, and
	 * sorting, removal and insertion here are followed by notifyDataSetChanged so the grid
	 * redraws.
	 */
	private BritelioProject project;
	private EditingGridView mGridView;
	/**
	 * Holds at most one entry after selectItem: the selected position mapped to the Integer tag of
	 * that cell's image_check view. The adapter receives this same array in its constructor.
	 */
	private SparseArray<Integer> mSelected;

	/**
	 * Index into project.imageList of the frame shown in the preview. selectItem reads the old
	 * value to find the cell whose border it hides, and only then stores the new one.
	 */
	protected int mCurrentPosition;

	private Context mContext;

	private TouchImageView mImagePreview;

	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private ImageView mHomeReturn;
	private ImageButton mRotateButton;
	private ImageButton btnPreview;
	private ImageButton buttonNext;
	private ImageButton nextButtonToOtherActivity;
	/**
	 * Filled from the image_check tag of the long-pressed cell and used by onDropFrame as the list
	 * index of the frame being moved.
	 */
	private Integer draggedFrameId;
	private FrameLayout sortFrame;
	private FloatingActionButton fab;
	private static int countClone = 0;

	private FrameAdapter mFrameAdapter;

	private FrameLayout formatFrame;
	private TextView formatTitle;
	private BottomNavigationViewEx bottomBar;

	/**
	 * Holds a request code or the last action. RA_PREVIEW is passed to startActivityForResult,
	 * DELETE and DUPLICATE are stored after bottom bar actions, and onClick opens the camera
	 * screen afterwards whenever the value equals BACK.
	 */
	private Intent intentToPassInAnotherActivity;
	private int resultOfIntent;

	public static final String EXTRA_RETURN_ACTIVITY_CLASS_NAME = "_return_activity_class_name_";

	/**
	 * Read once in onCreate from the project. A format change restarts the activity rather than
	 * changing this value in place.
	 */
	private SEM.FormatModality FORMAT_MODE;

	// 0 - nothing
	// 1 - filters
	// 2 - camera
	// 3 - preview
	// 4 - back to camera
	private static final int RA_NONE = 0;
	private static final int RA_FILTER = 1;
	private static final int RA_CAMERA = 2;
	private static final int RA_PREVIEW = 3;
	private static final int BACK = 4;
	/**
	 * DELETE and DUPLICATE are only stored in resultOfIntent by onNavigationItemSelected. No shown
	 * call sends them as request codes.
	 */
	private static final int DELETE = 5;
	private static final int DUPLICATE = 6;

	/**
	 * Lets refreshGrid select frame 0 on its first call after onCreate and do nothing on later
	 * calls.
	 */
	private boolean firstRefreshGrid = true;


	@Override
	public void callUpdateFrame() {
		Log.d("Editing", "callUpdateFrame");
		updateFrame(mCurrentPosition);
	}

	/**
	 * Slide animation
	 **/
	private FrameLayout mSlider;
	private Animation slideUp;
	private Animation slideDown;
	/**
	 * Created only in portrait mode, so each use of slideTop sits behind a portrait check. In
	 * landscape it stays null.
	 */
	private SlidingTopMargin slideTop;
	private ImageView arrow;
	private LinearLayout touch_slide;

	private int mViewportWidth;
	private int mViewportHeight;

	/**
	 * The preview container whose top margin SlidingTopMargin slides in portrait mode.
	 */
	private PreviewContainer container_preview;
	private TextView textViewCount;
	private Button textViewCounterNew;

	@Override
	public void handleClose() {
		createAlertDialog();
	}

	@Override
	public void createAlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(getResources().getString(R.string.discard_close) + "?");
		alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent socialActivityIntent = new Intent(getApplicationContext(), SocialHomeActivity.class);
				socialActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(socialActivityIntent);
				finish();
			}
		});
		alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Toggles the format chooser between VISIBLE and GONE on each call.
	 */
	public void onClickHandleFormat(View v) {
		if(formatFrame.getVisibility() == View.VISIBLE ) {
			formatFrame.setVisibility(View.GONE);
		} else {
			formatFrame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("EditingPortrait start", "" + System.currentTimeMillis());
		super.onCreate(savedInstanceState);
		project = SEM.getInstance().getProject();
		firstRefreshGrid = true;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		FORMAT_MODE = project.getFormatModality();
		if (FORMAT_MODE == SEM.FormatModality.PORTRAIT) {
			setContentView(R.layout.activity_editing_portrait);
		} else {
			setContentView(R.layout.activity_editing);
		}
		this.activity = this;
		super.initToolBar();
		super.setHandleSource(this);

		// permitAll turns off StrictMode's thread checks for this thread, so disk and network
		// calls made on the UI thread are not reported.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		mCurrentPosition = 0;

		textViewCounterNew = (Button) findViewById(R.id.textViewCountNew);
		formatTitle = (TextView) findViewById(R.id.FormatTitle);
		formatTitle.setText(project.getFormatModality().toString());

		buttonNext = (ImageButton) findViewById(R.id.buttonNext);
		buttonNext.setOnClickListener(this);

		bottomBar = (BottomNavigationViewEx) findViewById(R.id.bottomBar);
		bottomBar.enableAnimation(false);
		bottomBar.enableShiftingMode(false);
		bottomBar.enableItemShiftingMode(false);
		bottomBar.setOnNavigationItemSelectedListener(this);

		if (FORMAT_MODE == SEM.FormatModality.PORTRAIT) {
			// The floating menu is attached to the root layout of whichever layout was inflated.
			// The local reference is not kept.
			FloatingButtonMenuView fabMenu = new FloatingButtonMenuView(this, (RelativeLayout) findViewById(R.id.RelativeLayoutEditingPortrait));
		} else {
			FloatingButtonMenuView fabMenu = new FloatingButtonMenuView(this, (RelativeLayout) findViewById(R.id.RelativeLayoutEditing));

		}

		sortFrame = (FrameLayout) findViewById(R.id.sortFrame);
		formatFrame = (FrameLayout) findViewById(R.id.menuFormat);
		findViewById(R.id.sortUp).setOnClickListener( new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The selected item is remembered before sorting so the selection can follow it to its
            // new index. With no frames there is nothing to sort.
            if (project.imageList.isEmpty()) return;
            ImageInfo item = project.imageList.get(mCurrentPosition);
            // File.compareTo compares path names character by character, so frames are ordered by
            // full path and not by number. For example, "/d/img10.jpg" comes before "/d/img2.jpg"
            // because '1' sorts before '2'.
            Collections.sort(project.imageList, new Comparator<ImageInfo>() {
                @Override
                public int compare(ImageInfo object1, ImageInfo object2) {
                    return new File(object1.sourceFileName).compareTo(new File(object2.sourceFileName));
                }
            });
            mFrameAdapter.notifyDataSetChanged();
            // Selecting the remembered frame at its new index keeps the same picture in the
            // preview after the reorder.
            mCurrentPosition = project.imageList.indexOf(item);
            selectItem(mCurrentPosition, true);
            sortFrame.setVisibility(View.GONE);
        }
	   });
		findViewById(R.id.sortDown).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (project.imageList.isEmpty()) return;
				ImageInfo item = project.imageList.get(mCurrentPosition);
				Collections.sort(project.imageList, new Comparator<ImageInfo>() {
					@Override
					public int compare(ImageInfo object1, ImageInfo object2) {
						// Negating the path comparison gives the descending order, the reverse of
						// sortUp.
						return -new File(object1.sourceFileName).compareTo(new File(object2.sourceFileName));
					}
				});
				mFrameAdapter.notifyDataSetChanged();
				mCurrentPosition = project.imageList.indexOf(item);
				selectItem(mCurrentPosition, true);
				sortFrame.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.sortRandom).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (project.imageList.isEmpty()) return;
				ImageInfo item = project.imageList.get(mCurrentPosition);
				// The shuffle is seeded from the clock, so each press gives a different order. The
				// selection still follows the remembered frame.
				Collections.shuffle(project.imageList, new Random(System.currentTimeMillis()));
				mFrameAdapter.notifyDataSetChanged();
				mCurrentPosition = project.imageList.indexOf(item);
				selectItem(mCurrentPosition, true);
				sortFrame.setVisibility(View.GONE);
			}
		});
		mGridView = (EditingGridView) findViewById(R.id.grid);
		mSlider = (FrameLayout) findViewById(R.id.swipe_frame);
		// The preview lives inside the swipe frame, so it is looked up there rather than in the
		// whole layout.
		mImagePreview = (TouchImageView) mSlider.findViewById(R.id.imagePreview);

		mImagePreview.setScaleType(ScaleType.CENTER_CROP);
		mImagePreview.setTouchEnable(true);
		mImagePreview.setUpdateFrameCallback(this);

		// PORTRAIT
		// slide
		container_preview = (PreviewContainer) findViewById(R.id.container_preview);
		mLeftArrow = (ImageView) findViewById(R.id.leftArrow);
		mRightArrow = (ImageView) findViewById(R.id.rightArrow);

		// Portrait adds a drag handle that slides the preview container up and down through
		// SlidingTopMargin.
		if (FORMAT_MODE == SEM.FormatModality.PORTRAIT) {

			arrow = (ImageView) findViewById(R.id.arrow_id);
			touch_slide = (LinearLayout) findViewById(R.id.touch_slider);
			slideTop = new SlidingTopMargin(container_preview);
			slideTop.setImage(arrow);
			touch_slide.setOnTouchListener(slideTop);
		} 
		mRotateButton = (ImageButton) findViewById(R.id.button_rotate);
		mRotateButton.setVisibility(View.VISIBLE);
		btnPreview = (ImageButton) findViewById(R.id.btnPreview);

		mSlider.setOnTouchListener(this);
		// Tells taps from longer presses by timing ACTION_DOWN to ACTION_UP against the system tap
		// timeout. The zoom preference handlers run first on every event.
		mImagePreview.setOnTouchListener(new OnTouchListener() {
			Handler handler = new Handler();
			int numberOfTaps = 0;
			long touchDownMs = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handlePitchImageZoomOnPreferences(false);
				handlePitchZoomImage();
                // Returning true on ACTION_DOWN keeps the following ACTION_UP coming to this
                // listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownMs = System.currentTimeMillis();
					return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
					// A press held longer than the tap timeout is not counted as a tap. The tap
					// count restarts, and the zoom now showing is stored through updateFrame.
					if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout()) {
						//it was not a tap

						numberOfTaps = 0;

						updateFrame(mCurrentPosition);

						return false;
					} else {
						//it was a tap (maybe the first, second or whatever tap of a series of taps)

						numberOfTaps++;

					}
					// numberOfTaps has no time limit between taps, so any two short presses in a
					// row, however far apart, count as a double tap and store the zoom. A single
					// short press stores nothing.
					if (numberOfTaps == 2) {
						//handle the double tap
						numberOfTaps = 0;


						updateFrame(mCurrentPosition);

						return false;
					}
					return false;
                }
                // Other actions such as ACTION_MOVE are not consumed here, so the preview view's
                // own touch handling still receives them.
                return false;
            }
		});

		mLeftArrow.setOnClickListener(this);
		mRightArrow.setOnClickListener(this);

		mRotateButton.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		mSlider.setVisibility(View.VISIBLE);

		// Created before the adapter, because the adapter is built with it.
		mSelected = new SparseArray<Integer>();

		if (FORMAT_MODE == SEM.FormatModality.PORTRAIT) {
			mFrameAdapter = new PortraitFrameAdapter(this, project.imageList, mSelected, true);
		} else {
			mFrameAdapter = new FrameAdapter(this, project.imageList, mSelected, true);

		}

		mGridView.setAdapter(mFrameAdapter);

		// selectItem runs before updateFrame. By the time the zoomed rect is read, the preview
		// already shows the tapped frame with its own stored crop.
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				handlePitchImageZoomOnPreferences(false);
				handlePitchZoomImage();
				if (FORMAT_MODE == SEM.FormatModality.PORTRAIT) {
					slideTop.expandOnTouch(mGridView, position);
				}

				selectItem(position, true);
				updateFrame(mCurrentPosition);

			}
		});
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnEditingGridViewListener(this);

		intentToPassInAnotherActivity = null;
		resultOfIntent = RA_NONE;

		mContext = this;
		Log.d("onCreate Editing end",""+System.currentTimeMillis());
		// first selection
		if (project.imageList.size() > 0) {
			if (project.imageList.size() > 1) {
				mLeftArrow.setVisibility(View.VISIBLE);
				mRightArrow.setVisibility(View.VISIBLE);
			}
			handlePitchImageZoomOnPreferences(false);
			handlePitchZoomImage();
			RelativeLayout lay = (RelativeLayout) findViewById(R.id.buttonFormat);
			lay.setVisibility(View.VISIBLE);

			if (FORMAT_MODE == SEM.FormatModality.PORTRAIT) {
				// In portrait, the grid expansion, frame counter and first selection run 300 ms
				// after being posted on the format button. In landscape they run at once.
				lay.postDelayed(new Runnable() {
					@Override
					public void run() {
						slideTop.expand(mGridView);

						String str = String.valueOf(project.imageList.size());
						SpannableString spannable = new SpannableString(str);
						spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						textViewCounterNew.setText(spannable);

						mCurrentPosition = 0;
						selectItem(0, true);
					}
				}, 300);

			} else {
				String str = String.valueOf(project.imageList.size());
				SpannableString spannable = new SpannableString(str);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textViewCounterNew.setText(spannable);
				mCurrentPosition = 0;
				selectItem(0, true);
			}
			// Frames that already carry filters are rebuilt here so their grid cells match. Only
			// the selected frame also takes the preview's rect, because updateFrame writes it only
			// when position equals mCurrentPosition.
			for(int i = 0; i < project.imageList.size(); i++){
				ImageInfo imageInfo = project.imageList.get(i);
				if(imageInfo.frameFilterList!=null && imageInfo.frameFilterList.size() > 0) {
					updateFrame(i);
				}
			}
		}

		handlePitchZoomImage();
	}

	@Override
	public void onResume() {
		super.onResume();

		mFrameAdapter.notifyDataSetChanged();

		if (project.imageList.size() > 0 && buttonNext.getVisibility() == View.GONE) {
			buttonNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A local project fetched from SEM shadows the field. Picking the format already in use does
	 * nothing. Picking the other one saves it, clears every frame's filters and cached thumbnail
	 * and filtered bitmaps, and restarts this activity so onCreate inflates the matching layout.
	 */
	public void onClickChooseFormat(View view) {



		BritelioProject project = SEM.getInstance().getProject();
		Intent intent = null;
		if (view.getId() == R.id.formatLandscape) {
			if (project.getFormatModality() != SEM.FormatModality.LANDSCAPE) {
				project.setFormatModality(SEM.FormatModality.LANDSCAPE);
				SEM.getInstance().saveProject(project);
				intent = new Intent(this, EditingActivity.class);
			}
		} else {
			if (project.getFormatModality() != SEM.FormatModality.PORTRAIT) {
				project.setFormatModality(SEM.FormatModality.PORTRAIT);
				SEM.getInstance().saveProject(project);
				intent = new Intent(this, EditingActivity.class);
			}
		}
		if (intent != null) {
			for (ImageInfo info : project.imageList) {
				if(info.frameFilterList!=null)info.frameFilterList.clear();
				info.thumbnailImage = null;
				info.filteredImage = null;
			}
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Stores the preview's zoom into a frame and rebuilds that frame off the UI thread. It returns
	 * false only for an empty list, and position must be a valid index. Touch on the preview is
	 * disabled here and enabled again on the UI thread after refreshFrame.
	 */
	private boolean updateFrame(final int position) {


		if (project.imageList.size() != 0) {

			mImagePreview.setTouchEnable(false);
			final ImageInfo imageInfo = project.imageList.get(position);
			FrameFilter filter = imageInfo.getFilter("zoom");

			if (filter == null) {
				// A missing zoom filter is added as a draft covering the whole image, from 0, 0 to
				// 1, 1, so every frame passed here ends up with one.
				filter = new FrameFilter(null, "zoom", FrameFilter.FRAME_FILTER_DRAFT, 0, 0, 1, 1);
				imageInfo.addFrameFilter(filter);
			}
			// Filter params 1 to 4 hold the zoomed rect's left, top, right and bottom. showFrame
			// reads them back through setCrop, and with no zoom filter it uses 0, 0, 1, 1. The
			// preview shows the current frame only, so only that frame takes its rect.
			final RectF rect = mImagePreview.getZoomedRect();
			if (rect != null && position == mCurrentPosition) {
				filter.setParam(1, rect.left);
				filter.setParam(2, rect.top);
				filter.setParam(3, rect.right);
				filter.setParam(4, rect.bottom);
			}

			// creatFrame runs inside Runner.run. The cell refresh and the re-enabling of touch are
			// posted with runOnUiThread, because views may only be changed on the UI thread.
			Runner.run(new Runnable() {
				@Override
				public void run() {
					FramesGenerator.creatFrame(EditingActivity.this, imageInfo);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							refreshFrame(position);
							mImagePreview.setTouchEnable(true);
							Log.d("updateUI", "UpdateFrame");
						}
					});
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Convenience method to find the view that corresponds to the given
	 * position: the visible child if it is on screen, otherwise a new view
	 * built by the adapter
	 */
	private View getViewByPosition(int position) {
		// Example: with the first visible item at 10 and six children shown, items 10 to 15 are on
		// screen. Position 12 returns child 2. Position 20 gets a new view from the adapter that
		// is not attached, so visibility changes made on it are not seen.
		final int FIRSTITEM = mGridView.getFirstVisiblePosition();
		final int LASTITEM = FIRSTITEM + mGridView.getChildCount() - 1;

		if (position < FIRSTITEM || position > LASTITEM)
			return mGridView.getAdapter().getView(position, null, mGridView);
		else
			return mGridView.getChildAt(position - FIRSTITEM);

	}

	/**
	 * Moves the selection in this order: it hides the border on the cell at the old
	 * mCurrentPosition, stores the new position, marks that cell, records it in mSelected, loads
	 * the frame into the preview and scrolls the grid to it. An empty list clears the preview and
	 * disables its touch. Any exception, such as one from an out-of-range position, is caught and
	 * only printed, so the selection can be left part way through.
	 */
	private void selectItem(int position, boolean smooth) {

		if (project.imageList.size() == 0) {
			this.mImagePreview.setImageBitmap(null);
			this.mImagePreview.setTouchEnable(false);
		} else {
			try {

				mSelected.clear();

				if (mCurrentPosition >= 0) {
					final View view = getViewByPosition(mCurrentPosition);
					View checked = view.findViewById(R.id.image_border);
					checked.setVisibility(View.INVISIBLE);
					mCurrentPosition = position;

					Log.d("EditingActivity", "position: " + mCurrentPosition);
					View currentView = getViewByPosition(mCurrentPosition);
					View checked_current = currentView.findViewById(R.id.image_check);
					View image_border = currentView.findViewById(R.id.image_border);
					Integer id = (Integer) checked_current.getTag();

					mSelected.put(position, id);
					image_border.setVisibility(View.VISIBLE);

					ImageInfo imageInfo = project.imageList.get(mCurrentPosition);

					showFrame(imageInfo);

					if (smooth) {
						mGridView.smoothScrollToPosition(position);
					} else {
						mGridView.setSelection(position);
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Only the first call after onCreate selects frame 0. Later calls do nothing.
	 */
	private void refreshGrid(boolean updateImages) {

		if (firstRefreshGrid) {
			selectItem(0, true);
			firstRefreshGrid = false;
		}
	}

	/**
	 * Marks one position for reload before notifying the adapter, so the adapter knows which cell
	 * to reload on the redraw.
	 */
	private void refreshFrame(int position) {
		mFrameAdapter.setReload(true);
		mFrameAdapter.setPositionToReload(position);
		mFrameAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads a frame into the preview in three steps: the bitmap, then the stored rotation from
	 * param 1 of the "rotate" filter, then the crop from params 1 to 4 of the "zoom" filter. Zoom
	 * and rotation are reset both before and after setImageBitmap, so the stored filters are
	 * applied to a fresh state.
	 */
	protected void showFrame(final ImageInfo imageInfo) {
		mImagePreview.setVisibility(View.VISIBLE);
		mImagePreview.resetZoom();
		mImagePreview.resetImageRotation();
		FrameFilter filterZoom = imageInfo.getFilter("zoom");
		FrameFilter filterRotation = imageInfo.getFilter("rotate");

		mImagePreview.setImageBitmap(imageInfo.fullImage);
		mImagePreview.resetZoom();
		mImagePreview.resetImageRotation();

		if (filterRotation != null) {
			mImagePreview.setImageRotation(filterRotation.getParam(1));
		}

		if (filterZoom != null) {
 
			mImagePreview.setCrop(filterZoom.getParam(1), filterZoom.getParam(2), filterZoom.getParam(3),
					filterZoom.getParam(4));
		} else {
			// Without a zoom filter the whole image is shown, using the same 0, 0, 1, 1 rect that
			// updateFrame uses for a new draft.
			mImagePreview.setCrop(0, 0, 1, 1);
		}

		if (this.mSlider.getVisibility() == View.INVISIBLE)
			showPreview();

	}


	/**
	 *
	 * Convenience method to move the selection to the previous frame. When
	 * already at the first frame, the selection wraps to the last one.
	 *
	 */
	public boolean previousFrame() {
		// Returns false when it wraps. Example: with five frames at index 0, the selection jumps
		// without smooth scrolling to index 4. At index 3 it scrolls smoothly to 2 and returns
		// true.
		if (mCurrentPosition <= 0) {
			selectItem(mGridView.getAdapter().getCount() - 1, false);
			return false;
		} else{

			try {
				selectItem(mCurrentPosition - 1, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 *
	 * Convenience method to move the selection to the next frame. When
	 * already at the last frame, the selection wraps to the first one.
	 */
	public boolean nextFrame() {
		// Example: with five frames at index 4, the selection jumps to 0 and returns false. At
		// index 1 it scrolls smoothly to 2 and returns true.
		if (mCurrentPosition >= mGridView.getAdapter().getCount() - 1) {
			selectItem(0, false);
			return false;
		} else {
			selectItem(mCurrentPosition + 1, true);
			return true;
		}
	}

	/**
	 * The copy shares the original's bitmaps and file names but gets its own FrameFilter objects,
	 * each built through the FrameFilter(filter) constructor, in a separate list. deleteFrame
	 * recycles bitmaps only when no remaining frame has the same sourceFileName, so deleting one
	 * copy leaves the shared bitmaps for the other.
	 */
	public void duplicateFrame(int position) {
		ImageInfo imageInfo = project.imageList.get(position);
		ImageInfo image_dublicate = new ImageInfo();
		image_dublicate.filteredImage = imageInfo.filteredImage;

		if (imageInfo.frameFilterList != null) {
			ArrayList<FrameFilter> duplicate_filterList = new ArrayList<FrameFilter>();
			for (FrameFilter filter : imageInfo.frameFilterList) {
				FrameFilter dublicate_filter = new FrameFilter(filter);
				duplicate_filterList.add(dublicate_filter);
			}
			image_dublicate.frameFilterList = duplicate_filterList;
		}

		image_dublicate.fromCamera = imageInfo.fromCamera;
		image_dublicate.fullImage = imageInfo.fullImage;
		image_dublicate.sourceFileName = imageInfo.sourceFileName;
		image_dublicate.filterFileName = imageInfo.filterFileName;
		image_dublicate.thumbnailImage = imageInfo.thumbnailImage;

		// Inserting at position puts the copy before the original and pushes the original to
		// position + 1, which is then selected. Example: duplicating index 2 of five frames gives
		// six frames, with the copy at 2 and the original selected at 3.
		project.imageList.add(position, image_dublicate);
		SEM.getInstance().saveProject(project);
		mFrameAdapter.notifyDataSetChanged();

		String str = String.valueOf(project.imageList.size());
		SpannableString spannable = new SpannableString(str);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textViewCounterNew.setText(spannable);

		refreshGrid(true);

		mCurrentPosition = position + 1;

		selectItem(mCurrentPosition, true);

	}


	@Override
	protected void goToRecording() {

		Intent myIntent;

		if (FORMAT_MODE == SEM.FormatModality.PORTRAIT) {
			myIntent = new Intent(EditingActivity.this, RecordingPortraitActivity.class);
		} else {
			myIntent = new Intent(EditingActivity.this, RecordingLandscapeActivity.class);
		}
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		myIntent.putExtra("previous_activity", "EditingActivity");
		startActivity(myIntent);
		finish();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * On click at the buttons go to right activity
	 */
	@Override
	public void onClick(View button) {

			// Each click first resets the zoom preference handling before its own action.
			handlePitchImageZoomOnPreferences(false);
			handlePitchZoomImage();
			
		switch (button.getId()) {
		case R.id.leftArrow:
			previousFrame();
			break;
		case R.id.rightArrow:
			nextFrame();
			break;
		case R.id.button_rotate:
			Analytics.sendEvent("Editing", "Rotate");
			try {
				// If the preview cannot rotate, the exception is printed and nothing is stored.
				mImagePreview.rotateImage(90);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Param 1 of the rotate filter holds the total rotation read back from the preview,
			// not the 90-degree step, so each press overwrites it. A new rotate filter is created
			// active, while the zoom filter in updateFrame starts as a draft.
			float rotation = mImagePreview.getImageRotation();
			ImageInfo imageInfo = project.imageList.get(mCurrentPosition);
			FrameFilter filter = imageInfo.getFilter("rotate");
			if (filter == null) {
				filter = new FrameFilter(null, "rotate", FrameFilter.FRAME_FILTER_ACTIVE, rotation, 0, 0, 0);
				imageInfo.addFrameFilter(filter);
			} else {
				filter.setParam(1, rotation);
			}

			SEM.getInstance().saveProject(project);

			mFrameAdapter.notifyDataSetChanged();
			updateFrame(mCurrentPosition);

			break;
		case R.id.btnPreview:
			if (FORMAT_MODE == SEM.FormatModality.PORTRAIT) {
				intentToPassInAnotherActivity = new Intent(EditingActivity.this, PreviewPortraitActivity.class);
			} else {
				intentToPassInAnotherActivity = new Intent(EditingActivity.this, PreviewLandscapeActivity.class);
			}
			// A negative position is sent as 0.
			intentToPassInAnotherActivity.putExtra("FRAME_ID", mCurrentPosition > 0 ? mCurrentPosition : 0);

			// The selection marks are hidden on the current cell before leaving. onActivityResult
			// marks the returned frame again through selectItem.
			final View view = getViewByPosition(mCurrentPosition);
			view.findViewById(R.id.image_check).setVisibility(View.GONE);
			view.findViewById(R.id.image_border).setVisibility(View.GONE);

			resultOfIntent = RA_PREVIEW;
			this.startActivityForResult(intentToPassInAnotherActivity, resultOfIntent);
			System.gc();
			break;
		case R.id.fab:

			// New frames are offered only while the project has fewer than 500. At 500 or more,
			// the size dialog is built instead.
			if  (project.imageList.size() < 500) {
				MomentsSourceDialog momentSourceDialog = new MomentsSourceDialog(this);
				momentSourceDialog.setPreviousActivity("Editing");
				momentSourceDialog.show(getFragmentManager(), "moments_source_dialog");
			} else {
				MaxLoadSizeDialog maxLoadSizeDialog = new MaxLoadSizeDialog(this);
			}
			break;
		case R.id.buttonNext:
			try {
				// With no audio chosen, the audio downloads screen opens first and is told which
				// recording screen to go to next and which screen to return to. With audio,
				// recording starts directly. Both paths finish this activity.
				if (project.getAudioPath() == null) {
					Intent next_intent = new Intent(EditingActivity.this, MainAudioDownloadsActivity.class);
					if (FORMAT_MODE == SEM.FormatModality.PORTRAIT) {
						next_intent.putExtra(EXTRA_RETURN_ACTIVITY_CLASS_NAME, RecordingPortraitActivity.class.getName());
					} else {
						next_intent.putExtra(EXTRA_RETURN_ACTIVITY_CLASS_NAME, RecordingLandscapeActivity.class.getName());
					}
					next_intent.putExtra("__return_back_activity__", EditingActivity.class.getName());
					startActivity(next_intent);
					this.finish();
				} else {
					goToRecording();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}

		// After any click, a stored BACK value also opens the camera screen.
		if(resultOfIntent==BACK)
        	startActivity(new Intent(EditingActivity.this, CameraActivityAlternative.class));

	}

	private void showPreview() {

		// The grid is placed below the slider before the slider is shown and animated, so the grid
		// sits under it.
		if (mSlider.getVisibility() != View.VISIBLE) {
			((RelativeLayout.LayoutParams) mGridView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.swipe_frame);
			mGridView.setLayoutParams(mGridView.getLayoutParams());
			mSlider.setVisibility(View.VISIBLE);
			mSlider.startAnimation(slideDown);
		}
	}

	/**
	 * Handling results coming from the activities started by this one
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the preview result changes the selection. On RESULT_OK, the frame index returned in
		// FRAME_ID is selected, falling back to the current one when the extra is absent. RA_NONE
		// only runs the first-call refresh.
		switch (requestCode) {
		case RA_NONE:
			refreshGrid(false);
			break;

		case RA_PREVIEW:

			if (resultCode == Activity.RESULT_OK) {
				refreshGrid(true);
				mCurrentPosition = data.getIntExtra("FRAME_ID", mCurrentPosition);
				selectItem(mCurrentPosition, true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;

	}

	// Handle onLongClick event.
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

		// The tag of image_check on the pressed cell becomes the index that onDropFrame moves. The
		// current selection's border is hidden first. Returning false leaves the long press
		// unconsumed.
		View.DragShadowBuilder myShadow = new MyDragShadowBuilder(v);
		draggedFrameId = (Integer) v.findViewById(R.id.image_check).getTag();
		final View image_border = getViewByPosition(mCurrentPosition);
		image_border.findViewById(R.id.image_border).setVisibility(View.INVISIBLE);
		// Starts the drag
		v.startDrag(null, // data to be dragged
				myShadow, // drag shadow builder
				null, // no need to use local data
				0 // flags (not currently used, set to 0)
				);

		return false;
	}

	// Drop item to new position
	@Override
	public void onDropFrame(int position, String string) {

		// draggedFrameId must still be a valid index, set by the last long press.
		ImageInfo imageInfo = project.imageList.get(draggedFrameId);

		project.imageList.remove((int) draggedFrameId);
		// Removing first shifts every later frame down by one, so a forward drop inserts at
		// position - 1. Example: in five frames, dragging index 1 onto position 4 removes it,
		// leaving four, then inserts it at index 3. A drop on its own place puts it back there.
		if (draggedFrameId >= position) {
			project.imageList.add(position, imageInfo);
		} else {
			project.imageList.add((position - 1), imageInfo);
		}

		SEM.getInstance().saveProject(project);
		mFrameAdapter.notifyDataSetChanged();

		// The selection lands on the moved frame, using the same position - 1 shift as the insert
		// above.
		if (draggedFrameId >= position) {
			mCurrentPosition = position;
		} else {
			mCurrentPosition = position - 1;
		}
		selectItem(mCurrentPosition, true);

	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Draws the pressed cell's image as the drag shadow, sized like the cell and centred under the
	 * finger. For example, a 200 by 150 cell gives a 200 by 150 shadow touched at 100, 75. image
	 * is static, so it holds the view from the most recent constructor call.
	 */
	private static class MyDragShadowBuilder extends View.DragShadowBuilder {

		// The drag shadow image, taken from the dragged frame view
		private static ImageView image;
		private static List<ImageView> ListImage;

		// Defines the constructor for myDragShadowBuilder
		public MyDragShadowBuilder(View v) {

			// Stores the View parameter passed to myDragShadowBuilder.
			super(v);
			image = (ImageView) v.findViewById(R.id.image);
		}

		public MyDragShadowBuilder(List<View> v) {
		}

		// Defines a callback that sends the drag shadow dimensions and touch
		// point back to the
		// system.
		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			// Defines local variables
			int width, height;

			// Sets the width of the shadow to the width of the original View
			width = getView().getWidth();

			// Sets the height of the shadow to the height of the original View
			height = getView().getHeight();

			// Sets the size parameter's width and height values. These get back
			// to the system
			// through the size parameter.
			size.set(width, height);

			// Sets the touch point to the center of the shadow.
			touch.set(width / 2, height / 2);

		}

		// Defines a callback that draws the drag shadow in a Canvas that the
		// system constructs
		// from the dimensions passed in onProvideShadowMetrics().
		@Override
		public void onDrawShadow(Canvas canvas) {
			// Draws the frame image in the Canvas passed in from the system.
			image.draw(canvas);


		}
	}

	@Override
	public void onSetTitle(String title) {

	}

	@Override
	public void onSetImages() {
	}

	/**
	 * Removes the frame, selects the one before it, updates the counter, then releases its files
	 * and bitmaps on a worker. Example: deleting index 3 selects 2, while deleting index 0 selects
	 * 0, which is now the former index 1. Returns false only for an empty list.
	 */
	private  boolean deleteFrame(int position) {
		// With no frames there is nothing to delete.
		if (project.imageList.isEmpty()) return false;

		final ImageInfo imageInfo = project.imageList.get(position);
		project.imageList.remove(position);

		if(position ==0) {
			mCurrentPosition = 0;
		} else {
			mCurrentPosition = position - 1;
		}
		String str = String.valueOf(project.imageList.size());
		SpannableString spannable = new SpannableString(str);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textViewCounterNew.setText(spannable);
		mFrameAdapter.notifyDataSetChanged();
		selectItem(mCurrentPosition, true);
		// The next button is hidden once no frames remain. onResume shows it again when frames
		// exist.
		if (project.imageList.size() == 0) {
			buttonNext.setVisibility(View.GONE);
		}

		Runner.run(new Runnable() {
			@Override
			public void run() {
				String currentFile = imageInfo.sourceFileName;
				// The deleted frame is already out of the list, so a match here means another
				// frame, such as a duplicate, still uses the same file and bitmaps.
				List<ImageInfo> imageInfos = project.imageList;
				boolean usedInAnotherFrame = false;
				for (ImageInfo iInfo : imageInfos) {
					if (iInfo.sourceFileName.equals(currentFile))
						usedInAnotherFrame = true;

				}

				if (!usedInAnotherFrame) {
					String directory = SEM.getSEMFilesDir();
					// Only files under the directory from SEM.getSEMFilesDir are deleted, so
					// pictures picked from elsewhere stay on disk.
					if (currentFile.startsWith(directory))
						(new File(currentFile)).delete();

					if (imageInfo.filterFileName != null
							&& imageInfo.filterFileName.startsWith(directory))
						(new File(imageInfo.filterFileName)).delete();

					if (imageInfo.fullImage != null)
						imageInfo.fullImage.recycle();
					if (imageInfo.filteredImage != null)
						imageInfo.filteredImage.recycle();
					if (imageInfo.thumbnailImage != null)
						imageInfo.thumbnailImage.recycle();
				}
			}
		});
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// The zoom showing in the preview is stored for the current frame before any bar action.
		// The filter params are set before the worker starts, so a duplicate made right after
		// copies the saved crop.
		updateFrame(mCurrentPosition);
		switch (item.getItemId()) {
			case R.id.action_editing_delete:
				deleteFrame(mCurrentPosition);
				resultOfIntent = DELETE;
				// The arrows are hidden at one frame or fewer, since moving between frames would
				// then select the same frame or none.
				if (project.imageList.size() <= 1) {
					mLeftArrow.setVisibility(View.INVISIBLE);
					mRightArrow.setVisibility(View.INVISIBLE);
				} else {
					mLeftArrow.setVisibility(View.VISIBLE);
					mRightArrow.setVisibility(View.VISIBLE);
				}
				return true;
			case R.id.action_editing_duplicate:
				// Duplication is refused only when the project already has more than 500 frames.
				if (project.imageList.size() > 500) {
					MaxLoadSizeDialog maxLoadSizeDialog = new MaxLoadSizeDialog(this);
					return true;
				}
				duplicateFrame(mCurrentPosition);
				resultOfIntent = DUPLICATE;
				return true;
			case R.id.action_editing_sort:
				if (sortFrame.getVisibility() == View.VISIBLE) {
					sortFrame.setVisibility(View.GONE);
				} else {
					sortFrame.setVisibility(View.VISIBLE);
				}
				return true;
		}
		// Unhandled items return false, so the bar does not show them as selected.
		return false;
	}
}
