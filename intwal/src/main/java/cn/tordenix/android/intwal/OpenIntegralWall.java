/*
 * Keeps one lazily created instance whose first flag openWall sets, then starts
 * TordenixIntWaActivity with the url and offers extras for the wall to read.
 */
package cn.tordenix.android.intwal;

import android.app.Activity;
import android.content.Intent;

/**
 * The host app's start of the offer wall.
 */
public class OpenIntegralWall {
    private static OpenIntegralWall instance = null;

    /**
     * True from opening until the wall's first page has finished or failed.
     */
    boolean first;

    /**
     * Null until the wall is first opened.
     */
    public static OpenIntegralWall getInstance() {
        return instance;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    /**
     * Opens the wall's page; offers is the wall's list "name,package|name,package", whose
     * installed and downloaded apps the page marks complete.
     */
    public static void openWall(Activity activity, String url, String offers) {
        if (instance == null) {
            instance = new OpenIntegralWall();
        }
        // Set to true on every open, even when the instance already existed, so each wall start
        // begins with first true.
        instance.first = true;
        Intent intent = new Intent(activity, TordenixIntWaActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("offers", offers);
        activity.startActivity(intent);
    }
}
