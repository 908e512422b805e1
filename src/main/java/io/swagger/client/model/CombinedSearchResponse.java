/*
 * Groups the three lists one search reply carries, filled by Gson from the JSON keys user, video
 * and trendingTags. A list whose key is missing stays null rather than empty, so callers must
 * check for null before iterating.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CombinedSearchResponse {
    @SerializedName("user")
    private List<UserProfile> users = null;
    @SerializedName("video")
    private List<VideoItem> videos = null;
    @SerializedName("trendingTags")
    private List<TagItem> tags = null;

    public List<UserProfile> getUsers() {
        return users;
    }

    public void setUsers(List<UserProfile> users) {
        this.users = users;
    }

    public List<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoItem> videos) {
        this.videos = videos;
    }

    public List<TagItem> getTags() {
        return tags;
    }

    public void setTags(List<TagItem> tags) {
        this.tags = tags;
    }
}
