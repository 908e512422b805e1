/*
 * Turns one ImageInfo into bitmaps by applying its ordered filter list. creatFrame works from the
 * in-memory fullImage: it runs the colour filters, then rotates by the "rotate" parameter and
 * crops to the "zoom" rectangle, which is given as fractions of width and height, and it stores
 * the filtered image plus a small thumbnail. creatFrameForVideo decodes the source file instead
 * and applies the EXIF orientation and the frame's own rotation before the same filter, rotate and
 * crop steps. It then centre-crops to 16:9 or 9:16 to match the project's format, shrinks the
 * result to the video size when it has more pixels, and can overlay a sticker described in a JSON
 * file.
 */
package com.britelio.framemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.util.Size;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.camera.camerasource.BitmapUtils;
import com.britelio.camera.graphic.Sticker;
import com.britelio.camera.graphic.StickerFactory;
import com.britelio.database.data.FrameFilter;
import com.britelio.utils.MathSEM;
import com.britelio.view.ImageSurfaceCameraNewView;
import com.britelio.view.logic.EffectParameters;
import com.britelio.view.offscreen.OffscreenRendererRenderScript;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class FramesGenerator {

	/**
	 * Landscape thumbnail size in pixels; creatFrame swaps the two values for portrait projects.
	 */
	public static final int THUMB_WIDTH = 128;
    public static final int THUMB_HEIGHT = 72;
    

	/**
	 * Rotates about the origin; createBitmap sizes the output to the rotated bounds, so 90 degrees
	 * on a 400x300 bitmap gives 300x400.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle)
	{
	      Matrix matrix = new Matrix();
	      matrix.postRotate(angle);
	      Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	      return rotatedBitmap;
	}
	
	public static void creatFrame(Context context, ImageInfo imageInfo) {
		Bitmap bmpReduced = null;
		Bitmap bmp = imageInfo.fullImage;
		MathSEM.Crop actualCrop = new MathSEM.Crop();
		// Filters are looked up by name. With no "rotate" filter, getParam is called on null, the
		// exception is swallowed and the rotation stays 0.
		FrameFilter rotate = imageInfo.getFilter("rotate");
		FrameFilter zoom = imageInfo.getFilter("zoom");

		float actualRotation = 0;


		try {
			actualRotation = rotate.getParam(1);
		}catch (Exception e){}

		// The crop is a rectangle in fractions, from (x1, y1) to (x2, y2); the default 0..1 keeps
		// the whole image.
		actualCrop.x1 = 0;
		actualCrop.y1 = 0;
		actualCrop.x2 = 1;
		actualCrop.y2 = 1;

		if (zoom != null) {
			try {
				actualCrop.x1 = zoom.getParam(1);
				actualCrop.y1 = zoom.getParam(2);
				actualCrop.x2 = zoom.getParam(3);
				actualCrop.y2 = zoom.getParam(4);
			}catch (Exception e){}
		}

		//Apply all the filter to create a Frame
		try {

			// Colour filters run on the full-size image. If they throw, a logo drawable is loaded
			// in their place; Picasso's get() loads synchronously and blocks the calling thread.
			bmpReduced = ApplyFilterWithRenderScript(context, bmp, bmp.getWidth(), bmp.getHeight(), imageInfo.getFrameFilterList());


		}catch (Exception e) {
			try {
				bmpReduced = Picasso.with(context).load(R.drawable.britelio_logo_dark).get();

			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}

		int actWidth;
		int actHeight;

		// A rotation of 90 or 270 swaps width and height, so the crop fractions apply to the
		// rotated size. The size is taken from the unfiltered source.
		if (actualRotation % 180 == 0) {
			actWidth = bmp.getWidth();
			actHeight = bmp.getHeight();
		} else {
			actWidth = bmp.getHeight();
			actHeight = bmp.getWidth();
		}

		// Worked example: a 1000x600 source, no rotation and zoom (0.1, 0.2, 0.6, 0.7) give offset
		// (100, 120) and a 500x300 crop.
		int cropWidth = (int) (actualCrop.x1 * actWidth);
		int cropHeight = (int) (actualCrop.y1 * actHeight);
		int cropEndWidth = (int) ((actualCrop.x2 - actualCrop.x1) * actWidth);
		int cropEndHeight = (int) ((actualCrop.y2 - actualCrop.y1) * actHeight);

		try {
			// Rotate first, then crop. A crop outside the rotated bitmap throws, and the logo
			// drawable replaces the frame.
			bmp = Bitmap.createBitmap(RotateBitmap(bmpReduced, actualRotation), cropWidth, cropHeight, cropEndWidth, cropEndHeight);


		} catch (Exception e) {
			try {
				bmp = Picasso.with(context).load(R.drawable.britelio_logo_dark).get();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();

		}

		// bmp is null only when the logo fallback itself failed, and then neither image is stored.
		if(bmp != null){
			imageInfo.filteredImage = bmp;
			
			int thumbWidth;
			int thumbHeight;
			
			BritelioProject actualProject = SEM.getInstance().getProject();
	        // Portrait projects get a 72x128 thumbnail, and others 128x72, no matter what the
	        // frame's own shape is.
	        if (actualProject.formatModality == SEM.FormatModality.PORTRAIT) {
	        	thumbWidth = THUMB_HEIGHT;
	        	thumbHeight = THUMB_WIDTH;
	        } else {
	        	thumbWidth = THUMB_WIDTH;
	        	thumbHeight = THUMB_HEIGHT;
	        }
			 try {
				 // create thumbnail
				 bmpReduced = Bitmap.createScaledBitmap(bmp,	thumbWidth, thumbHeight, true);

			 }catch (Exception e) {
				 try {
					 bmpReduced = Picasso.with(context).load(R.drawable.britelio_logo_dark).get();

				 } catch (IOException e1) {
					 e1.printStackTrace();
				 }

			 }
			imageInfo.thumbnailImage = bmpReduced;
		}
	}
	
	

	public static Bitmap creatFrameForVideo(Context context, ImageInfo imageInfo, Size resolutionVideo) {
		Bitmap bmpReduced = null;
		int orientation = 0;
		try {
			// Maps the EXIF orientation to degrees. An absent tag returns the given default, which
			// falls into the default case, and that case and any unrecognised value give 0; a read
			// failure also leaves 0.
			ExifInterface exif = new ExifInterface(imageInfo.sourceFileName);
			orientation =  exif.getAttributeInt (ExifInterface.TAG_ORIENTATION, 1000);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;

				default:
					orientation = 0;

			}

		}catch (Exception e){
			e.printStackTrace();
		}

		// Decodes the source at full resolution; the EXIF rotation is applied first and the
		// frame's own rotation second.
		Bitmap bmp = BitmapFactory.decodeFile(imageInfo.sourceFileName);

		if (orientation != 0) {
			Bitmap rotatedBitmap = ImageSurfaceCameraNewView.rotate(bmp, orientation);
			// Each intermediate bitmap is recycled once its rotated copy exists, to free its pixel
			// memory.
			bmp.recycle();
			bmp = rotatedBitmap;
		}

		if (imageInfo.rotation != 0) {
			Bitmap rotatedBitmap = ImageSurfaceCameraNewView.rotate(bmp, imageInfo.rotation);
			bmp.recycle();
			bmp = rotatedBitmap;
		}

		MathSEM.Crop actualCrop = new MathSEM.Crop();
		FrameFilter rotate = imageInfo.getFilter("rotate");
		FrameFilter zoom = imageInfo.getFilter("zoom");
		float actualRotation = 0;

		try {
			actualRotation = rotate.getParam(1);
		}catch (Exception e){}

		actualCrop.x1 = 0;
		actualCrop.y1 = 0;
		actualCrop.x2 = 1;
		actualCrop.y2 = 1;

		if (zoom != null) {
			try {
				actualCrop.x1 = zoom.getParam(1);
				actualCrop.y1 = zoom.getParam(2);
				actualCrop.x2 = zoom.getParam(3);
				actualCrop.y2 = zoom.getParam(4);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		//Apply all the filter to create a Frame

		if(imageInfo.getFrameFilterList() != null){
			// Without a filter list, or if filtering throws, the decoded bitmap is used
			// unfiltered.
			try {
				bmpReduced = ApplyFilterWithRenderScript(context, bmp, bmp.getWidth(), bmp.getHeight(), imageInfo.getFrameFilterList());
			}catch (Exception e) {
				e.printStackTrace();
				bmpReduced =bmp;
			}
		}else{
			bmpReduced =bmp;
		}

		int actWidth;
		int actHeight;
		// As in creatFrame, the crop size is based on the bitmap before filtering, swapped for 90
		// or 270 degrees.
		if (actualRotation % 180 == 0) {
			actWidth = bmp.getWidth();
			actHeight = bmp.getHeight();
		} else {
			actWidth = bmp.getHeight();
			actHeight = bmp.getWidth();
		}

		int cropWidth = (int) (actualCrop.x1 * actWidth);
		int cropHeight = (int) (actualCrop.y1 * actHeight);
		int cropEndWidth = (int) ((actualCrop.x2 - actualCrop.x1) * actWidth);
		int cropEndHeight = (int) ((actualCrop.y2 - actualCrop.y1) * actHeight);

		try {
			// If the rotate or crop throws, bmpReduced keeps the filtered, uncropped bitmap.
			bmpReduced = Bitmap.createBitmap(RotateBitmap(bmpReduced, actualRotation), cropWidth, cropHeight, cropEndWidth, cropEndHeight);

		} catch (Exception e) {
			e.printStackTrace();

		}

		int width = bmpReduced.getWidth();
		int height = bmpReduced.getHeight();

		// The ratio is compared exactly, so only an exact match skips the centre crop.
		double aspectratio = (double)width / (double)height;
		Log.d("FrameGen", String.format("aspect ratio: %f, size: %d, %d", aspectratio, width, height));
		// Landscape: a wider image loses equal strips left and right; 2000x900 (ratio 2.22)
		// becomes 1600x900 at x offset 200. A taller image loses top and bottom; 1200x900 becomes
		// 1200x675 at y offset 112.
		if (SEM.getInstance().getProject().getFormatModality() == SEM.FormatModality.LANDSCAPE) {
			if (aspectratio != 16.0 / 9.0) {
				if (aspectratio > (16.0 / 9.0)) {
					int newWidth = (int) (height * 16.0 / 9.0);
					Log.d("FrameGen", String.format("landscape large image size: %f, %f, %d, %d", (bmpReduced.getWidth() - newWidth) / 2.0, 0.0, newWidth, height));
					bmpReduced = Bitmap.createBitmap(bmpReduced, (int) ((bmpReduced.getWidth() - newWidth) / 2.0),
							0, newWidth, height);
					Log.d("FrameGen", String.format("cropped image size: %d, %d", bmpReduced.getWidth(), bmpReduced.getHeight()));
				} else {
					int newHeight = (int) (width * 9.0 / 16.0);
					Log.d("FrameGen", String.format("non landscape large image size: %f, %f, %d, %d", 0.0f, (bmpReduced.getHeight() - newHeight) / 2.0, width, newHeight));
					bmpReduced = Bitmap.createBitmap(bmpReduced, 0, (int) ((bmpReduced.getHeight() - newHeight) / 2.0),
							width, newHeight);
					Log.d("FrameGen", String.format("cropped image size: %d, %d", bmpReduced.getWidth(), bmpReduced.getHeight()));
				}
			}
		} else {
			// Portrait: a narrower image loses top and bottom; 900x2000 becomes 900x1600 at y
			// offset 200. A wider image loses the sides; 900x1200 becomes 675x1200 at x offset
			// 112.
			if (aspectratio != 9.0 / 16.0) {
				if (aspectratio < (9.0 / 16.0)) {
					int newHeight = (int) (width * 16.0 / 9.0);
					Log.d("FrameGen", String.format("portrait large image size: %f, %f, %d, %d", 0.0, (bmpReduced.getHeight() - newHeight) / 2.0, width, newHeight));
					bmpReduced = Bitmap.createBitmap(bmpReduced, 0, (int) ((bmpReduced.getHeight() - newHeight) / 2.0),
							width, newHeight);
					Log.d("FrameGen", String.format("cropped image size: %d, %d", bmpReduced.getWidth(), bmpReduced.getHeight()));
				} else {
					int newWidth = (int) (height * 9.0 / 16.0);
					Log.d("FrameGen", String.format("non portrait image size: %f, %f, %d, %d", (bmpReduced.getWidth() - newWidth) / 2.0, 0.0, newWidth, height));
					bmpReduced = Bitmap.createBitmap(bmpReduced, (int) ((bmpReduced.getWidth() - newWidth) / 2.0),
							0, newWidth, height);
					Log.d("FrameGen", String.format("cropped image size: %d, %d", bmpReduced.getWidth(), bmpReduced.getHeight()));
				}
			}
		}

		// Compares total pixel counts, not each side, and scales to exactly the video width and
		// height; smaller images keep their size.
		if (bmpReduced.getHeight() * bmpReduced.getWidth() > resolutionVideo.getWidth() * resolutionVideo.getHeight()) {
			Log.d("FrameGen", String.format("larger size: %d, %d, %d, %d", bmpReduced.getWidth(), bmpReduced.getHeight(),
					resolutionVideo.getWidth(), resolutionVideo.getHeight()));
			try {

				// scale down to the video resolution
				bmpReduced = Bitmap.createScaledBitmap(bmpReduced, resolutionVideo.getWidth(), resolutionVideo.getHeight(), true);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The JSON file is read as a StickerModel. Its filterPosition picks a sticker from
		// StickerFactory's list; an animated sticker uses frameIndex as the resource index, and
		// others use 0. The sticker bitmap is decoded at a sampled size near the frame's size.
		if(imageInfo.filterFileName != null) {
			try {

				Gson gson = new Gson();
				Type listType = new TypeToken<Sticker.StickerModel>() {
				}.getType();
				JsonReader reader = new JsonReader(new FileReader(imageInfo.filterFileName));
				Sticker.StickerModel sm = (Sticker.StickerModel) gson.fromJson(reader, listType);
				Log.d("FrameGenerator", "StickerModel: " + sm);
				Sticker s = StickerFactory.getStickerList().get(sm.filterPosition);
				int resId = 0;
				if (s.isAnimated()) resId = sm.frameIndex;
				Bitmap filterBitmap = BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), s.getResource(resId), bmpReduced.getWidth(), bmpReduced.getHeight());

				// Apply filters and crop to sticker
				if(imageInfo.getFrameFilterList() != null) {
					int cropWidthS = (int) (actualCrop.x1 * filterBitmap.getWidth());
					int cropHeightS = (int) (actualCrop.y1 * filterBitmap.getHeight());
					int cropEndWidthS = (int) ((actualCrop.x2 - actualCrop.x1) * filterBitmap.getWidth());
					int cropEndHeightS = (int) ((actualCrop.y2 - actualCrop.y1) * filterBitmap.getHeight());

					filterBitmap = ApplyFilterWithRenderScript(context, filterBitmap, filterBitmap.getWidth(), filterBitmap.getHeight(), imageInfo.getFrameFilterList());
					filterBitmap = Bitmap.createBitmap(filterBitmap, cropWidthS, cropHeightS, cropEndWidthS, cropEndHeightS);
				}

				bmpReduced = BitmapUtils.applyFilterToBitmap(context, bmpReduced, sm, filterBitmap);

			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
		}

		Log.d("FrameGen", String.format("final bitmap: %d, %d", bmpReduced.getWidth(), bmpReduced.getHeight()));
		return bmpReduced;
	}


    /**
     * Applies "blur", "exposure" and "shutter" in list order, each with its first parameter and
     * each working on the previous result. "zoom" and "rotate" are skipped here because the
     * callers apply that geometry themselves.
     */
    public static Bitmap ApplyFilterWithRenderScript(Context context, Bitmap inBmp, int imageWidth, int imageHeight, List<FrameFilter> listFilter) {
        Bitmap outBmp=null;
        
        if(inBmp != null) {
            EffectParameters effect = new EffectParameters();


            if (listFilter != null) for (FrameFilter effectFilter: listFilter) {
                if (!effectFilter.getName().equals("zoom")
                        && !effectFilter.getName().equals("rotate")) {

                    if (effectFilter.getName().equals("blur")) {
                        outBmp = OffscreenRendererRenderScript.blurBitmap(inBmp, effectFilter.getParam(1), context);
                    }
                    if (effectFilter.getName().equals("exposure")) {
                        outBmp = OffscreenRendererRenderScript.ExposureBitmap(inBmp, effectFilter.getParam(1), context);
                    }
                    if (effectFilter.getName().equals("shutter")) {
                        outBmp = OffscreenRendererRenderScript.ShutterBitmap(inBmp, effectFilter.getParam(1), context);
                    }

                    inBmp = outBmp;//if there are more than one filter I create a chain of filter
                }

            }


            // When no filter was applied, or the frame has no filter list, the input is returned
            // as is; a null input gives null.
            if(outBmp==null) outBmp=inBmp;


        }
        return outBmp;
    }
    
    public static Bitmap ApplyFilterWithRenderScript(Context context, String imageName, int imageWidth, int imageHeight, List<FrameFilter> listFilter) {
    	// Decodes the file at full size and delegates; if decoding gives null, the result is null.
    	Bitmap inBmp=BitmapFactory.decodeFile(imageName);
    	return ApplyFilterWithRenderScript(context, inBmp, imageWidth, imageHeight, listFilter);
    }
}
