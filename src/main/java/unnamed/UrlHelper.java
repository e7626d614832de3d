/*
 * Gives a URL's last path segment, such as blue.png for the path /max/blue.png.
 */
package unnamed;

import android.net.Uri;

public class UrlHelper {
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}
