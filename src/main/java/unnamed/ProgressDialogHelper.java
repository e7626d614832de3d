/*
 * Wraps one progress dialog per activity, showing a message given as a string resource.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogHelper {
    private final ProgressDialog dialog;

    public ProgressDialogHelper(Activity activity) {
        dialog = new ProgressDialog(activity);
        // Back cannot dismiss it; only dismiss() closes it.
        dialog.setCancelable(false);
    }

    public void show(int message) {
        dialog.setMessage(dialog.getContext().getString(message));
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
