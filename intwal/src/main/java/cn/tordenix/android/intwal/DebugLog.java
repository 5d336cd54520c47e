/*
 * Writes debug messages to the Android log under the tag Tordenix.
 */
package cn.tordenix.android.intwal;

import android.util.Log;

public class DebugLog {
    public static void log(String msg) {
        Log.d("Tordenix", msg);
    }
}
