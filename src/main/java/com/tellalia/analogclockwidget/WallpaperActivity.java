/*
 * Shows a swipeable pager of wallpapers fetched over the network, with a thumbnail strip kept in
 * step with it, and lets the user apply, save or share the wallpaper on screen. onCreate builds
 * the views, then loadWallpapers starts the request and attaches the adapter. wallpapersCallback
 * fills the shared wallpapers list that the adapter and thumbnails both read, then selects the
 * first page. Page changes update the thumbnail highlight through pageListener, and thumbnail taps
 * move the pager through onThumbnailSelected. Apply, save and share each download the current file
 * behind one progress dialog, and back navigation is refused while that dialog shows.
 */
package com.tellalia.analogclockwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.smartwidgets.customviews.WallpaperHorizImgView;
import com.smartwidgets.model.ConfigModel;
import com.smartwidgets.model.WallpaperModel;
import com.smartwidgets.model.WallpapersModel;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActivityTracker;
import unnamed.Analytics;
import unnamed.FileHelper;
import unnamed.MediaStoreHelper;
import unnamed.ProgressDialogHelper;
import unnamed.ShareHelper;
import unnamed.ThumbnailCallback;
import unnamed.UrlHelper;
import unnamed.WallpaperApi;
import unnamed.WallpaperPage;
import unnamed.WallpaperPagerAdapter;
import unnamed.mi5;
import unnamed.uq;

/**
 * Implements ThumbnailCallback so taps in the thumbnail strip arrive at onThumbnailSelected.
 */
public class WallpaperActivity extends WidgetPreviewActivity implements ThumbnailCallback {
    public LinearLayout goLeftButton;
    public LinearLayout goRightButton;
    public WidgetPreview widgetPreview;
    public LinearLayout setWallpaperButton;
    public TextView setWallpaperButtonText;
    public WallpaperPagerAdapter adapter;
    /**
     * Set to wallpapers.size() after each response and zero before the first one; the arrow
     * buttons do nothing while it is zero, which keeps their modulo from dividing by zero.
     */
    public int wallpaperCount;
    public ViewPager pager;
    public WallpaperHorizImgView thumbnails;
    public CheckBox showPreviewCheckBox;
    public SharedPreferences prefs;
    public LinearLayout moreActionsButton;
    public LinearLayout shareButton;
    public LinearLayout saveButton;

    public LinearLayout optionsContainer;
    /**
     * Records whether the more-actions panel is meant to be shown; it flips when the button is
     * tapped, not when the animation ends.
     */
    public boolean optionsVisible;

    /**
     * The same list instance is handed to the adapter and the thumbnails, so appending to it and
     * notifying is how new entries reach them; loadWallpapers replaces it on each call.
     */
    public ArrayList<WallpaperModel> wallpapers;

    public ProgressDialogHelper progress;

    /**
     * Set true in onCreate; onConfigLoaded passes config to the superclass only while this is true
     * and otherwise calls skipConfig.
     */
    public boolean ready;

