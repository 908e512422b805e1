package com.britelio.view.io;

import android.graphics.Bitmap;

import it.sephiroth.android.library.exif2.ExifInterface;
import it.sephiroth.android.library.exif2.ExifTag;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Write the bitmap content to filesystem in a separate thread.
 */
public class ThreadedBitmapWriter extends Thread {

	/**  Source bitmap. */
	private final Bitmap sourceBitmap;

	/**  Destination file. */
	private final File destinationFile;

	/**  Override the default compression ratio. */
	private int bitmapCompressionRatio = 90;
	
	/** exif rotation information, -1 when no exif data is written */
	private int orientation;

	/**
	 * Instantiates a new threaded bitmap writer.
	 * 
	 * @param bmp
	 *            the bitmap to be written
	 * @param destinationFile
	 *            the destination file
	 * @param compressionRatio
	 *            the JPEG quality, or null for the default
	 * @param orientation
	 *            the exif orientation, or -1 for none
	 */
	public ThreadedBitmapWriter(Bitmap bmp, File destinationFile, Integer compressionRatio, int orientation) {
		this.sourceBitmap = bmp;
		this.destinationFile = destinationFile;
		// A null ratio keeps the default quality of 90; any other value goes to Bitmap.compress
		// unchanged, which expects 0 to 100.
		if (compressionRatio != null)
			this.bitmapCompressionRatio = compressionRatio;
		
		this.orientation = orientation;
	}

	@Override
	public void run() {
		BufferedOutputStream stream = null;
		try {
			stream = new BufferedOutputStream(new FileOutputStream(destinationFile));
			sourceBitmap.compress(Bitmap.CompressFormat.JPEG, bitmapCompressionRatio, stream);
			
			if (orientation != -1) {
				// the whole JPEG must be on disk before the exif data is written into the file
				stream.flush();
				ExifInterface exif = new ExifInterface();
				exif.setTags(exif.getAllTags());
				ExifTag tag = exif.buildTag(ExifInterface.TAG_ORIENTATION, orientation);
				exif.setTag(tag);
				exif.setTag(exif.buildTag(ExifInterface.TAG_LIGHT_SOURCE, 0));
				exif.setTag(exif.buildTag(ExifInterface.TAG_X_RESOLUTION, 0, 72));
				exif.setTag(exif.buildTag(ExifInterface.TAG_Y_RESOLUTION, 0, 72));
				exif.setTag(exif.buildTag(ExifInterface.TAG_RESOLUTION_UNIT, 2));
				exif.setTag(exif.buildTag(ExifInterface.TAG_Y_CB_CR_POSITIONING, 1));
				// writeExif works on the file by path, not through stream, so it depends on the
				// flush above.
				exif.writeExif(destinationFile.getAbsolutePath());
			}
			
		} catch (FileNotFoundException fnfe) {
			// Failures are only printed; the thread ends and the caller is never told, so the file
			// may be missing or partial.
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// stream stays null when the file cannot be opened, so only an opened stream is
			// closed.
			if (stream != null)
				try {
					stream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
		}
	}

}
