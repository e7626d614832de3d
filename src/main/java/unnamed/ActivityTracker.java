/*
 * Keeps one shared tracker that remembers the activity currently in front and logs each action and
 * success against it.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the app's action tracker: it remembers the activity in front and writes each
 * action and success to the log.
 */
public class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();
    /**
     * Null before any onResume and after onPause; log lines then read "null".
     */
    private Activity current;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void onResume(Activity activity) {
        current = activity;
    }

    public void onPause() {
        current = null;
    }

    public void onAction() {
        Log.d("ActivityTracker", "action in " + current);
    }

    public void onSuccess() {
        Log.d("ActivityTracker", "success in " + current);
    }
}
