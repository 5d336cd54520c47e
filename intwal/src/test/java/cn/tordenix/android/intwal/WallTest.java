/*
 * Robolectric tests of the offer wall screen. OpenIntegralWall.openWall asks the host to start
 * TordenixIntWaActivity, and the test builds that activity from the recorded intent. It then
 * drives the layout's WebView clients, progress bar, loading view and error dialog through their
 * shadows. install is also used by InfoTest to fake installed packages. Static state such as
 * GMUtils.cachedChannel and OpenIntegralWall.getInstance().first carries over between tests, so
 * tests set or check it explicitly.
 */
package cn.tordenix.android.intwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WallTest {
    /**
     * The shadow WebView only records loads of this URL; nothing is fetched.
     */
    private static final String PAGE = "http://localhost/wall.html";

    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Puts packageName on both PackageInfo and its ApplicationInfo so lookups through either
     * agree. flags lets a test mark a package as a system app.
     */
    static void install(Activity activity, String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * openWall only records a start request on the host, and Robolectric does not launch it. The
     * recorded intent is therefore used to build and set up the wall activity here, and its layout
     * is returned.
     */
    private IntWaWebLayout openWall(String offers) {
        OpenIntegralWall.openWall(host, PAGE, offers);
        return Robolectric.buildActivity(TordenixIntWaActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get().layout;
    }

    @Test
    public void wallLoadsPageAndMarksDownloadedInstalledOffers() {
        install(host, "com.a", 0);
        install(host, "com.b", 0);
        install(host, "com.c", 0);
        // com.a and com.b are saved as downloaded, while com.c is installed but left out.
        // cachedChannel is cleared because InfoTest sets this static field.
        GMUtils.saveToSdCard(host, ".downName.txt", GMUtils.wrapWithSign(",com.a,com.b"), "test");
        GMUtils.cachedChannel = "";

        // In this offer list com.a is at position 0, com.c at 1 and com.b at 2. The setcomplete
        // calls expected below carry 0 and 2, the downloaded ones.
        IntWaWebLayout layout = openWall("A,com.a|C,com.c|B,com.b");
        assertTrue(OpenIntegralWall.getInstance().first);
        WebView web = layout.m_webView;
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true and then recording the offer URL means the client loads links into the
        // same WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost/offer.html"));
        assertEquals("http://localhost/offer.html", shadowOf(web).getLastLoadedUrl());

        final List<String> loaded = new ArrayList<String>();
        // The layout's WebView is swapped for one that records loadUrl. onPageFinished still gets
        // the old view, yet the calls are expected in this recorder, so the client must reach the
        // view through layout.m_webView.
        layout.m_webView = new WebView(host) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        client.onPageFinished(web, PAGE);
        assertEquals(Arrays.asList("javascript:setcomplete('0')", "javascript:setcomplete('2')"), loaded);
        // After the page finishes, completedIds is expected drained, the static first flag off and
        // the loading view hidden.
        assertTrue(layout.completedIds.isEmpty());
        assertFalse(OpenIntegralWall.getInstance().first);
        assertEquals(View.GONE, layout.loadingView.getVisibility());
    }

    @Test
    public void progressBarGrowsUntilPagePast40() {
        IntWaWebLayout layout = openWall("");
        // Sixty seconds of looper time run the progress bar's posted steps. Its width is expected
        // within 20 px of the screen width but short of it; on a 1080 px screen, between 1060 and
        // 1079.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        int width = layout.progressView.getProgressWidth();
        assertTrue(width >= layout.displayMetrics.widthPixels - 20);
        assertTrue(width < layout.displayMetrics.widthPixels);

        // At 40 both views stay visible and at 41 both hide, so the page must be past 40 before
        // the bar is hidden.
        shadowOf(layout.m_webView).getWebChromeClient().onProgressChanged(layout.m_webView, 40);
        assertEquals(View.VISIBLE, layout.loadingView.getVisibility());
        assertEquals(View.VISIBLE, layout.progressView.getVisibility());
        shadowOf(layout.m_webView).getWebChromeClient().onProgressChanged(layout.m_webView, 41);
        assertEquals(View.GONE, layout.loadingView.getVisibility());
        assertEquals(View.GONE, layout.progressView.getVisibility());
    }

    @Test
    public void failedPageDialogGoesBack() {
        IntWaWebLayout layout = openWall("");
        WebView web = layout.m_webView;
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A load error is expected to hide the WebView and show a dialog with a fixed message.
        client.onReceivedError(web, -2, "no network", PAGE);
        assertEquals(View.GONE, web.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打开页面失败！请检查网络是否连接！", shadowOf(dialog).getMessage());
        // canGoBack is set after the dialog appears, so the choice between going back and closing
        // is expected when the button is clicked. idle() then runs whatever the click posted.
        shadowOf(web).setCanGoBack(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.VISIBLE, web.getVisibility());
        // The layout's context is the wall activity; going back must leave it running.
        assertFalse(((Activity) layout.context).isFinishing());

        client.onReceivedError(web, -2, "no network", PAGE);
        // With no history, the same button is expected to finish the wall activity instead.
        shadowOf(web).setCanGoBack(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Activity) layout.context).isFinishing());
    }
}
