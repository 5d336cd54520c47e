package cn.tordenix.android.intwal;

import android.app.Activity;
import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {
    final TordenixAlertActivity activity;

    AlertOkListener(TordenixAlertActivity obj) {
        this.activity = obj;
    }

    /**
     * The activity closes right after.
     */
    public void onClick(DialogInterface arg0, int arg1) {
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
