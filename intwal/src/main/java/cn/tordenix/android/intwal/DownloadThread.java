/*
 * Fetches one byte range of the owner's URL into a RandomAccessFile that is already positioned at
 * startOffset. It counts bytes in downloadedBytes, which ChunkDownloader.getProgress reads. It
 * stops early when the shared task enters DOWNLOAD_PAUSE and saves its count so that a later start
 * resumes from it.
 */
package cn.tordenix.android.intwal;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThread extends Thread {

    private long startOffset;

    private long endOffset;

    private RandomAccessFile outputFile;

    public int index;

    /**
     * Starts at the bytes already saved for this chunk and grows with each write, so it holds the
     * chunk's total rather than just this run's bytes.
     */
    public long downloadedBytes;

    final ChunkDownloader owner;

    public DownloadThread(ChunkDownloader owner,
            long startOffset, long endOffset, RandomAccessFile outputFile,
            int index, long downloadedBytes) {
        this.owner = owner;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.outputFile = outputFile;
        this.index = index;
        this.downloadedBytes = downloadedBytes;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(this.owner.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // For every thread but the last, endOffset is the plain chunk length, so the last byte
            // requested is (index + 1) × length - 1. With length 333, thread 1 asks for bytes up
            // to 665, whatever its resumed start. The last thread asks for everything from its
            // start to the end of the file.
            String str = "bytes=" + this.startOffset + "-" + ((index + 1)*endOffset - 1);
            if (index == (this.owner.threadCount - 1)) {
                str = "bytes=" + this.startOffset + "-";
            }
            conn.setRequestProperty("Range", str);
            InputStream inStream = conn.getInputStream();
            byte[] buffer = new byte[4096];
            int bufLen;
            while ((bufLen = inStream.read(buffer)) != -1) {
                // 暂停: 保存当前进度后退出
                if (this.owner.task.state == HttpDownloader.DOWNLOAD_PAUSE) {
                    try {
                        inStream.close();
                        this.outputFile.close();
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Saved under "appName:index", the same key format that start resets to "0".
                    GMUtils.saveToPrefs(this.owner.context,
                            this.owner.task.appName + ":" + this.index,
                            this.downloadedBytes + "");
                    return;
                }

                this.outputFile.write(buffer, 0, bufLen);
                downloadedBytes += bufLen;

            }
            outputFile.close();
            inStream.close();
            return;
        } catch (Exception e) {
            // Any failure in this thread puts the whole task in the error state.
            this.owner.task.updateState(HttpDownloader.DOWNLOAD_ERROR);
            e.printStackTrace();
        }
    }
}
