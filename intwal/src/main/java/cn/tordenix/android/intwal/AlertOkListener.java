package cn.tordenix.android.intwal;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {
    final TordenixAlertActivity activity;

    AlertOkListener(TordenixAlertActivity obj) {
        this.activity = obj;
    }

    /**
     * -1 is RESULT_OK; the activity closes right after.
     */
    public void onClick(DialogInterface arg0, int arg1) {
        this.activity.setResult(-1);
        this.activity.finish();
    }
}
