/*
 * onCreate reads the notification's ID, takes the DownloadTaskManager and shows the download
 * question at once, handing itself to both button listeners. askAboutDownload builds the dialog
 * for any activity, so the wall reuses it with its own listeners. sendBroadcastCancel reports the
 * ID on the same tordenix.down.action that the progress broadcasts use.
 */
package cn.tordenix.android.intwal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the download notification with the task's ID in the "NOTID" string extra: asks
 * whether the download goes on (AlertOkListener) or is paused (AlertCancelListener).
 */
public class TordenixAlertActivity extends Activity {
    int notId = -1;

    DownloadTaskManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("NOTID");
        // Without the extra, notId stays -1 and a cancel broadcast reports -1. A non-numeric ID
        // makes parseInt throw.
        if (id != null) {
            notId = Integer.parseInt(id);
        }
        downloadManager = DownloadTaskManager.getInstance();
        askAboutDownload(this, new AlertOkListener(this), new AlertCancelListener(this));
    }

    /**
     * The question about a running download, which the wall asks too when opened with a NOTID.
     */
    static void askAboutDownload(Activity activity, DialogInterface.OnClickListener goOn,
            DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("正在下载，是否继续下载？")
                .setPositiveButton("继续", goOn).setNegativeButton("取消下载", cancel).show();
    }

    /**
     * Tells the app that the download with this notification's ID was cancelled.
     */
    void sendBroadcastCancel() {
        sendBroadcast(new Intent("tordenix.down.action").putExtra("cancel", notId));
    }
}
