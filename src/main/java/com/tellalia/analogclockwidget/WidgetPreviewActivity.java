/*
 * Base activity for screens that show the clock preview over a background. It inflates the layout
 * given by the subclass. On every resume it reloads the widget settings into the WidgetPreview in
 * that layout. It offers shared helpers for the back and retry views, storage permission and
 * setting the system wallpaper, and it leaves hooks such as reloadContent and
 * onStoragePermissionGranted for subclasses to fill.
 */
package com.tellalia.analogclockwidget;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.smartwidgets.model.ConfigModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import unnamed.ActivityTracker;

/** Base of the screens that show the widget over a background. */
public abstract class WidgetPreviewActivity extends Activity {
    public ActivityTracker actionTracker = ActivityTracker.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain widget_preview, because onConfigLoaded looks it up on every
        // resume.
        setContentView(getLayoutResId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the settings on every resume, so a colour changed while this screen was hidden
        // shows when it returns.
        onConfigLoaded(ConfigModel.load(this));
    }

    /**
     * Looks up views, so it only works after onCreate has set the layout; subclasses call it
     * themselves.
     */
    public void initBaseViews() {
        findViewById(R.id.ll_back).setVisibility(hasBackButton() ? View.VISIBLE : View.GONE);
        findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the error first; a subclass's reloadContent shows it again through
                // showLoadError if loading fails once more.
                findViewById(R.id.load_error).setVisibility(View.GONE);
                reloadContent();
            }
        });
    }

    public void showLoadError() {
        findViewById(R.id.load_error).setVisibility(View.VISIBLE);
    }

    public void requestStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // From SDK 29 on, the write permission is not asked for and the callback runs at once.
        if (Build.VERSION.SDK_INT >= 29 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            onStoragePermissionGranted();
        } else {
            requestPermissions(new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // The request code is not checked. A refusal, or an empty result after a cancelled dialog,
        // calls nothing.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            onStoragePermissionGranted();
        }
    }

    /**
     * Streams the file into WallpaperManager on a new thread.
     */
    public void applyWallpaperFile(final File file, final SystemWallpaperActivity.OnWallpaperSetListener listener) {
        new Thread(() -> {
            boolean ok;
            try (InputStream in = new FileInputStream(file)) {
                WallpaperManager.getInstance(this).setStream(in);
                ok = true;
            } catch (Exception e) {
                ok = false;
            }
            // Runs on the worker thread, so a listener that updates views has to post to the main
            // thread itself.
            listener.onWallpaperSet(ok);
        }).start();
    }

    public void onConfigLoaded(ConfigModel config) {
        ((WidgetPreview) findViewById(R.id.widget_preview)).setConfig(config);
    }

    /**
     * The hooks below do nothing by default; subclasses override the ones they need.
     */
    public void skipConfig() {
    }

    public boolean hasBackButton() {
        return false;
    }

    public boolean hasSettingsButton() {
        return false;
    }

    public abstract String getAnalyticsCategory();

    public abstract String getScreenName();

    public void reloadContent() {
    }

    public void onStoragePermissionGranted() {
    }

    public abstract int getLayoutResId();
}
