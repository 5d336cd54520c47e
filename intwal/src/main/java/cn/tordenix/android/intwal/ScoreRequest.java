package cn.tordenix.android.intwal;

import java.util.HashMap;

public class ScoreRequest {
    HashMap params = new HashMap();

    String url;

    UpCallback callback;

    private static int lastRequestId = 0;

    /**
     * Numbers the requests of this process from 1, so the callback can tell them apart.
     */
    final int requestId;

    public ScoreRequest(String url, HashMap params, UpCallback callback) {
        super();
        this.url = url;
        this.params = params;
        this.callback = callback;
        synchronized (ScoreRequest.class) {
            this.requestId = ++lastRequestId;
        }
    }

    /**
     * Sends the request on a new thread through ScoreRequestRunnable and returns at once.
     */
    public void start2() {
        Thread thread = new Thread(new ScoreRequestRunnable(this));
        thread.start();
    }
}
