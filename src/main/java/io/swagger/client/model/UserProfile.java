/*
 * Holds one user as Gson maps it from JSON, including the user's own videos as a nested list of
 * VideoItem. Two fields accept two JSON keys each, so the same class can read replies that name
 * them differently. When writing, Gson emits only the first key of each pair. Every field starts
 * null and stays null when its key is missing.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class UserProfile {
    @SerializedName("id")
    private Integer id = null;
    /**
     * Read from either username or name. If both appear in one object, the one that comes later
     * wins. Only username is written back out.
     */
    @SerializedName(value = "username", alternate = {"name"})
    private String userName = null;
    @SerializedName("image")
    private String userImage = null;
    @SerializedName("email")
    private String email = null;
    /**
     * following is a BigDecimal while the followers count from numberOfFollowers is an Integer, so
     * the two need different handling when compared or shown.
     */
    @SerializedName("following")
    private BigDecimal following = null;
    @SerializedName("numberOfFollowers")
    private Integer followers = null;
    @SerializedName("likes")
    private Integer likes = null;
    /**
     * Read from either views or numViews; only views is written back out.
     */
    @SerializedName(value = "views", alternate = {"numViews"})
    private Integer views = null;
    @SerializedName("isFollowed")
    private Boolean isFollowed = null;
    /**
     * Each element is a full VideoItem parsed from the nested videos array.
     */
    @SerializedName("videos")
    private List<VideoItem> videos = null;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public BigDecimal getFollowing() {
        return following;
    }

    public void setFollowing(BigDecimal following) {
        this.following = following;
    }

    public Integer getFollowers() {
        return followers;
    }

    public void setFollowers(Integer followers) {
        this.followers = followers;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public Boolean getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(Boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public List<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoItem> videos) {
        this.videos = videos;
    }
}
