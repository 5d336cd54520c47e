/*
 * Closes TordenixAlertActivity from a dialog's positive button, reporting RESULT_OK to whoever
 * started it.
 */
package cn.tordenix.android.intwal;

import android.app.Activity;
import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {
    final TordenixAlertActivity activity;

    AlertOkListener(TordenixAlertActivity activity) {
        this.activity = activity;
    }

    /**
     * The activity closes right after.
     */
    public void onClick(DialogInterface dialog, int which) {
        // Set before finish, since a result set afterwards is not delivered to the caller.
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
