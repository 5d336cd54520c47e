package cn.tordenix.android.intwal;

import java.util.HashMap;

public class ScoreRequest {
    HashMap params = new HashMap();

    String url;

    UpCallback callback;

    public ScoreRequest(String url, HashMap params, UpCallback callback) {
        super();
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Sends the request on a new thread through RequestTask and returns at once.
     */
    public void start2() {
        Thread thread = new Thread(new RequestTask(this));
        thread.start();
    }
}
