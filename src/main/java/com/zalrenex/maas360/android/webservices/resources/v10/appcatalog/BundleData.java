package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * One bundle of the catalog sync reply: its id, texts, images and the ids of the apps it holds.
 * String getters turn null into "", and a missing app list reads as empty.
 */
public class BundleData {

    long id;
    String name;
    String description;
    String iconURL;
    String featuredImageUrl;
    String featuredName;
    int showFeatureNameOnImage;
    List<String> apps;

    public long getId() {
        return id;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public String getIconURL() {
        return iconURL != null ? iconURL : "";
    }

    public String getFeaturedImageUrl() {
        return featuredImageUrl != null ? featuredImageUrl : "";
    }

    public String getFeaturedName() {
        return featuredName != null ? featuredName : "";
    }

    public int getShowFeatureNameOnImage() {
        return showFeatureNameOnImage;
    }

    public List<String> getApps() {
        if (apps == null) {
            apps = new ArrayList<String>();
        }
        return apps;
    }
}
