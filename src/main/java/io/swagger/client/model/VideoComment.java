/*
 * Holds one comment as Gson maps it from JSON, carrying the author's id, username and image beside
 * the text itself. All fields start null and stay null when their keys are absent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class VideoComment {
    @SerializedName("id")
    private Integer id = null;
    @SerializedName("userId")
    private Integer userId = null;
    @SerializedName("username")
    private String userName = null;
    @SerializedName("userImage")
    private String userImage = null;
    /**
     * The JSON key text fills the comment field, so getComment returns it.
     */
    @SerializedName("text")
    private String comment = null;
    /**
     * timestamp is a BigDecimal, so a number with a fractional part is held without the rounding a
     * double would add.
     */
    @SerializedName("timestamp")
    private BigDecimal timestamp = null;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(BigDecimal timestamp) {
        this.timestamp = timestamp;
    }
}
