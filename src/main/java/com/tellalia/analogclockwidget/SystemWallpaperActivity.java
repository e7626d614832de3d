/*
 * Only the callback through which setting a wallpaper reports its success.
 */
package com.tellalia.analogclockwidget;

public class SystemWallpaperActivity {
    public interface OnWallpaperSetListener {
        void onWallpaperSet(boolean success);
    }
}
