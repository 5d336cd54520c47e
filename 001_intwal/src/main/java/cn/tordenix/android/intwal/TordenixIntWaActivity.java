package cn.tordenix.android.intwal;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

/**
 * The offer wall: shows the page given in the "url" extra in an IntWaWebLayout, which marks the
 * offers of the "offers" extra whose apps are installed. Started with a "NOTID" extra instead, it
 * asks about that download as TordenixAlertActivity does.
 */
public class TordenixIntWaActivity extends Activity {
    int notId = -1;

    DownloadTaskManager downloadManager;

    IntWaWebLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("NOTID");
        downloadManager = DownloadTaskManager.getInstance();
        if (id != null) {
            notId = Integer.parseInt(id);
            new AlertDialog.Builder(this).setTitle("提示").setMessage("正在下载，是否继续下载？")
                    .setPositiveButton("继续", new IntWaOkListener(this))
                    .setNegativeButton("取消下载", new IntWaCancelListener(this)).show();
        } else {
            layout = new IntWaWebLayout(this, getIntent().getStringExtra("url"),
                    getIntent().getStringExtra("offers"));
            setContentView(layout);
        }
    }

    /**
     * Closes the wall; the dialog's listeners call it directly.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
