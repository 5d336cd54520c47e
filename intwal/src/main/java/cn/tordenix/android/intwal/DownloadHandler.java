/*
 * Maps each HttpDownloader state code in msg.what to one DownloadUi call: the start toast, a
 * progress update, the URL error, the install, or the already-running notice.
 */
package cn.tordenix.android.intwal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings HttpDownloader's states, sent from its threads, to DownloadUi on the main looper.
 */
class DownloadHandler extends Handler {
    final DownloadUi ui;

    DownloadHandler(DownloadUi ui) {
        // Bound to the main looper explicitly, so it can be built on any thread while DownloadUi's
        // calls always run on the main thread.
        super(Looper.getMainLooper());
        this.ui = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes other than these five, such as the pause state, are ignored.
        switch (msg.what) {
            case HttpDownloader.DOWNLOAD_BEGIN:
                ui.showStartToast();
                break;
            case HttpDownloader.DOWNLOAD_DOWNLOADING:
                ui.updateProgress();
                break;
            case HttpDownloader.DOWNLOAD_ERROR:
                ui.showUrlError();
                break;
            case HttpDownloader.DOWNLOAD_FINISH:
                ui.installApk();
                break;
            case HttpDownloader.DOWNLOAD_ALREADY_RUNNING:
                ui.showDownloading();
                break;
        }
    }
}
