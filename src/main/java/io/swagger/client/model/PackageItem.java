/*
 * Describes one package as Gson maps it from JSON, with flat copies of its category's id, name and
 * color rather than a nested category object. Several fields are renamed on the Java side:
 * idCategory, nameCategory and colorCategory become categoryId, categoryName and categoryColor,
 * sizeInMb becomes size, and picturesNumber becomes pictureCount. Every field starts null and
 * stays null when its key is absent, so boxed numbers must be checked before unboxing.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class PackageItem {
    @SerializedName("id")
    private Integer id = null;
    @SerializedName("name")
    private String name = null;
    @SerializedName("description")
    private String description = null;
    @SerializedName("preview")
    private String preview = null;
    @SerializedName("idCategory")
    private Integer categoryId = null;
    @SerializedName("nameCategory")
    private String categoryName = null;
    @SerializedName("colorCategory")
    private String categoryColor = null;
    @SerializedName("aspectRatio")
    private String aspectRatio = null;
    /**
     * duration here and size below are BigDecimal, so fractional JSON numbers keep their exact
     * digits rather than being rounded to a double.
     */
    @SerializedName("duration")
    private BigDecimal duration = null;
    @SerializedName("hashtag")
    private String hashtag = null;
    /**
     * download is a boxed Integer; unboxing it when the download key is absent throws
     * NullPointerException.
     */
    @SerializedName("download")
    private Integer download = null;
    @SerializedName("sizeInMb")
    private BigDecimal size = null;
    /**
     * pictureThumbs holds one string per thumbnail. Nothing ties its length to pictureCount, which
     * is read from a separate key, so the two can disagree.
     */
    @SerializedName("pictureThumbs")
    private List<String> pictureThumbs = null;
    @SerializedName("picturesNumber")
    private Integer pictureCount = null;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryColor() {
        return categoryColor;
    }

    public void setCategoryColor(String categoryColor) {
        this.categoryColor = categoryColor;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public BigDecimal getDuration() {
        return duration;
    }

    public void setDuration(BigDecimal duration) {
        this.duration = duration;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public Integer getDownload() {
        return download;
    }

    public void setDownload(Integer download) {
        this.download = download;
    }

    public BigDecimal getSize() {
        return size;
    }

    public void setSize(BigDecimal size) {
        this.size = size;
    }

    public List<String> getPictureThumbs() {
        return pictureThumbs;
    }

    public void setPictureThumbs(List<String> pictureThumbs) {
        this.pictureThumbs = pictureThumbs;
    }

    public Integer getPictureCount() {
        return pictureCount;
    }

    public void setPictureCount(Integer pictureCount) {
        this.pictureCount = pictureCount;
    }
}
