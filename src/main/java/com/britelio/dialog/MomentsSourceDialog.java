package com.britelio.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.britelio.R;
import com.britelio.camera.views.CameraBaseActivity;
import com.britelio.recording.RecordingActivity;
import com.britelio.utils.UIUtils;

/**
 * Dialog to choose  what to switch to moments_source_choice.xml
 * 
 */

public class MomentsSourceDialog extends DialogFragment implements View.OnClickListener{

	/**
	 * Only the one-argument constructor sets this. It is null after the no-argument constructor or
	 * a system re-creation, so onClick builds its Intent from the host activity.
	 */
	Context context;

	// Activity
	String previousActivity;

	/**
	 * Constructor
	 */
	public MomentsSourceDialog(Context context) {
		this.context =context;
	}

	public MomentsSourceDialog() {

	}


	// =================================================== //
	//						 EVENTS
	// =================================================== //

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The full-screen style is set before onCreateDialog creates the window.
		setStyle(STYLE_NORMAL, R.style.FullscreenDialogStyle);
	}


	public interface listenerActiveFrameGenerator {
		public void activeFrameGenerator();
	}
	listenerActiveFrameGenerator listener;

	public void setListener(listenerActiveFrameGenerator listener) {
		this.listener = listener;
	}

	public void setPreviousActivity(String previousActivity) {
		this.previousActivity = previousActivity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The only reason you might override this method when using onCreateView() is
		// to modify any dialog characteristics. For example, the dialog includes a
		// title by default, but your custom layout might not need it. So here you can
		// remove the dialog title, but you must call the superclass to get the Dialog.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent background, so the dialogBackground image filled by UIUtils is what
		// the user sees.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		return dialog;
	}



	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_moments_source_choice, container, false);
		UIUtils.createDialogBackground(getActivity(), (ImageView)view.findViewById(R.id.dialogBackground));
		view.findViewById(R.id.buttonCamera).setOnClickListener( this );
		view.findViewById(R.id.buttonBritelioZone).setOnClickListener( this );
		view.findViewById(R.id.buttonWebSearch).setOnClickListener( this );
		view.findViewById(R.id.buttonGallery).setOnClickListener( this );
		
		view.findViewById(R.id.imageButtonClose).setOnClickListener( this );

			return view;
	}


	@Override
	public void onClick(View v) {
		// Every source starts CameraBaseActivity; start_fragment_at selects its page. The close
		// button only closes.
		Intent intent = new Intent( getActivity(), CameraBaseActivity.class );
		
		switch (v.getId()) {
		case R.id.buttonCamera:
			intent.putExtra( "start_fragment_at", CameraBaseActivity.CAMERA_FRAGMENT_POS );
			// The return target is added only when the host's toString contains
			// RecordingActivity's class name.
			if (getActivity().toString().contains(RecordingActivity.class.getName()))
			intent.putExtra( "__return_activity__", RecordingActivity.class.getName() );
			break;
			
			
		case R.id.buttonBritelioZone:
			intent.putExtra( "start_fragment_at", CameraBaseActivity.KIT_FRAGMENT_POS );
			// Only the zone page also receives getFromSources set to true.
			intent.putExtra( "getFromSources", true );
			break;
			
		case R.id.buttonWebSearch:
			intent.putExtra( "start_fragment_at", CameraBaseActivity.WEB_FRAGMENT_POS );
			break;
			
		case R.id.buttonGallery:
			intent.putExtra( "start_fragment_at", CameraBaseActivity.GALLERY_FRAGMENT_POS );
			break;

		case R.id.imageButtonClose:
			dismiss();
			return;

		}
		// This value is null unless setPreviousActivity was called before the click.
		intent.putExtra( "previousActivity", previousActivity );
		startActivity(intent); 
		
		dismiss();
	}


}
