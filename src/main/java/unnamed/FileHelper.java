/*
 * Copies files into the share folder in the cache, for the FileProvider to serve, and empties that
 * folder again.
 */
package unnamed;

import com.tellalia.analogclockwidget.SWApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The temp folder of shared images, which the app's FileProvider serves. */
public class FileHelper {
    private static File tempDir() {
        // Needs SWApplication.instance, so it only works once the application has been created.
        return new File(SWApplication.instance.getCacheDir(), "share");
    }

    /**
     * Returns the copy, which replaces any earlier file of the same name, or null on any failure.
     */
    public static File copyForSharing(File file, String name) {
        File copy = new File(tempDir(), name);
        try {
            copy.getParentFile().mkdirs();
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return copy;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes only the files directly inside the folder. listFiles gives null when the folder does
     * not exist yet, and then nothing happens.
     */
    public static void deleteTempFiles() {
        File[] files = tempDir().listFiles();
        if (files != null) for (File file : files) file.delete();
    }
}
