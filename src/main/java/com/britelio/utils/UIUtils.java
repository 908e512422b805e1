/*
 * Builds dialog backgrounds from a screenshot of the activity's root view, tinted and then
 * blurred, and uses a static drawable when the capture fails or the activity is
 * SocialHomeActivity.
 */
package com.britelio.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.britelio.R;
import com.britelio.SocialHomeActivity;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.ColorFilterTransformation;

public final class UIUtils {

	public static Bitmap getScreenShot(Activity act) {
		View view = act.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		View screenView = view.getRootView();
		screenView.setDrawingCacheEnabled(true);
		Bitmap bitmap = null;
		try {
			// Copies the drawing cache so the bitmap survives disabling it below; any failure
			// leaves null.
			bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
		} catch (Exception e) {

		}

		screenView.setDrawingCacheEnabled(false);
		return bitmap;
	}
	
	 public static void createDialogBackground(Activity activity, ImageView background) {

		 Bitmap bmp = getScreenShot(activity);
		 if (bmp != null && !(activity instanceof SocialHomeActivity)) {
			 // The tint is applied before the blur (radius 8, downsampling 18), so a largely
			 // opaque white wash is softened together with the screenshot.
			 bmp = new ColorFilterTransformation(0xDDFFFFFF).transform(bmp);
			 bmp = new BlurTransformation(activity, 8, 18).transform(bmp);
			 background.setImageBitmap(bmp);
		 } else {
			 background.setImageResource(R.drawable.background_dialogs_fake_blur);
		 }
	 }
	
}
