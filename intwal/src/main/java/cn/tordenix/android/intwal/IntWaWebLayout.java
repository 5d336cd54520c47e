/*
 * Builds the wall's screen in its constructor. It loads the user's installed apps, fills
 * cachedChannel from the signed download record once per process, and matches the offers string
 * against installed apps into completedIds. It then stacks a web view, a centred spinner and a
 * thin top bar, and starts loading the URL. ProgressView draws its bar from frameCount, and a
 * ScrollRunnable holding this layout is posted after the load starts.
 */
package cn.tordenix.android.intwal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * The wall's view, built in code: the web view, a loading view in its middle and a progress bar
 * along its top that grows until the page is past 40% or done.
 */
class IntWaWebLayout extends FrameLayout {
    Context context;

    WebView m_webView;

    /**
     * Indexes, in the wall's offer list, of the offers whose apps were downloaded and are
     * installed; each is marked on the page when it finishes.
     */
    ArrayList<Integer> completedIds = new ArrayList<Integer>();

    View loadingView;

    ProgressView progressView;

    boolean pageLoaded;

    DisplayMetrics displayMetrics;

    int frameCount = 0;

    Handler handler = new Handler();

    ScrollRunnable scrollRunnable = new ScrollRunnable(this);

    IntWaWebLayout(Context context, String url, String offers) {
        super(context);
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();

        InstalledAppManager apps = InstalledAppManager.getInstance(context);
        apps.loadUserApps();
        // The file is read only while cachedChannel is still the initial literal, so later walls
        // in the same process reuse the first verified value.
        if (GMUtils.cachedChannel == "") {
            GMUtils.cachedChannel = GMUtils.verifyAndUnwrap(GMUtils.readFromSdCard(context,
                    ".downName.txt", "IntWaWebLayout.58"));
        }
        // A null or empty offers string skips matching and leaves completedIds empty.
        if (offers != null && offers.length() > 0) {
            apps.matchInstalledApps(offers, completedIds);
        }

        m_webView = new WebView(context);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setBlockNetworkImage(true);
        m_webView.setWebViewClient(new IntWaWebViewClient(this));
        m_webView.setWebChromeClient(new ProgressChromeClient(this));
        addView(m_webView);

        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressView = new ProgressView(context);
        // The bar is 4 density-independent pixels tall: 4 × density, truncated to int, for example
        // 12 px at density 3.0.
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (4 * displayMetrics.density), Gravity.TOP));

        m_webView.loadUrl(url);
        // A Handler built with no looper uses the constructing thread's looper, so the runnable
        // runs there after the constructor returns.
        handler.post(scrollRunnable);
    }

    /**
     * Back in the web view where it can go back, else the wall closes.
     */
    void goback() {
        if (m_webView.canGoBack()) {
            m_webView.setVisibility(View.VISIBLE);
            m_webView.goBack();
        } else {
            ((Activity) context).finish();
        }
    }

    class ProgressView extends View {
        final Paint paint = new Paint();

        ProgressView(Context context) {
            super(context);
            paint.setColor(Color.rgb(0x21, 0x96, 0xf3));
        }

        int getProgressWidth() {
            // Width in pixels is frameCount × 10, so 25 frames draw 250 px. Nothing here limits it
            // to the view's width.
            return frameCount * 10;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getProgressWidth(), getHeight(), paint);
        }
    }
}
