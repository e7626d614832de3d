/*
 * The list root Gson reads; the list stays empty when "wallpapers" is absent.
 */
package com.smartwidgets.model;

import java.util.ArrayList;

public class WallpapersModel {
    private ArrayList<WallpaperModel> wallpapers = new ArrayList<>();

    public ArrayList<WallpaperModel> getWallpapers() {
        return wallpapers;
    }
}
