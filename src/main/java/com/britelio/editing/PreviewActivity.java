/*
 * Shows one frame of the current project's image list at full size and lets the user step through
 * the frames, delete one, or go back. onCreate reads the starting index from the launching
 * intent's "FRAME_ID" extra, takes the project's imageList as mDeriveFrames, and shows that frame.
 * The arrows move the index with wrap-around, and both the trash button and onClickYes remove the
 * current entry through deleteFrame, clamp the index and redraw. The back button returns the index
 * of the frame on screen to the caller as the activity result.
 */
package com.britelio.editing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.dialog.callbacks.ConfirmDialogListener;
import com.britelio.framemanager.ImageInfo;

import java.sql.SQLException;
import java.util.List;

public abstract class PreviewActivity extends Activity implements View.OnClickListener, ConfirmDialogListener {

	private ImageView mImage;
	private ImageView mLeft;
	private ImageView mRight;
	private ImageView mTrash;
	private TextView mTitle;

	/**
	 * The project's imageList as read in onCreate; currentFrame is an index into it.
	 */
	private List<ImageInfo> mDeriveFrames;
	
	/**
	 * Index of the frame on screen; navigation and deletion keep it within 0..size-1.
	 */
	private int currentFrame;

	private boolean mDeleteAFrame;
	private ImageButton imageButtonBack;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		
		mImage = (ImageView) findViewById(R.id.preview_image);
		mLeft = (ImageView) findViewById(R.id.preview_leftArrow);
		mRight = (ImageView) findViewById(R.id.preview_rightArrow);
		mTrash = (ImageView) findViewById(R.id.preview_trash);
		imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		// Bundle.getInt gives 0 when the key is absent, so a missing extra starts at the first
		// frame.
		currentFrame = getIntent().getExtras().getInt("FRAME_ID");
		mDeriveFrames = SEM.getInstance().getProject().imageList;
		// The arrows and trash appear only when there is more than one frame; loadFrame hides them
		// again once the list is down to a single frame.
		if(mDeriveFrames.size() > 1){
			mLeft.setVisibility(View.VISIBLE);
			mRight.setVisibility(View.VISIBLE);
			mTrash.setVisibility(View.VISIBLE);
		}
			
			// loadFrame catches its own exceptions, so a start index outside the list leaves the
			// image view empty instead of closing the screen.
			try {
				loadFrame();
			} catch (Exception e) {
				e.printStackTrace();
			}
		mTitle=(TextView)findViewById(R.id.preview_title);
		mTitle.setTypeface(SEM.getInstance().getFont());
		
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);
		mTrash.setOnClickListener(this);
		imageButtonBack.setOnClickListener(this);
		
		mDeleteAFrame = false;

		PowerManager mgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on while previewing; this lock is released in the back-button branch,
		// or else when the screen ends.
		wl = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();


	}

	PowerManager.WakeLock wl;
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.imageButtonBack:
		{	
			// Sends the current index back with RESULT_OK so the caller can resume at the last
			// frame viewed. The lock is released here, before finish, so onDestroy's isHeld check
			// then skips a second release.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("FRAME_ID", currentFrame);
			resultIntent.putExtra("Activity_back", "Preview");
			setResult(Activity.RESULT_OK, resultIntent);
			wl.release();
			finish();
			break;
		}
			
		case R.id.preview_leftArrow:
			
			try {
				previousFrame();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			break;
		
		case R.id.preview_rightArrow:
				
				try {
					nextFrame();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		
			break;
			
		case R.id.preview_trash:
			// Deletion is refused while only one frame is left, so this path never empties the
			// list. Worked example: 3 frames with index 2 shown; after removal the size is 2, and
			// 2 > 1 moves the index to 1.
			if(mDeriveFrames.size() > 1) {
				deleteFrame(currentFrame);
				if (currentFrame > mDeriveFrames.size()-1) {
					currentFrame = mDeriveFrames.size()-1;
				}
				try {
					loadFrame();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			break;

		}
	}
	
	/**
	 * Uses the filtered bitmap when the frame has one, else the original full image. Errors such
	 * as an index outside the list are printed, and the previous bitmap stays on screen.
	 */
	private void loadFrame() throws SQLException {
		try {
			ImageInfo ii = mDeriveFrames.get(currentFrame);
			Bitmap bitmap = ii.filteredImage != null ? ii.filteredImage : ii.fullImage;
			mImage.setImageBitmap(bitmap);
			if(mDeriveFrames.size() == 1){
				mLeft.setVisibility(View.INVISIBLE);
				mRight.setVisibility(View.INVISIBLE);
				mTrash.setVisibility(View.INVISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();;
		}
	}
	
	private void nextFrame() throws SQLException {
		
		// Wraps forward: with 4 frames, index 3 goes to 0.
		if(currentFrame < mDeriveFrames.size()-1){
			currentFrame++;
		} else {
			currentFrame=0;
		}
		loadFrame();

	}
	
	private void previousFrame() throws SQLException {

		// Wraps backward: with 4 frames, index 0 goes to 3.
		if (currentFrame > 0) {
			currentFrame--;
		} else {
			currentFrame = mDeriveFrames.size() - 1;
		}

		try {
			loadFrame();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirmation callback: the idFrame argument is not read, and the frame on screen is deleted,
	 * the index clamped and the view reloaded, as in the trash branch.
	 */
	public void onClickYes(int button) throws SQLException{

		deleteFrame(currentFrame);
		if (currentFrame > mDeriveFrames.size()-1) {
			currentFrame = mDeriveFrames.size()-1;
		}
		this.loadFrame();

	}

	public void onClickNo(int button){

	}

	/**
	 * Removes the entry from the project's imageList and stores the project through saveProject;
	 * the result is true on every path that returns.
	 */
	private boolean deleteFrame(int position) {

		BritelioProject project = SEM.getInstance().getProject();
		project.imageList.remove(position);
		SEM.getInstance().saveProject(project);

		return true;
	}

	
}
