package com.britelio.view.io;

import android.graphics.Bitmap;

import java.io.File;

/** 
 * Utility class for I/O and binary manipulation tasks. 
 */
public class IOUtils {
	/** 
	 * Return the file basename extracting the extension. 
	 * 
	 * @param inputFile the input file
	 * @return the file basename
	 */
	public static String getFileBasename(File inputFile) {
		String basename = null;
		if (inputFile != null) {
			String filename = inputFile.getName();
			// lastIndexOf picks the final dot, so "a.b.jpg" gives "a.b"; a name without a dot is
			// returned whole, and a null file gives null.
			int pos = filename.lastIndexOf(".");
			if (pos == -1) basename = filename; else
				basename = filename.substring(0, pos);				
		}
		
		return basename;
	}
	
	/** 
	 * Return the file extension, or the whole file name when it has no dot. 
	 * 
	 * @param inputFile the input file
	 * @return the file extension
	 */
	public static String getFileExtension(File inputFile) {
		String basename = null;
		if (inputFile != null) {
			String filename = inputFile.getName();
			// The result keeps its leading dot, so "photo.jpg" gives ".jpg"; a null file gives
			// null.
			int pos = filename.lastIndexOf(".");
			if (pos == -1) basename = filename; else
				basename = filename.substring(pos, filename.length());
		}
		return basename;
	
	}
	
	/** 
	 * Save a bitmap to the filesystem in background. 
	 * 
	 * @param bmp the input bitmap 
	 * @param destinationFile the destination file
	 * @param compressionRatio the JPEG quality, or null for the default
	 */
	public static void saveBitmapToFile(Bitmap bmp, File destinationFile, Integer compressionRatio) {
		// Orientation -1 means no EXIF data is written; this returns before the file exists.
		ThreadedBitmapWriter tbw = new ThreadedBitmapWriter(bmp, destinationFile, compressionRatio, -1);
		tbw.start();
	}

	
}
