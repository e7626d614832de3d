/*
 * Starts WallpaperActivity on a 360 by 640 dp screen and waits until the list is loaded and the
 * first page has its image. It then draws the whole window into a bitmap and saves it as
 * target/screen.png. The images come from whatever server answers at the configured URL.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tellalia.analogclockwidget.WallpaperActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as its launcher would, with the stub server running, and writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        WallpaperActivity activity = Robolectric.setupActivity(WallpaperActivity.class);
        // Uses the test class's polling: the main looper is idled until both conditions hold, and
        // the test fails after about 500 rounds.
        WallpaperActivityTest.waitFor(() -> activity.wallpaperCount > 0 && activity.adapter.getPageAt(0).getDrawable() != null);
        View window = activity.getWindow().getDecorView();
        // Sized to the decor view, which has been laid out at the qualifier's screen size.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // Quality 100; PNG ignores it, since that format is lossless.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
