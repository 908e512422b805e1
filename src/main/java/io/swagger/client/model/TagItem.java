/*
 * Holds one tag as Gson maps it from JSON. The id, name and color keys fill fields of the same
 * names, but the msg key fills the text field, so getText returns what the JSON sends as msg.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

public class TagItem {
    @SerializedName("id")
    private Integer id = null;
    @SerializedName("name")
    private String name = null;
    @SerializedName("color")
    private String color = null;
    @SerializedName("msg")
    private String text = null;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
