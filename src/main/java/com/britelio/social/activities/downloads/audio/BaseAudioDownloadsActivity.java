/*
 * Holds the shared behaviour of the audio download screens: a three-button navigation bar, a
 * search field, and a search flow that subclasses complete by implementing performSearch(String).
 * Subclasses must call initNavigationbar before onStart, because onStart highlights the current
 * section through those buttons, and must call initSearchUI before any search runs. The
 * highlighted section is chosen from the activity's own runtime type. Navigation picks both the
 * target screen and a return screen from the global modality and the project's format.
 */
package com.britelio.social.activities.downloads.audio;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britelio.AudioGalleryActivity;
import com.britelio.CameraActivityAlternativeExtends;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.audio.AudioProvider;
import com.britelio.napster.NapsterAudioProvider;
import com.britelio.recording.RecordingActivity;
import com.britelio.recording.RecordingLandscapeActivity;
import com.britelio.recording.RecordingPortraitActivity;
import com.britelio.social.SocialUtils;
import com.britelio.social.activities.BaseActivity;

public abstract class BaseAudioDownloadsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Class name of the screen to return to, shared by every instance; it starts as the landscape
	 * recording screen.
	 */
	public static String returnActivityClassName = RecordingLandscapeActivity.class.getName();
	/**
	 * Each activity creates its own provider instance for subclasses to use.
	 */
	protected AudioProvider audioProvider = new NapsterAudioProvider();	
	
	protected EditText editTextSearch;	
	private Button buttonOnlineLibrary;
	private Button buttonMyMusic;
	private Button buttonRecord;
		
	
	/**
	 * Clearing the field and then searching sends an empty query on to performSearch(String), so
	 * the subclass decides what an empty search shows.
	 */
	public void onClickResetSearch(View view){
		editTextSearch.getText().clear();
		performSearch();
	}	
	
	protected void initNavigationbar(){
		buttonOnlineLibrary = (Button)findViewById(R.id.buttonOnlineLibrary);
		buttonMyMusic = (Button)findViewById(R.id.buttonMyMusic);
		buttonRecord = (Button)findViewById(R.id.buttonRecord);
		buttonOnlineLibrary.setOnClickListener(this);
		buttonMyMusic.setOnClickListener(this);
		buttonRecord.setOnClickListener(this);
	}
	
	/**
	 * All three buttons are reset to the normal background and style first, so that at most one
	 * stays highlighted; any other activity type leaves none highlighted.
	 */
	protected void updateCurrentSection(){
		buttonOnlineLibrary.setBackgroundResource(R.drawable.button_normal);
		buttonMyMusic.setBackgroundResource(R.drawable.button_normal);
		buttonRecord.setBackgroundResource(R.drawable.button_normal);
		buttonOnlineLibrary.setTypeface(buttonOnlineLibrary.getTypeface(), Typeface.NORMAL);
		buttonMyMusic.setTypeface(buttonMyMusic.getTypeface(), Typeface.NORMAL);
		buttonRecord.setTypeface(buttonRecord.getTypeface(), Typeface.NORMAL);
		
		if(this instanceof MainAudioDownloadsActivity || this instanceof CategoryAudioDownloadsActivity){
			buttonOnlineLibrary.setBackgroundResource(R.drawable.drawable_horizontal_navsource_item_selected);
			buttonOnlineLibrary.setTypeface(buttonOnlineLibrary.getTypeface(), Typeface.BOLD);
		}
		else if(this instanceof AudioGalleryActivity){
			buttonMyMusic.setBackgroundResource(R.drawable.drawable_horizontal_navsource_item_selected);
			buttonMyMusic.setTypeface(buttonOnlineLibrary.getTypeface(), Typeface.BOLD);
		}
		
	}
	
	protected void initSearchUI()
	{
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		editTextSearch.setTypeface(SEM.appFont);
		editTextSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {        
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
	            boolean consumed = false;
	            if(actionId == EditorInfo.IME_ACTION_SEARCH ) {
	            	performSearch();
	            	consumed = true;
	            }    
	            return consumed;
	        }});		
	}		

	/**
	 * Stops with a network error dialog when there is no connection; otherwise it hands off to the
	 * subclass.
	 */
	@Override
	protected void performSearch()
	{
		if(!SocialUtils.checkIfHasNework(this))
		{
			SocialUtils.createAlertDialogNetworkError(this).show();
			return;
		}
		// Unlike SearchKit, an empty query is still passed on here.
		String query = editTextSearch.getText().toString();
		performSearch(query);				
	}
	
	protected abstract void performSearch(String query);
	
	@Override
	protected void onStart() {
		super.onStart();		
		updateCurrentSection();
	}	
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.buttonOnlineLibrary: 
				// Tapping the section already shown does nothing. Otherwise the new screen gets a
				// return target: the camera screen in MusicToPlay modality, or else the recording
				// screen that matches the project's landscape or portrait format.
				if(!(this instanceof MainAudioDownloadsActivity)){
					 intent = new Intent(this, MainAudioDownloadsActivity.class);
					 if(SEM.getInstance().actualModality == SEM.Modality.MusicToPlay){
						 intent.putExtra("_return_activity_class_name_", CameraActivityAlternativeExtends.class.getName());
					 }
					 else if (SEM.getInstance().getProject().getFormatModality() == SEM.FormatModality.LANDSCAPE){
						 intent.putExtra("_return_activity_class_name_", RecordingLandscapeActivity.class.getName());
					 }
					 else {
						 intent.putExtra("_return_activity_class_name_", RecordingPortraitActivity.class.getName());
					 }
					 startActivity(intent);
					 // finish() replaces this screen instead of stacking another download screen
					 // on top of it.
					 finish();
				}
				break;
			case R.id.buttonMyMusic: 
				if(!(this instanceof AudioGalleryActivity)){
					 intent = new Intent(this, AudioGalleryActivity.class);		
					 if(SEM.getInstance().actualModality == SEM.Modality.MusicToPlay){
						 intent.putExtra("_return_activity_class_name_", CameraActivityAlternativeExtends.class.getName());
					 }
					 else{
						 // The gallery gets the generic RecordingActivity as its return target,
						 // not a format-specific one.
						 intent.putExtra("_return_activity_class_name_", RecordingActivity.class.getName());
					 }
					 startActivity(intent);
					 finish();
				}
				break;	
			// Record opens the format-matching recording screen in BritelioNormal modality and the
			// camera screen in any other modality, always with microphone audio; this screen is
			// not finished, so back returns to it.
			case R.id.buttonRecord:		 
				 if(SEM.getInstance().actualModality == SEM.Modality.BritelioNormal){
					 if(SEM.getInstance().getProject().getFormatModality() == SEM.FormatModality.LANDSCAPE){
						 intent = new Intent(this, RecordingLandscapeActivity.class);
					 }
					 else{
						 intent = new Intent(this, RecordingPortraitActivity.class);
					 }
				 }
				 else{
					 intent = new Intent(this, CameraActivityAlternativeExtends.class);
				 }
				 intent.putExtra("type_audio","microphone");
				 startActivity(intent);
				break;
				
			default:
				break;
		}

	}	
	
}
