package cn.tordenix.android.intwal;

import android.app.Activity;
import android.content.DialogInterface;

class IntWaOkListener implements DialogInterface.OnClickListener {
    final TordenixIntWaActivity activity;

    IntWaOkListener(TordenixIntWaActivity obj) {
        this.activity = obj;
    }

    /**
     * Sets RESULT_OK, then calls onDestroy on the activity directly.
     */
    public void onClick(DialogInterface arg0, int arg1) {
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.onDestroy();
    }
}
