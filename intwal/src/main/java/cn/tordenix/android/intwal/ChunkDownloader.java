/*
 * Downloads one URL into a local file using several threads, each fetching one byte range. start
 * asks the server for the length, preallocates the file when it is empty, and then starts one
 * DownloadThread per range, resuming each from chunkOffsets. getProgress sums the threads' byte
 * counts into the shared HttpDownloader task. The prefs keys "appName:index" are shared with
 * DownloadThread, which writes its count there on pause.
 */
package cn.tordenix.android.intwal;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChunkDownloader {
    /**
     * 核心下载代码
     * 
     */
    String url;

    int threadCount;

    Context context;

    private int contentLength;

    private String savePath;

    HttpDownloader task;

    private DownloadThread[] threads;

    long[] chunkOffsets;

    public ChunkDownloader(Context context, String url, String savePath,
            int threadCount, HttpDownloader task, long[] chunkOffsets) {
        this.url = url;
        this.threadCount = threadCount;
        threads = new DownloadThread[threadCount];
        this.savePath = savePath;
        this.task = task;
        this.context = context;
        this.chunkOffsets = chunkOffsets;
    }

    /**
     * The first connection is only used to learn the length. The file is preallocated only when it
     * is empty, and only then are each thread's saved progress and offset reset to 0.
     */
    public void start() throws IOException {
        // The state moves to DOWNLOAD_BEGIN before any thread starts, because the threads stop as
        // soon as they see DOWNLOAD_PAUSE and would otherwise quit at once on a leftover pause.
        if (task.state != HttpDownloader.DOWNLOAD_BEGIN) {
            task.updateState(HttpDownloader.DOWNLOAD_BEGIN);
        }
        URL downloadUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) downloadUrl
                .openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        contentLength = conn.getContentLength();
        task.totalBytes = contentLength;
        conn.disconnect();

        RandomAccessFile randout = new RandomAccessFile(savePath, "rw");
        try {
            if (randout.length() < 1) {
                // 初始化下载空间
                randout.setLength(contentLength);
                for (int i = 0; i < threadCount; i++) {
                    GMUtils.saveToPrefs(context, task.appName + ":" + i, "0");
                    // A file that already holds data skips this reset, so the chunkOffsets passed
                    // in by the caller decide where each thread resumes.
                    chunkOffsets[i] = 0;
                }
            }
        } finally {
            randout.close();
        }

        // With contentLength 1000 and 3 threads, range is 333, so the threads start at 0, 333 and
        // 666 plus their saved offsets. The last thread gets endPos 1000 - 666 = 334. For the
        // other threads, endPos stays the plain chunk length, which DownloadThread turns into an
        // end byte.
        long range = contentLength / threadCount;
        for (int i = 0; i < threadCount; i++) {
            long startPos = i * range + chunkOffsets[i];
            long endPos = range;
            if (i == (threadCount - 1)) {
                endPos = contentLength - startPos;
            }
            RandomAccessFile outfile = new RandomAccessFile(savePath, "rw");
            outfile.seek(startPos);
            threads[i] = new DownloadThread(this, startPos, endPos, outfile, i,
                    chunkOffsets[i]);
            threads[i].start();
        }

    }

    public double getProgress() {
        int downloadedBytes = 0;
        for (int i = 0; i < threadCount; i++) {
            if (threads[i] != null) {
                downloadedBytes += threads[i].downloadedBytes;
            }
        }

        task.downloadedBytes = downloadedBytes;

        // The ratio runs from 0 to 1; for example, 250 of 1000 bytes gives 0.25. Threads not yet
        // created count as 0.
        return downloadedBytes * 1.0 / contentLength;
    }
}
