/*
 * Holds the application object for static use and a shared HTTP client that downloads URLs into
 * the cache directory. loadImage puts a downloaded file into an ImageView through loadFile.
 * loadFile's request runs on its own thread and passes the result, or the failure, to an mi5
 * target on the main thread. The cache directory is reached through instance, so the application's
 * onCreate must have run first.
 */
package com.tellalia.analogclockwidget;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.mi5;
import unnamed.uq;

public class SWApplication extends Application {
    /**
     * Set only in onCreate. Code that runs before then sees null.
     */
    public static SWApplication instance;
    /**
     * A single client shared by every download.
     */
    private static final OkHttpClient client = new OkHttpClient();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static FileRequest loadFile(String url) {
        return new FileRequest(url);
    }

    public static void loadImage(String url, final ImageView view) {
        loadFile(url).a(new mi5<File>() {
            @Override
            public void a(File file, uq<? super File> animation) {
                // Decodes on the main thread, since the target is called there.
                view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            }

            // A failed load leaves the view as it was.
            @Override
            public void a(Drawable errorDrawable) {
            }
        });
    }

    /** Downloads a URL into the cache off the main thread and hands the file to the target on it. */
    public static class FileRequest {
        private final String url;

        FileRequest(String url) {
            this.url = url;
        }

        /**
         * Every call downloads again; the cache file is only the place it is written to, and it is
         * never read first.
         */
        public void a(final mi5<File> target) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                // Named by the URL's hash, so the same URL always lands on the same file and a
                // later download replaces it.
                File file = new File(instance.getCacheDir(), Integer.toHexString(url.hashCode()));
                File part = null;
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // Writes into a temporary file and renames it only after the whole body is
                    // copied. A download cut off midway never appears under the cache name.
                    part = File.createTempFile("download", null, instance.getCacheDir());
                    Files.copy(response.body().byteStream(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    if (!part.renameTo(file)) throw new IOException("cannot keep " + file);
                    // Posted to the main looper, so targets can touch views.
                    main.post(() -> target.a(file, null));
                } catch (Exception e) {
                    // A partial download is removed. An HTTP error throws before the temporary
                    // file exists, so part is still null then.
                    if (part != null) part.delete();
                    // Failure reaches the target as a null error drawable.
                    main.post(() -> target.a((Drawable) null));
                }
            }).start();
        }
    }
}
