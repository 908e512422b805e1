/*
 * Holds one audio entry as Gson maps it from JSON. Each field carries the JSON key it is read from
 * and written to. A key missing from the input leaves its field null. The sizeInMb key fills the
 * size field, so getSize and setSize read and write that value.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class AudioItem {
    @SerializedName("id")
    private Integer id = null;
    @SerializedName("name")
    private String name = null;
    @SerializedName("preview")
    private String preview = null;
    /**
     * duration and size are BigDecimal, so a fractional JSON number is held exactly instead of
     * being rounded to a double.
     */
    @SerializedName("duration")
    private BigDecimal duration = null;
    @SerializedName("sizeInMb")
    private BigDecimal size = null;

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

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public BigDecimal getDuration() {
        return duration;
    }

    public void setDuration(BigDecimal duration) {
        this.duration = duration;
    }

    public BigDecimal getSize() {
        return size;
    }

    public void setSize(BigDecimal size) {
        this.size = size;
    }
}
