/*
 * Holds one wallpaper's three image URLs, as Gson fills them from the server's list. Any URL
 * missing from the JSON stays null.
 */
package com.smartwidgets.model;

public class WallpaperModel {
    private String thumbURL;
    private String fullURL;
    private String maxURL;

    public String getThumbURL() {
        return thumbURL;
    }

    public String getFullURL() {
        return fullURL;
    }

    public String getMaxURL() {
        return maxURL;
    }
}
