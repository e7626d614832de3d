/*
 * Writes each analytics event and screen view as one log line.
 */
package unnamed;

import android.util.Log;

import com.tellalia.analogclockwidget.WidgetPreviewActivity;

/** Stand-in for the analytics service: each event and screen is written to the log. */
public class Analytics {
    public static void logEvent(String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }

    /**
     * Uses the screen's own getScreenName.
     */
    public static void trackScreen(WidgetPreviewActivity screen) {
        Log.i("Analytics", "screen " + screen.getScreenName());
    }
}
