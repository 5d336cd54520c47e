/*
 * onCreate takes one of two paths depending on whether NOTID is present. With it, the activity
 * shows only the download question through askAboutDownload, builds no wall and leaves layout
 * null. Without it, an IntWaWebLayout built from the extras becomes the content view.
 */
package cn.tordenix.android.intwal;

import android.app.Activity;
import android.os.Bundle;

/**
 * The offer wall: shows the page given in the "url" extra in an IntWaWebLayout, which marks the
 * offers of the "offers" extra whose apps are installed. Started with a "NOTID" extra instead, it
 * asks about that download as TordenixAlertActivity does.
 */
public class TordenixIntWaActivity extends Activity {
    /**
     * Stays -1 unless a NOTID extra was given.
     */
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
            TordenixAlertActivity.askAboutDownload(this, new IntWaOkListener(this),
                    new IntWaCancelListener(this));
        } else {
            // Either extra may be absent; a null offers string skips matching in IntWaWebLayout.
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
