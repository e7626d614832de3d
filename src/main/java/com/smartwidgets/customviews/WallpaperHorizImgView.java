/*
 * Builds a horizontal row of square thumbnails and marks one as chosen. setImagesAndCallback
 * replaces the row and makes each thumbnail's click report its index to the callback.
 * setSelectedItemAt then highlights that index and scrolls to it. Both work on the same strip, so
 * the selection has to be set again after the images are replaced.
 */
package com.smartwidgets.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smartwidgets.model.WallpaperModel;
import com.tellalia.analogclockwidget.R;
import com.tellalia.analogclockwidget.SWApplication;

import java.util.ArrayList;

import unnamed.ThumbnailCallback;

/** A scrolling strip with a thumbnail for each wallpaper; the selected one is highlighted. */
public class WallpaperHorizImgView extends HorizontalScrollView {
    /**
     * The scroller's only child. Indices in it match positions in the wallpaper list.
     */
    private final LinearLayout strip;

    public WallpaperHorizImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public void setImagesAndCallback(ArrayList<WallpaperModel> wallpapers, final ThumbnailCallback callback) {
        strip.removeAllViews();
        // Side of a thumbnail: 64 dp in pixels. At density 2 that is 128, so the padding below is
        // 8.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < wallpapers.size(); i++) {
            // A final copy of the loop index, so each click listener reports its own position.
            final int position = i;
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setPadding(size / 16, size / 16, size / 16, size / 16);
            // The image is cropped inside the padding, so the padding ring shows the background,
            // which setSelectedItemAt colours as the highlight border.
            thumbnail.setCropToPadding(true);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onThumbnailSelected(position);
                }
            });
            strip.addView(thumbnail, size, size);
            // Loads in the background; the thumbnail stays blank until the file arrives, or for
            // good if the download fails.
            SWApplication.loadImage(wallpapers.get(i).getThumbURL(), thumbnail);
        }
    }

    public void setSelectedItemAt(int position) {
        int highlight = getResources().getColor(R.color.thumbnail_selected);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View thumbnail = strip.getChildAt(i);
            thumbnail.setSelected(i == position);
            thumbnail.setBackgroundColor(i == position ? highlight : Color.TRANSPARENT);
            // Scrolls so the chosen thumbnail's left edge meets the strip's start; a position out
            // of range selects nothing.
            if (i == position) smoothScrollTo(thumbnail.getLeft(), 0);
        }
    }
}
