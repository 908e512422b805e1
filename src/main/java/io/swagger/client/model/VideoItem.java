/*
 * Holds one video as Gson maps it from JSON, with the uploader's id, name and image flattened into
 * it, plus counts for views, likes, shares and comments. Many fields differ from their JSON keys:
 * userId fills userid, filePath fills path, image fills thumbnail, numberOfViews fills views,
 * numberOfComments fills comments, hasLiked fills liked and shareLink fills shareableLink. All
 * fields start null and stay null when their keys are absent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class VideoItem {
    @SerializedName("id")
    private Integer id = null;
    /**
     * The field is userid in lower case while the key is userId, so the accessors are getUserid
     * and setUserid.
     */
    @SerializedName("userId")
    private Integer userid = null;
    @SerializedName("username")
    private String username = null;
    @SerializedName("userImage")
    private String userImage = null;
    @SerializedName("title")
    private String title = null;
    /**
     * category holds only a category id as an Integer, not a VideoCategory object.
     */
    @SerializedName("category")
    private Integer category = null;
    /**
     * Two locations are kept: path from filePath, and streamPath from its own key. Nothing here
     * chooses between them.
     */
    @SerializedName("filePath")
    private String path = null;
    @SerializedName("streamPath")
    private String streamPath = null;
    @SerializedName("image")
    private String thumbnail = null;
    @SerializedName("numberOfViews")
    private Integer views = null;
    @SerializedName("likes")
    private Integer likes = null;
    @SerializedName("shares")
    private Integer shares = null;
    /**
     * comments is a count read from numberOfComments, not a list of VideoComment.
     */
    @SerializedName("numberOfComments")
    private Integer comments = null;
    /**
     * liked is a Boolean that is null when hasLiked is absent, so unboxing it in a condition
     * throws NullPointerException.
     */
    @SerializedName("hasLiked")
    private Boolean liked = null;
    @SerializedName("shareLink")
    private String shareableLink = null;
    /**
     * timestamp is a BigDecimal, as in VideoComment, so fractional values keep their exact digits.
     */
    @SerializedName("timestamp")
    private BigDecimal timestamp = null;
    @SerializedName("originalName")
    private String originalName = null;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStreamPath() {
        return streamPath;
    }

    public void setStreamPath(String streamPath) {
        this.streamPath = streamPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getShares() {
        return shares;
    }

    public void setShares(Integer shares) {
        this.shares = shares;
    }

    public Integer getComments() {
        return comments;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public String getShareableLink() {
        return shareableLink;
    }

    public void setShareableLink(String shareableLink) {
        this.shareableLink = shareableLink;
    }

    public BigDecimal getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(BigDecimal timestamp) {
        this.timestamp = timestamp;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }
}
