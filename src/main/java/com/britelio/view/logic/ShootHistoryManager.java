/*
 * Keeps an ordered list of ShootInfo records for captured frames. saveFrame starts a background
 * JPEG write for each bitmap and appends a record for the destination file at once. The list can
 * be read by index or as file URLs, cleared, written to a JSON file with Jackson, or replaced by
 * loading such a file. The two-argument constructor supplies the directory that saveFrame writes
 * into.
 */
package com.britelio.view.logic;

import android.content.Context;
import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.britelio.view.io.ThreadedBitmapWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShootHistoryManager {
	private String logTag = "stopEmotionGL.ShootHistoryManager";

	/** handle to an application context. */
	private Context applicationContext;

	/** output Directory for persisting frames. */
	private File outputDirectory;

	/** number of frames saved, printed when a frame is saved. */
	int counter = 0;

	/** history of shoots as an ordered array of ShootInfos. */
	ShootHistory shootHistory;

	/** EXIF orientation value set by setOrientation **/
	public int exifOrientationValue;

	/**
	 * internal class representing the serializable ordered list of shoots.
	 */
	private static class ShootHistory {
		/**
		 * The explicit annotation lets Jackson include this private field even though the mapper
		 * limits auto-detection to public members, so the JSON holds a single "history" array.
		 */
		@JsonProperty("history")
		private ArrayList<ShootInfo> history = new ArrayList<ShootInfo>();

		ShootHistory() { }

		public void reset() {
			this.history.clear();
		}

		public void add(ShootInfo shootInfo) {
			history.add(shootInfo);
		}
	}

	public void reset() {
		shootHistory.reset();
	}

	public int getShootHistoryLenght() {
		return (shootHistory.history.size());
	}

	/**
	 * The index must lie between 0 and getShootHistoryLenght()-1, since ArrayList.get throws
	 * otherwise.
	 */
	public ShootInfo getShootHistory(int index) {
		return (shootHistory.history.get(index));
	}

	/***************************************************************************
	 * The default Constructor.
	 * 
	 **************************************************************************/

	public ShootHistoryManager() {
		shootHistory = new ShootHistory();
	}

	public void setOrientation(int exifValue) {
		exifOrientationValue = exifValue;
	}

	public ShootHistoryManager(Context applicationContext, File outputDirectory) {
		this.applicationContext = applicationContext;
		this.outputDirectory = outputDirectory;
		shootHistory = new ShootHistory();
	}

	/**
	 * Builds the list in history order with one getUrl result per record, so entry i matches
	 * getShootHistory(i).
	 */
	public List<String> getListOfUrl() {
		List<String> listOfPath = new ArrayList<String>();
		for (int i = 0; i < this.getShootHistoryLenght(); i = i + 1) {
			listOfPath.add(this.getShootHistory(i).getUrl());
		}
		return listOfPath;
	}
	
	/***************************************************************************
	 * save the frame in background and append the new shoot into the loaded
	 * list.
	 * 
	 **************************************************************************/
	public void saveFrame(Bitmap bmp,
			EffectParameters effectParameters, boolean shootModeAuto, int orientationCamera) throws IOException {
		long timestamp = System.currentTimeMillis();
		// Names take the form Image-<current milliseconds>.jpg inside outputDirectory.
		String filename = ("Image-" + timestamp + ".jpg");
		final File destinationFile = new File(outputDirectory
				+ File.separator + filename);
		counter++;
		System.out.println("counter:" + counter + "@@@@@@@ destinationFile: "
				+ destinationFile);

		// A null ratio keeps the writer's default JPEG quality of 90, and orientationCamera
		// becomes the EXIF orientation tag unless it is -1, in which case no EXIF data is written.
		final ThreadedBitmapWriter tbw = new ThreadedBitmapWriter(bmp, destinationFile, null, orientationCamera);
		tbw.start();

		// This thread only waits for the writer to finish; saveFrame itself returns without
		// waiting.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					tbw.join();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// queue the update
		synchronized (this) {
			// The record is appended before the JPEG write has finished, so a file listed in the
			// history may still be incomplete if read right after saveFrame.
			shootHistory.add(new ShootInfo(destinationFile, bmp.getWidth(),
					bmp.getHeight(), effectParameters, shootModeAuto));
		}

	}

	/***************************************************************************
	 * 
	 * write the shoot history as JSON to the passed file system path.
	 * 
	 **************************************************************************/

	public void writeHistoryAsJSON(String pathFilename) throws IOException {

		ObjectMapper mapper = new ObjectMapper();

		// Auto-detection is limited to public fields, getters, setters and creators; reading uses
		// the same settings, so both directions see the same properties.
		mapper.setVisibilityChecker(mapper
				.getSerializationConfig()
				.getDefaultVisibilityChecker()
				.withFieldVisibility(JsonAutoDetect.Visibility.PUBLIC_ONLY)
				.withGetterVisibility(JsonAutoDetect.Visibility.PUBLIC_ONLY)
				.withSetterVisibility(JsonAutoDetect.Visibility.PUBLIC_ONLY)
				.withCreatorVisibility(JsonAutoDetect.Visibility.PUBLIC_ONLY));
		mapper.writeValue(new File(pathFilename), shootHistory);
	}

	/***************************************************************************
	 * 
	 * load the shoot history from the JSON file at the passed file system
	 * path.
	 * 
	 **************************************************************************/

	public void readHistoryAsJSON(String pathFilename) throws IOException,
			JSONException {
		ObjectMapper mapper = new ObjectMapper();

		mapper.setVisibilityChecker(mapper
				.getSerializationConfig()
				.getDefaultVisibilityChecker()
				.withFieldVisibility(JsonAutoDetect.Visibility.PUBLIC_ONLY)
				.withGetterVisibility(JsonAutoDetect.Visibility.PUBLIC_ONLY)
				.withSetterVisibility(JsonAutoDetect.Visibility.PUBLIC_ONLY)
				.withCreatorVisibility(JsonAutoDetect.Visibility.PUBLIC_ONLY));
		try {
			// On any failure the exception is printed and the current history stays in place; on
			// success the loaded object replaces it entirely.
			shootHistory = mapper.readValue(
					new FileInputStream(pathFilename),
					ShootHistory.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
