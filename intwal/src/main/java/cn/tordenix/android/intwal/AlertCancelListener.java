/*
 * Handles a dialog cancel button for TordenixAlertActivity. When notId is not negative, it serves
 * as both the download task id and the notification id: the listener cancels that task, removes
 * the notification and sends the cancel broadcast. In every case it then finishes the activity.
 */
package cn.tordenix.android.intwal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

class AlertCancelListener implements DialogInterface.OnClickListener {
    final TordenixAlertActivity activity;

    AlertCancelListener(TordenixAlertActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.notId >= 0) {
            this.activity.downloadManager.cancelTask(this.activity.notId);
            ((NotificationManager) this.activity
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(this.activity.notId);
            this.activity.sendBroadcastCancel();
        }
        this.activity.finish();
    }
}
