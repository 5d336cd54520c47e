/*
 * Handles a dialog cancel button for TordenixIntWaActivity. For a non-negative notId it cancels
 * the download task and the notification with that id. It then calls the activity's onDestroy
 * directly, without finish and without a cancel broadcast.
 */
package cn.tordenix.android.intwal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

class IntWaCancelListener implements DialogInterface.OnClickListener {
    final TordenixIntWaActivity activity;

    IntWaCancelListener(TordenixIntWaActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.notId >= 0) {
            this.activity.downloadManager.cancelTask(this.activity.notId);
            ((NotificationManager) this.activity
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(this.activity.notId);
        }
        this.activity.onDestroy();
    }
}
