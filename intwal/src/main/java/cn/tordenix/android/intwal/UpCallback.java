/*
 * Host code implements both methods. Because they run off the main thread, any view update has to
 * be posted back to it.
 */
package cn.tordenix.android.intwal;

/**
 * Handed in by the host app to ScoreRequest; called on the request's worker thread with
 * "requestId_score", or "requestId_-100" / "requestId_-200" on failure.
 */
public interface UpCallback {
    void onSuccess(String result);

    void onFail(String result);
}
