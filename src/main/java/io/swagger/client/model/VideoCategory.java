/*
 * Holds one category as Gson maps it from the JSON keys id, name, color and icon, each into the
 * field of the same name. color and icon are kept as plain strings with no parsing, and absent
 * keys leave fields null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

public class VideoCategory {
    @SerializedName("id")
    private Integer id = null;
    @SerializedName("name")
    private String name = null;
    @SerializedName("color")
    private String color = null;
    @SerializedName("icon")
    private String icon = null;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
