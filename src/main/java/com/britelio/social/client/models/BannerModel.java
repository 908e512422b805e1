/*
 * Holds one banner as read from JSON by Gson, each field bound to the key named in its
 * @SerializedName. Fields missing from the JSON keep their Java defaults of null or 0.
 */
package com.britelio.social.client.models;

import com.google.gson.annotations.SerializedName;

public class BannerModel {

	@SerializedName("video")
	public String video;
	@SerializedName("title")
	public String title;
	@SerializedName("preview")
	public String preview;
	@SerializedName("packageId")
	public int packageId;
	@SerializedName("packageTitle")
	public String packageTitle;
	@SerializedName("idCategory")
	public int idCategory;
	@SerializedName("nameCategory")
	public String nameCategory;
	/**
	 * idBanner is a String here, while IncreaseBannerClickRequest sends idBanner as an int.
	 */
	@SerializedName("idBanner")
	public String idBanner;
	@SerializedName("description")
	public String description;
	@SerializedName("colorCategory")
	public String colorCategory;
	@SerializedName("color")
	public String color;
	@SerializedName("duration")
	public int duration;


	public BannerModel() {
	}


}
