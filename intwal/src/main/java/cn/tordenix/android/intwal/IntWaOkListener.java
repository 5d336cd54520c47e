/*
 * Handles a dialog's positive button for TordenixIntWaActivity by reporting RESULT_OK and running
 * that activity's onDestroy.
 */
package cn.tordenix.android.intwal;

import android.app.Activity;
import android.content.DialogInterface;

class IntWaOkListener implements DialogInterface.OnClickListener {
    final TordenixIntWaActivity activity;

    IntWaOkListener(TordenixIntWaActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets RESULT_OK, then calls onDestroy on the activity directly.
     */
    public void onClick(DialogInterface dialog, int which) {
        // The result is stored on the activity and reaches the caller only when the activity
        // finishes.
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.onDestroy();
    }
}