    // Receives the result of applying a wallpaper; obj holds the wallpaper index
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // what == 1 means success and any other value means failure; obj is the pager index
            // captured in setWallpaper.
            if (message.what == 1) {
                Toast.makeText(WallpaperActivity.this, WallpaperActivity.this.getResources().getString(R.string.wallpaper_set_successfully), Toast.LENGTH_SHORT).show();
                Analytics.logEvent("WallpapersAct", "SuccessSetWallpaper", WallpaperActivity.this.wallpapers.get(((Integer) message.obj).intValue()).getFullURL());
                actionTracker.onSuccess();
            } else {
                Toast.makeText(WallpaperActivity.this, WallpaperActivity.this.getResources().getString(R.string.cannot_set_wallpaper), Toast.LENGTH_SHORT).show();
                // The failure branch looks the URL up only when the list is non-empty.
                if (WallpaperActivity.this.wallpapers.size() != 0) {
                    Analytics.logEvent("WallpapersAct", "FailedSetWallpaper", WallpaperActivity.this.wallpapers.get(((Integer) message.obj).intValue()).getFullURL());
                }
                actionTracker.onAction();
            }
            // Both branches close the dialog that setWallpaper opened.
            progress.dismiss();
        }
    };

    /**
     * Appends the response to the existing list rather than replacing it; a null body leaves the
     * list unchanged and falls through to the count check.
     */
    public Callback<WallpapersModel> wallpapersCallback = new Callback<WallpapersModel>() {
        @Override
        public void onResponse(Call<WallpapersModel> call, Response<WallpapersModel> response) {
            WallpapersModel body = response.body();
            if(body != null) {
                // Entries are appended in response order, so pager positions and thumbnail
                // positions match list indexes.
                for(int i = 0; i < body.getWallpapers().size(); i++) {
                    wallpapers.add(body.getWallpapers().get(i));
                }
                wallpaperCount = wallpapers.size();
                // The pager is notified before the thumbnails are bound, so both views see the
                // full list.
                pager.getAdapter().notifyDataSetChanged();
                thumbnails.setImagesAndCallback(wallpapers, WallpaperActivity.this);
                // Page 0 is selected by hand so the first thumbnail is highlighted, the selection
                // is logged and page 0 is activated as soon as data arrives; with an empty list
                // this is skipped because selectWallpaper would index past the end.
                if(wallpaperCount > 0) {
                    pageListener.onPageSelected(0);
                }
            }
            // Reached with a zero count whether the body was null or held no wallpapers, so either
            // case shows the error view.
            if (wallpaperCount == 0) {
                showLoadError();
            }

            progress.dismiss();
        }

        @Override
        public void onFailure(Call<WallpapersModel> call, Throwable t) {
            showLoadError();
            Toast.makeText(WallpaperActivity.this, WallpaperActivity.this.getResources().getString(R.string.cannot_load_wallpapers), Toast.LENGTH_SHORT).show();
            progress.dismiss();
        }
    };

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Logged on every scroll callback, which fires repeatedly during a drag and also while
            // setCurrentItem animates.
            Analytics.logEvent("WallpapersAct", "Swipe", "Swipe");
        }

        @Override
        public void onPageSelected(int position) {
            actionTracker.onAction();
            // position must be a valid index into wallpapers, since selectWallpaper reads it
            // directly.
            selectWallpaper(position);

            WallpaperPage page = adapter.getPageAt(position);
            // The page at this position may not be built yet, in which case nothing is activated.
            if(page != null)  page.setActive(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before initViews, which reads it to set the options container's first
        // visibility.
        optionsVisible = false;

        if(getIntent() != null) {
            getIntent().getBooleanExtra("ShowBackButton", true);
            getIntent().getBooleanExtra("ShowSettingsButton", false);
        }

        ready = true;
        wallpaperCount = 0;

        ImageView backButtonIcon = findViewById(R.id.iv_back);
        backButtonIcon.setColorFilter(getResources().getColor(R.color.theme_settings_title_color), PorterDuff.Mode.SRC_IN);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The base views come first, then initViews, which creates progress; loadWallpapers must
        // follow because it shows that dialog straight away.
        initBaseViews();

        findViewById(R.id.ll_prev_button_container).setFitsSystemWindows(true);

        initViews();
        // Assigned before loadWallpapers so the response callback has a thumbnail view to bind.
        thumbnails = findViewById(R.id.thumb_horizontal_images);
        loadWallpapers();

        ImageView checkMarkIcon = findViewById(R.id.check_mark);
        checkMarkIcon.setColorFilter(getResources().getColor(R.color.theme_done_button_text_color), PorterDuff.Mode.SRC_IN);
        ImageView saveIcon = findViewById(R.id.iv_save_wall);
        saveIcon.setColorFilter(getResources().getColor(R.color.theme_settings_title_color), PorterDuff.Mode.SRC_IN);
        ImageView sendIcon = findViewById(R.id.iv_send_wall);
        sendIcon.setColorFilter(getResources().getColor(R.color.theme_settings_title_color), PorterDuff.Mode.SRC_IN);
        ImageView saveAltIcon = findViewById(R.id.iv_save_alt);
        saveAltIcon.setColorFilter(getResources().getColor(R.color.theme_settings_title_color), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean hasSettingsButton() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes through onBackPressed, so the progress-dialog check applies to it
        // too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call below so the tracker knows which activity is in front.
        ActivityTracker.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(this);
        ActivityTracker.getInstance().onResume(this);
    }

    @Override
    public void skipConfig() {
        super.skipConfig();
    }

    @Override
    public String getAnalyticsCategory() {
        return "WallpapersAct";
    }

    @Override
    public String getScreenName() {
        return "wallpapers";
    }

    /**
     * Highlights the thumbnail and logs the full URL without moving the pager, so a thumbnail tap
     * that moves the pager does not loop back here a second time.
     */
    public final void selectWallpaper(int pos) {
        Analytics.logEvent("WallpapersAct", "SelectWallpaper", wallpapers.get(pos).getFullURL());
        thumbnails.setSelectedItemAt(pos);
    }

    public final void initViews() {
        goLeftButton = findViewById(R.id.go_left);
        goRightButton = findViewById(R.id.go_right);
        widgetPreview = findViewById(R.id.widget_preview);
        setWallpaperButton = findViewById(R.id.set_wallpaper_button);
        showPreviewCheckBox = findViewById(R.id.show_preview);
        setWallpaperButtonText = findViewById(R.id.set_wallpaper_button_text);
        // Every later show and dismiss in this class uses this one dialog instance.
        progress = new ProgressDialogHelper(this);

        optionsContainer = findViewById(R.id.options_container);
        moreActionsButton = findViewById(R.id.ll_more_actions);
        saveButton = findViewById(R.id.ll_save_wall);
        shareButton = findViewById(R.id.ll_send_wall);

        optionsContainer.setVisibility((optionsVisible)?(View.VISIBLE):(View.GONE));

        moreActionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!optionsVisible) {
                    // Cancels a running slide-out so the slide-in starts from a clean state.
                    optionsContainer.clearAnimation();

                    LayoutAnimationController cont = AnimationUtils.loadLayoutAnimation(WallpaperActivity.this, R.anim.layout_animation_from_right);
                    optionsContainer.setLayoutAnimation(cont);
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsContainer.startLayoutAnimation();
                    optionsVisible = true;
                } else {
                    // When hiding, the container stays visible for 300 ms so the slide-out
                    // animation can play. The flag flips straight away, so the next tap takes the
                    // show path, and a hide still pending then leaves the container shown.
                    optionsContainer.setLayoutAnimationListener(null);
                    LayoutAnimationController cont = AnimationUtils.loadLayoutAnimation(WallpaperActivity.this, R.anim.layout_animation_to_right);
                    optionsContainer.setLayoutAnimation(cont);
                    optionsContainer.startLayoutAnimation();
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is read when the delay ends, so a panel shown again within
                            // 300 ms stays visible.
                            if (!optionsVisible) optionsContainer.setVisibility(View.GONE);
                        }
                    }, 300);
                    optionsVisible = false;
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWallpaper();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving waits for the storage permission; saveWallpaper runs from
                // onStoragePermissionGranted.
                requestStoragePermission();
            }
        });

        prefs = getSharedPreferences("PrefsForWidget", Context.MODE_PRIVATE);
        // Defaults to false, so the clock preview starts hidden; INVISIBLE keeps its layout space
        // so the pager does not shift.
        boolean clockPreviewWallpapers = prefs.getBoolean("ShowClockPreviewWallpapers", false);
        if(clockPreviewWallpapers) {
            widgetPreview.setVisibility(View.VISIBLE);
        } else {
            widgetPreview.setVisibility(View.INVISIBLE);
        }
        showPreviewCheckBox.setChecked(clockPreviewWallpapers);

        showPreviewCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box is set from the preview's visibility before the toggle: a visible
                // preview is hidden and unchecked, a hidden one is shown and checked, which keeps
                // box, view and stored flag in step.
                showPreviewCheckBox.setChecked(widgetPreview.getVisibility() != View.VISIBLE);
                if (widgetPreview.getVisibility() == View.VISIBLE) {
                    widgetPreview.setVisibility(View.INVISIBLE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("ShowClockPreviewWallpapers", false);
                    edit.apply();
                    Analytics.logEvent("WallpapersAct", "ShowClockPreview", "false");
                } else {
                    widgetPreview.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("ShowClockPreviewWallpapers", true);
                    edit.apply();
                    Analytics.logEvent("WallpapersAct", "ShowClockPreview", "true");
                }
                actionTracker.onAction();
            }
        });

        goLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("WallpapersAct", "ClickButton", "GoLeft");
                // Wraps backward: with 5 wallpapers and page 0 current, nextpage is -1 and (5 +
                // -1) % 5 gives 4; from page 3 it is 2 % 5, which is 2.
                int nextpage = pager.getCurrentItem() - 1;
                if (wallpaperCount != 0) {
                    if (nextpage < 0) {
                        nextpage = (wallpaperCount + nextpage) % wallpaperCount;
                        pager.setCurrentItem(nextpage);
                    } else {
                        nextpage = nextpage % wallpaperCount;
                        pager.setCurrentItem(nextpage);
                    }
                }
            }
        });
        goRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("WallpapersAct", "ClickButton", "GoRight");
                // Wraps forward: with 5 wallpapers and page 4 current, (4 + 1) % 5 gives page 0.
                int nextpage = pager.getCurrentItem() + 1;
                if (wallpaperCount != 0) {
                    pager.setCurrentItem(nextpage % wallpaperCount);
                }
            }
        });
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper();
            }
        });
    }

    /**
     * The index is captured at tap time, so swiping during the download does not change which
     * wallpaper is applied or logged.
     */
    public final void setWallpaper() {
        progress.show(R.string.setting_wallpaper);
        final int index = pager.getCurrentItem();
        final SystemWallpaperActivity.OnWallpaperSetListener callback = new SystemWallpaperActivity.OnWallpaperSetListener() {
            @Override
            public void onWallpaperSet(boolean success) {
                // The result is posted through handler, so the toast, analytics and dismissal run
                // on the handler's looper whatever thread reports onWallpaperSet.
                Message msg = new Message();
                msg.obj = index;
                if (success) {
                    msg.what = 1;
                } else {
                    msg.what = 0;
                }

                handler.sendMessage(msg);
            }
        };
        if (wallpapers.size() != 0) {
            // Downloads the full-size file; the first overload receives the file and applies it,
            // the second runs when loading fails.
            SWApplication.loadFile(wallpapers.get(index).getFullURL()).a(new mi5<File>() {
                @Override
                public void a(File file, uq<? super File> glideAnimation) {
                    applyWallpaperFile(file, callback);
                }

                @Override
                public void a(Drawable errorDrawable) {
                    // The set-listener never runs on this path, so the dialog is dismissed here
                    // instead.
                    Toast.makeText(WallpaperActivity.this, WallpaperActivity.this.getResources().getString(R.string.cannot_set_image), Toast.LENGTH_SHORT).show();
                    Analytics.logEvent("WallpapersAct", "FailedSetWallpaper", wallpapers.get(index).getFullURL());
                    progress.dismiss();
                    actionTracker.onAction();
                }

            });
        }
        else {
            // With nothing loaded there is nothing to apply, so the dialog opened above is closed
            // at once.
            Toast.makeText(this, getResources().getString(R.string.no_image), Toast.LENGTH_SHORT).show();
            Analytics.logEvent("WallpapersAct", "FailedSetWallpaper", "NoWallpapers");
            progress.dismiss();
            actionTracker.onAction();
        }
    }

    public final void loadWallpapers() {
        // A fresh list on each call, so reloadContent drops what was loaded before and the
        // callback fills the new list.
        wallpapers = new ArrayList<>();
        progress.show(R.string.please_wait);
        WallpaperApi.getWallpapers(this, wallpapersCallback);
        wallpaperCount = 0;
        adapter = new WallpaperPagerAdapter(this, pager, wallpapers);
        pager = findViewById(R.id.bgs_pager);
        // Clearing first keeps repeated calls from registering pageListener more than once.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(pageListener);
        pager.setAdapter(adapter);
    }

    /**
     * action names the analytics event for a failed download; a null result from saveImage is
     * treated as a failed save.
     */
    public final void saveWallpaper() {
        downloadWallpaper("FailedSaveDownloadWallpaper", new FileCallback() {
            @Override
            public void onFile(File file, String name) {
                if(MediaStoreHelper.saveImage(WallpaperActivity.this.getApplicationContext().getContentResolver(), file, name) == null) {
                    Toast.makeText(WallpaperActivity.this, WallpaperActivity.this.getResources().getString(R.string.save_wallpaper_error), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(WallpaperActivity.this, WallpaperActivity.this.getResources().getString(R.string.save_wallpaper_success), Toast.LENGTH_LONG).show();
                    Analytics.logEvent(getAnalyticsCategory(), "SaveWallpaper", getPackageName());
                }
            }
        });
    }

    public final void shareWallpaper() {
        downloadWallpaper("FailedShareDownloadWallpaper", new FileCallback() {
            @Override
            public void onFile(File file, String name) {
                // The file is copied to a location used for sharing before it is handed to the
                // share helper; onBackPressed removes such temp files when leaving.
                File temp = FileHelper.copyForSharing(file, name);
                if(temp == null) {
                    Toast.makeText(WallpaperActivity.this, WallpaperActivity.this.getResources().getString(R.string.share_img_error2), Toast.LENGTH_LONG).show();
                }
                else {
                    Analytics.logEvent(getAnalyticsCategory(), "ShareWallpaper", getPackageName());
                    ShareHelper.shareImage(WallpaperActivity.this, temp);
                }
            }
        });
    }

    /**
     * Shared by save and share: action is the analytics label for failures, and callback runs only
     * when the file arrives.
     */
    public final void downloadWallpaper(final String action, final FileCallback callback) {
        progress.show(R.string.downloading_wallpaper);
        final int index = pager.getCurrentItem();

        if (wallpapers.size() != 0) {
            // Uses the max-size URL, unlike setWallpaper, which loads the full URL.
            final String url = wallpapers.get(index).getMaxURL();
            SWApplication.loadFile(url).a(new mi5<File>() {
                @Override
                public void a(File file, uq<? super File> glideAnimation) {
                    // The dialog closes before the callback runs, so a callback that opens the
                    // share sheet does not sit behind it.
                    progress.dismiss();
                    callback.onFile(file, UrlHelper.getFileName(url));
                }

                @Override
                public void a(Drawable errorDrawable) {
                    Toast.makeText(WallpaperActivity.this, WallpaperActivity.this.getResources().getString(R.string.cannot_download_image), Toast.LENGTH_SHORT).show();
                    Analytics.logEvent("WallpapersAct", action, url);
                    progress.dismiss();
                    actionTracker.onAction();
                }

            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_image_loaded), Toast.LENGTH_SHORT).show();
            Analytics.logEvent("WallpapersAct", action, "NoWallpapers");
            progress.dismiss();
            actionTracker.onAction();
        }
    }

    @Override
    public void onStoragePermissionGranted() {
        saveWallpaper();
    }

    @Override
    public void reloadContent() {
        loadWallpapers();
    }

    @Override
    public void onBackPressed() {
        // While a dialog is up, leaving is refused with a toast so an in-flight download or apply
        // is not abandoned.
        if(progress.isShowing()) {
            Toast.makeText(this, getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        } else {
            // Listeners are removed before finishing so no page callbacks reach this activity as
            // it closes, and temp share files are removed after.
            pager.clearOnPageChangeListeners();
            super.onBackPressed();
            FileHelper.deleteTempFiles();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_wallpaper;
    }

    @Override
    public void onConfigLoaded(ConfigModel config) {
        if (!ready) {
            skipConfig();
        } else {
            super.onConfigLoaded(config);
        }
    }

    @Override
    public void onThumbnailSelected(int position) {
        // Moving to a different page fires pageListener.onPageSelected, which logs and
        // re-highlights the thumbnail; selecting the current page fires no callback.
        pager.setCurrentItem(position);

    }

    /**
     * Receives the downloaded file and a file name derived from its URL, and is called only after
     * a successful download.
     */
    public interface FileCallback {
        void onFile(File file, String name);
    }
}
