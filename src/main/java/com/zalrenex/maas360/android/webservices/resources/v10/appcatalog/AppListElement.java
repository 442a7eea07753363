/*
 * Holds one app catalog entry as plain data: identity, download location, checksums, version,
 * install and removal flags, ratings and featured-display details. Values arrive through the
 * constructor that copies them one by one out of an AppCompleteDetailResponse, or, since the
 * fields have package access, from other code that writes them directly; the only setter is for
 * featuredImageUrl. String getters turn a null field into an empty string, so callers get ""
 * rather than null. Numeric getters return the stored number, which is 0 when never set. Apart
 * from toString, nothing here transforms or validates a value.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

import java.util.List;

public class AppListElement {

    /**
     * Each String field below is reported through its getter as "" when null, while toString
     * prints a null field as the word null.
     */
    String                   name;
    String                   type;
    String                   source;
    String                   url;
    String                   imageUrl;
    String                   packagePublishDate;
    String                   packageUpgradeDate;
    String                   sha1Checksum;
    String                   sha1ChecksumEnc;
    String                   encKey;
    String                   filename;
    String                   marketAppId;
    String                   category;
    String                   versionName;
    /**
     * Kept as a long while sdkVersion is an int; getVersionCode hands it back as received, and no
     * comparison of versions happens in this class.
     */
    long                     versionCode;
    int                      sdkVersion;
    /**
     * From fullscreen onward, the flags are ints rather than booleans, and their getters return
     * the raw number unmapped, so the caller decides which values count as set.
     */
    int                      fullscreen;
    int                      isRemovable;
    int                      showNotification;
    long                     installCount;

    /**
     * Price is kept as text, not a number, so getPrice returns it in whatever form the source
     * gave, or "" when null.
     */
    String                   price;
    int                      instantInstall;
    int                      installInKnox;
    String                   instantInstallTransport;

    int                      authOnUse;
    int                      blockWhenOOC;
    int                      removeOnMDMRemove;
    int                      removeOnSelWipe;
    int                      removeOnStopDist;
    int                      removeOnSignOut;
    int                      wrappedApp;
    int                      isWorkPlaceApp;
    int                      copiedFromChannel;
    int                      forceUpdate;
    long                     noOfRatings;

    /**
     * The constructor stores whatever list getScreenShotURLList returns, null included, and no
     * getter in this class exposes it.
     */
    List<String>             ScreenshotsURL;

    long                     id;
    long                     fileSize;
    float                    rating;

    String                   actionId;

    String                   packageUpdateTime;

    /**
     * Of the three featured fields, the copying constructor fills and the setter writes only
     * featuredImageUrl; featuredName and showFeatureNameOnImage keep their defaults unless other
     * package code assigns them.
     */
    String featuredImageUrl;
    String featuredName;
    int showFeatureNameOnImage;

    public int getShowFeatureNameOnImage() {
        return showFeatureNameOnImage;
    }

    public String getFeaturedName() {
        if(featuredName!=null) return featuredName;
        else return "";
    }

    public String getFeaturedImageUrl() {
        if(featuredImageUrl!=null) return featuredImageUrl;
        else return "";
    }

    public void setFeaturedImageUrl(String featuredImageUrl) {
        this.featuredImageUrl = featuredImageUrl;
    }

    /**
     * Leaves every field at its default: strings null and numbers 0. A bare instance therefore
     * returns "" from each String getter and 0 from each numeric getter.
     */
    public AppListElement() {

    }

    /**
     * Copies each value from the response into the matching field, so resp must not be null or the
     * first call throws NullPointerException. featuredName, showFeatureNameOnImage and forceUpdate
     * are not copied, so for objects built here getFeaturedName returns "" and the two int getters
     * return 0.
     */
    public AppListElement(AppCompleteDetailResponse resp) {
        id = resp.getId();
        name = resp.getName();
        type = resp.getType();
        source = resp.getSource();
        url = resp.getUrl();
        imageUrl = resp.getImageUrl();
        fileSize = resp.getFileSize();
        packagePublishDate = resp.getPackagePublishDate();
        packageUpgradeDate = resp.getPackageUpgradeDate();
        sha1Checksum = resp.getSha1Checksum();
        sha1ChecksumEnc = resp.getSha1ChecksumEnc();
        encKey = resp.getEncKey();
        filename = resp.getFilename();
        marketAppId = resp.getMarketAppId();
        category = resp.getCategory();
        actionId = resp.getActionId();
        rating = resp.getRating();
        // The response getter is named getNoOfRating, singular, while the field here is
        // noOfRatings.
        noOfRatings = resp.getNoOfRating();
        price = resp.getPrice();
        instantInstall = resp.getInstantInstall();
        installInKnox = resp.getInstallInKnox();
        instantInstallTransport = resp.getInstantInstallTransport();
        authOnUse = resp.getAuthOnUse();
        blockWhenOOC = resp.getBlockWhenOOC();
        removeOnMDMRemove = resp.getRemoveOnMDMRemove();
        removeOnSelWipe = resp.getRemoveOnSelWipe();
        removeOnStopDist = resp.getRemoveOnStopDist();
        removeOnSignOut = resp.getRemoveOnSignOut();
        wrappedApp = resp.getWrappedApp();
        isWorkPlaceApp = resp.getIsWorkPlaceApp();
        copiedFromChannel = resp.getCopiedFromChannel();
        versionName = resp.getVersionName();
        versionCode = resp.getVersionCode();
        sdkVersion = resp.getSdkVersion();
        fullscreen = resp.getFullscreen();
        isRemovable = resp.getIsRemovable();
        showNotification = resp.getShowNotification();
        packageUpdateTime = resp.getPackageUpdateTime();
        installCount = resp.getInstallCount();
        ScreenshotsURL = resp.getScreenShotURLList();
        // Read through a method named featuredImageUrl() rather than a get-prefixed getter.
        featuredImageUrl = resp.featuredImageUrl();
    }

    public int getAuthOnUse() {
        return authOnUse;
    }

    public int getBlockWhenOOC() {
        return blockWhenOOC;
    }

    /**
     * Same null guard as the other String getters: a null category, for example from the
     * no-argument constructor, comes back as "".
     */
    public String getCategory() {
        if (category != null) {
            return category;
        } else {
            return "";
        }
    }

    public String getEncKey() {
        if (encKey != null) {
            return encKey;
        } else {
            return "";
        }
    }

    public String getActionId() {
        if (actionId != null) {
            return actionId;
        } else {
            return "";
        }
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getFullscreen() {
        return fullscreen;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        if (imageUrl != null) {
            return imageUrl;
        } else {
            return "";
        }
    }

    public long getInstallCount() {
        return installCount;
    }

    public int getInstallInKnox() {
        return installInKnox;
    }

    public int getInstantInstall() {
        return instantInstall;
    }

    public String getInstantInstallTransport() {
        if (instantInstallTransport != null) {
            return instantInstallTransport;
        } else {
            return "";
        }
    }

    public int getIsRemovable() {
        return isRemovable;
    }

    /**
     * Despite the boolean-style name, this returns the stored int flag unchanged.
     */
    public int isWorkPlaceApp() {
        return isWorkPlaceApp;
    }

    public int getCopiedFromChannel() {
        return copiedFromChannel;
    }

    /**
     * 1 when an instant-install app must be installed again once its version code rises.
     */
    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getMarketAppId() {
        if (marketAppId != null) {
            return marketAppId;
        } else {
            return "";
        }
    }

    public String getName() {
        if (name != null) {
            return name;
        } else {
            return "";
        }
    }

    public long getNoOfRating() {
        return noOfRatings;
    }

    public String getPackagePublishDate() {
        if (packagePublishDate != null) {
            return packagePublishDate;
        } else {
            return "";
        }
    }

    public String getPackageUpdateTime() {
        if (packageUpdateTime != null) {
            return packageUpdateTime;
        } else {
            return "";
        }
    }

    public String getPackageUpgradeDate() {
        if (packageUpgradeDate != null) {
            return packageUpgradeDate;
        } else {
            return "";
        }
    }

    public String getPrice() {
        if (price != null) {
            return price;
        } else {
            return "";
        }
    }

    public float getRating() {
        return rating;
    }

    public int getRemoveOnMDMRemove() {
        return removeOnMDMRemove;
    }

    public int getRemoveOnSelWipe() {
        return removeOnSelWipe;
    }

    public int getRemoveOnSignOut() {
        return removeOnSignOut;
    }

    public int getRemoveOnStopDist() {
        return removeOnStopDist;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getSha1Checksum() {
        if (sha1Checksum != null) {
            return sha1Checksum;
        } else {
            return "";
        }
    }

    public String getSha1ChecksumEnc() {
        if (sha1ChecksumEnc != null) {
            return sha1ChecksumEnc;
        } else {
            return "";
        }
    }

    public int getShowNotification() {
        return showNotification;
    }

    public String getSource() {
        if (source != null) {
            return source;
        } else {
            return "";
        }
    }

    public String getType() {
        if (type != null) {
            return type;
        } else {
            return "";
        }
    }

    public String getUrl() {
        if (url != null) {
            return url;
        } else {
            return "";
        }
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        if (versionName != null) {
            return versionName;
        } else {
            return "";
        }
    }

    public int getWrappedApp() {
        return wrappedApp;
    }

    /**
     * Prints the raw fields, so null strings show as null rather than "". It includes encKey and
     * both checksums as stored, but leaves out ScreenshotsURL, forceUpdate and the three featured
     * fields.
     */
    @Override
    public String toString() {
        return "AppListElement{" + "authOnUse=" + authOnUse + ", id='" + id + '\'' + ", name='" + name + '\'' + ", type='"
                + type + '\'' + ", source='" + source + '\'' + ", url='" + url + '\'' + ", imageUrl='" + imageUrl + '\''
                + ", fileSize=" + fileSize + ", packagePublishDate='" + packagePublishDate + '\'' + ", packageUpgradeDate='"
                + packageUpgradeDate + '\'' + ", sha1Checksum='" + sha1Checksum + '\'' + ", sha1ChecksumEnc='" + sha1ChecksumEnc
                + '\'' + ", encKey='" + encKey + '\'' + ", filename='" + filename + '\'' + ", marketAppId='" + marketAppId
                + '\'' + ", category='" + category + '\'' + ", rating='" + rating + '\'' + ", noOfRating=" + noOfRatings
                + ", price=" + price + ", instantInstall=" + instantInstall + ", installInKnox=" + installInKnox
                + ", instantInstallTransport=" + instantInstallTransport + ", blockWhenOOC=" + blockWhenOOC + ", removeOnMDMRemove="
                + removeOnMDMRemove + ", removeOnSelWipe=" + removeOnSelWipe + ", removeOnStopDist=" + removeOnStopDist
                + ", removeOnSignOut=" + removeOnSignOut + ", wrappedApp=" + wrappedApp + ", isWorkPlaceApp=" + isWorkPlaceApp
                + ", copiedFromChannel=" + copiedFromChannel + ", versionName='" + versionName + '\'' + ", versionCode='"
                + versionCode + '\'' + ", sdkVersion='" + sdkVersion + '\'' + ", fullscreen=" + fullscreen + ", isRemovable="
                + isRemovable + ", showNotification=" + showNotification + ", packageUpdateTime='" + packageUpdateTime
                + ", installCount=" + installCount + '}';
    }
}
