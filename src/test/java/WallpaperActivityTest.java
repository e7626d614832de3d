/*
 * Robolectric tests of WallpaperActivity against a local WallpaperServer that lists a chosen
 * folder on the port of wallpaper_server_url. start() launches the activity and waits for its
 * progress dialog to close. waitFor idles the main looper so posted download and Retrofit
 * callbacks run. The tests cover loading, retry, an empty list, paging, setting the wallpaper,
 * saving, sharing, back handling and the clock preview, each checking visible state, toasts or
 * shadows.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.tellalia.analogclockwidget.R;
import com.tellalia.analogclockwidget.WallpaperActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperActivityTest {
    /**
     * One server per test; stop() shuts it down afterwards, so the next test can bind the port
     * again.
     */
    HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    void serve(File folder) throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.wallpaper_server_url);
        // Uses the port from the app's own URL, so the app reaches this server without any change.
        server = WallpaperServer.start(Uri.parse(url).getPort(), folder);
    }

    WallpaperActivity start(File folder) throws Exception {
        // A null folder starts no server, so loading fails.
        if (folder != null) serve(folder);
        WallpaperActivity a = Robolectric.setupActivity(WallpaperActivity.class);
        // The dialog closing means the list request has finished, whether it succeeded or failed.
        waitFor(() -> !a.progress.isShowing());
        return a;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, so about five seconds plus idling time. Each
        // round runs the callbacks posted to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more, so a condition still false at the timeout fails the test.
        assertTrue(done.getAsBoolean());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void waitForToast(int text) throws InterruptedException {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // Compares with the newest toast only; an earlier toast of the same text does not count.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    static View thumbnail(WallpaperActivity a, int i) {
        // Child 0 of the thumbnails scroller is the strip that holds the thumbnails.
        return ((ViewGroup) a.thumbnails.getChildAt(0)).getChildAt(i);
    }

    @Test
    public void opensWithThePagesThumbnailsAndFirstImage() throws Exception {
        WallpaperActivity a = start(new File("stubs/wallpapers"));
        // The folder holds three images, so there are three pages and three thumbnails.
        assertEquals(3, a.adapter.getCount());
        assertEquals(3, ((ViewGroup) a.thumbnails.getChildAt(0)).getChildCount());
        assertTrue(thumbnail(a, 0).isSelected());
        assertFalse(thumbnail(a, 1).isSelected());
        // Only page 0 is current at creation, so it is the one expected to load.
        waitFor(() -> a.adapter.getPageAt(0).getDrawable() != null);
        assertEquals(View.GONE, a.findViewById(R.id.load_error).getVisibility());
    }

    @Test
    public void serverDownShowsTheLoadErrorAndRetryLoads() throws Exception {
        WallpaperActivity a = start(null);
        // With no server, the load error shows straight after start.
        assertEquals(View.VISIBLE, a.findViewById(R.id.load_error).getVisibility());
        waitForToast(R.string.cannot_load_wallpapers);
        serve(new File("stubs/wallpapers"));
        click(a, R.id.retry_button);
        // Retry loads again, now from the started server.
        waitFor(() -> a.wallpaperCount == 3);
        assertEquals(View.GONE, a.findViewById(R.id.load_error).getVisibility());
    }

    @Test
    public void emptyListShowsTheLoadErrorAndHasNoImageToSet() throws Exception {
        // An empty folder gives an empty list, which also shows the load error.
        WallpaperActivity a = start(Files.createTempDirectory("empty").toFile());
        assertEquals(View.VISIBLE, a.findViewById(R.id.load_error).getVisibility());
        // Even with nothing to set, the click must give the no_image toast and leave no dialog
        // open.
        click(a, R.id.set_wallpaper_button);
        waitForToast(R.string.no_image);
        assertFalse(a.progress.isShowing());
    }

    @Test
    public void previousNextAndThumbnailsChangeThePage() throws Exception {
        WallpaperActivity a = start(new File("stubs/wallpapers"));
        // Left from page 0 wraps to the last page, 2, and right from 2 wraps back to 0.
        click(a, R.id.go_left);
        assertEquals(2, a.pager.getCurrentItem());
        assertTrue(thumbnail(a, 2).isSelected());
        click(a, R.id.go_right);
        assertEquals(0, a.pager.getCurrentItem());
        // A thumbnail click moves the pager, updates the highlight, and loads that page's image.
        thumbnail(a, 1).performClick();
        assertEquals(1, a.pager.getCurrentItem());
        assertTrue(thumbnail(a, 1).isSelected());
        waitFor(() -> a.adapter.getPageAt(1).getDrawable() != null);
    }

    @Test
    public void setWallpaperAppliesTheFullImage() throws Exception {
        WallpaperActivity a = start(new File("stubs/wallpapers"));
        // Moves to page 1 before setting the wallpaper.
        click(a, R.id.go_right);
        click(a, R.id.set_wallpaper_button);
        waitForToast(R.string.wallpaper_set_successfully);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Checks one pixel of the image the shadow WallpaperManager received against the value
        // expected for that page's file.
        assertEquals(0xFF28A03C, wallpaper.getPixel(0, 0));
        assertFalse(a.progress.isShowing());
    }

    @Test
    public void failedDownloadDoesNotSetTheWallpaper() throws Exception {
        File folder = Files.createTempDirectory("wallpapers").toFile();
        File image = new File(folder, "red.png");
        Files.copy(new File("stubs/wallpapers/red.png").toPath(), image.toPath());
        WallpaperActivity a = start(folder);
        // The list still names red.png, but the server now answers 404, so the download fails.
        image.delete();
        click(a, R.id.set_wallpaper_button);
        waitForToast(R.string.cannot_set_image);
        // The failed download must leave the system wallpaper unset and close the dialog.
        assertNull(shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertFalse(a.progress.isShowing());
    }

    @Test
    public void moreSlidesTheOptionsInAndOut() throws Exception {
        WallpaperActivity a = start(new File("stubs/wallpapers"));
        View options = a.findViewById(R.id.options_container);
        click(a, R.id.ll_more_actions);
        assertEquals(View.VISIBLE, options.getVisibility());
        // Two quick clicks, hiding then showing again; after the 300 ms wait the panel must still
        // be visible.
        click(a, R.id.ll_more_actions);
        click(a, R.id.ll_more_actions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, options.getVisibility());
        click(a, R.id.ll_more_actions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // One more click hides the panel once the animation time has passed.
        assertEquals(View.GONE, options.getVisibility());
    }

    @Test
    public void saveCopiesTheMaxImageIntoTheGallery() throws Exception {
        WallpaperActivity a = start(new File("stubs/wallpapers"));
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        ShadowContentResolver gallery = shadowOf(a.getApplicationContext().getContentResolver());
        // Robolectric gives the first insert the row URI ending in 1, so the saved bytes are
        // captured in this stream.
        gallery.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        click(a, R.id.ll_more_actions);
        click(a, R.id.ll_save_wall);
        waitForToast(R.string.save_wallpaper_success);
        // The gallery name is the last segment of the current page's URL.
        assertEquals("blue.png", gallery.getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // Compares byte counts with the file on disk to show the whole image was copied.
        assertEquals(new File("stubs/wallpapers/blue.png").length(), saved.size());
    }

    @Test
    public void shareOffersTheImageAndBackDeletesTheCopy() throws Exception {
        WallpaperActivity a = start(new File("stubs/wallpapers"));
        click(a, R.id.ll_send_wall);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started activity is the chooser; the send intent is inside it as EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tellalia.analogclockwidget.fileprovider", uri.getAuthority());
        // Sharing puts a copy in the cache's share folder, which FileHelper serves.
        File copy = new File(a.getCacheDir(), "share/blue.png");
        assertTrue(copy.exists());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Back finishes the activity and deletes the shared copy.
        assertFalse(copy.exists());
    }

    @Test
    public void backIsRefusedWhileTheDialogShows() throws Exception {
        WallpaperActivity a = start(new File("stubs/wallpapers"));
        // Opens the dialog by hand to reach the state in which back is refused.
        a.progress.show(R.string.setting_wallpaper);
        a.onBackPressed();
        waitForToast(R.string.please_wait);
        assertFalse(a.isFinishing());
    }

    @Test
    public void clockPreviewChoiceIsKept() throws Exception {
        WallpaperActivity a = start(null);
        // The preview starts hidden but keeps its layout space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, a.widgetPreview.getVisibility());
        click(a, R.id.show_preview);
        assertEquals(View.VISIBLE, a.widgetPreview.getVisibility());
        assertTrue(a.showPreviewCheckBox.isChecked());
        // A second start must show the choice saved by the first, so the checkbox state is stored
        // between launches.
        WallpaperActivity again = start(null);
        assertEquals(View.VISIBLE, again.widgetPreview.getVisibility());
        click(again, R.id.show_preview);
        assertEquals(View.INVISIBLE, again.widgetPreview.getVisibility());
        assertFalse(again.showPreviewCheckBox.isChecked());
    }

    @Test
    public void previewDrawsInTheWidgetColour() throws Exception {
        // Written before start so that the first onResume reads it. -65536 is the int form of
        // 0xFFFF0000.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefsForWidget", 0).edit()
                .putString("WidgetConfig", "{\"clockColor\":-65536}").commit();
        WallpaperActivity a = start(null);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Lays the preview out at 100 by 100, since it has no size of its own here.
        a.widgetPreview.layout(0, 0, 100, 100);
        a.widgetPreview.draw(new Canvas(drawn));
        // Pixel 50,50 is the centre, where both hands begin, so it must have exactly the stored
        // colour.
        assertEquals(0xFFFF0000, drawn.getPixel(50, 50));
    }
}
