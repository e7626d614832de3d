/*
 * An ImageView that shows one wallpaper's full image, loading it the first time the page becomes
 * active.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.smartwidgets.model.WallpaperModel;
import com.tellalia.analogclockwidget.SWApplication;

/** One page of the pager; its wallpaper's image is loaded when it becomes active. */
public class WallpaperPage extends ImageView {
    private final WallpaperModel wallpaper;
    /**
     * Once set it stays set, so each page downloads at most once, even if it is activated again.
     */
    private boolean loaded;

    public WallpaperPage(Context context, WallpaperModel wallpaper) {
        super(context);
        this.wallpaper = wallpaper;
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setActive(boolean active) {
        if (active && !loaded) {
            loaded = true;
            SWApplication.loadImage(wallpaper.getFullURL(), this);
        }
    }
}
