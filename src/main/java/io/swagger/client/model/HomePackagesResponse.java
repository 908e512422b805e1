/*
 * Bundles the lists of one reply, which Gson fills from the JSON keys category, popularPackages
 * and lastPackages. The two package lists share the PackageItem type and differ only in the key
 * they come from. A key absent from the JSON leaves its list null, not empty.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomePackagesResponse {
    @SerializedName("category")
    private List<VideoCategory> categories = null;
    @SerializedName("popularPackages")
    private List<PackageItem> popularPackages = null;
    @SerializedName("lastPackages")
    private List<PackageItem> lastPackages = null;

    public List<VideoCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<VideoCategory> categories) {
        this.categories = categories;
    }

    public List<PackageItem> getPopularPackages() {
        return popularPackages;
    }

    public void setPopularPackages(List<PackageItem> popularPackages) {
        this.popularPackages = popularPackages;
    }

    public List<PackageItem> getLastPackages() {
        return lastPackages;
    }

    public void setLastPackages(List<PackageItem> lastPackages) {
        this.lastPackages = lastPackages;
    }
}
