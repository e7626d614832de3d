/*
 * Adds an image to the shared gallery through the content resolver.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public class MediaStoreHelper {
    /** Copies the image into the gallery under Pictures; null when the insert or the copy fails. */
    public static Uri saveImage(ContentResolver resolver, File file, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // Only a lowercase ".png" ending gives image/png; every other name, ".PNG" included, is
        // labelled image/jpeg.
        values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
        if (Build.VERSION.SDK_INT >= 29) {
            // RELATIVE_PATH exists only from SDK 29, so older versions get no folder here.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return null;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
            return uri;
        } catch (Exception e) {
            // Removes the row that was just inserted, so a failed copy leaves no empty gallery
            // entry.
            resolver.delete(uri, null, null);
            return null;
        }
    }
}
