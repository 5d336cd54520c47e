/*
 * Runs the library's public pieces end to end against a local WallServer under Robolectric and
 * prints what each one produces. A temp directory holds a random apk, a score reply and a wall
 * page. The run downloads the apk, polling the main looper until the install intent appears, and
 * reads back the signed download record. It then tries a non-apk URL, answers the notification's
 * dialog, opens the wall with the demo package installed, gathers device info, sends a score
 * request and starts Adapter32 in a layout. The steps share the host activity, the server, the
 * download manager from getInstance and GMUtils' static state, so their order matters.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.aduu.android.AdManager;
import cn.tordenix.android.intwal.DeviceInfo;
import cn.tordenix.android.intwal.DownloadTaskManager;
import cn.tordenix.android.intwal.DownloadUi;
import cn.tordenix.android.intwal.GMUtils;
import cn.tordenix.android.intwal.Md5Util;
import cn.tordenix.android.intwal.OpenIntegralWall;
import cn.tordenix.android.intwal.ScoreRequest;
import cn.tordenix.android.intwal.TordenixAlertActivity;
import cn.tordenix.android.intwal.TordenixIntWaActivity;
import cn.tordenix.android.intwal.UpCallback;
import com.jallatix.android.agg.adapter.Adapter32;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import wallserver.WallServer;

/**
 * The host app's part, run under Robolectric, which plays the device: a download, the offer
 * wall, the notification's question, device info, a score request, MD5 and the aggregator's banner.
 */
@RunWith(RobolectricTestRunner.class)
public class WallExample {
    @Test
    public void run() throws Exception {
        File dir = Files.createTempDirectory("wall").toFile();
        byte[] apk = new byte[300000];
        // A fixed seed gives the same apk bytes on every run, and the later byte comparison
        // against the installed file checks them.
        new Random(7).nextBytes(apk);
        Files.write(new File(dir, "demo.apk").toPath(), apk);
        Files.write(new File(dir, "score").toPath(), "1,25".getBytes());
        Files.write(new File(dir, "wall.html").toPath(), "<html>offers</html>".getBytes());
        // The delay of 100 is the value DownloadTest gives its slow server. It keeps the download
        // running long enough for the notification to be caught.
        WallServer server = new WallServer(dir, 100);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Download the app, then the question of its notification
        final String[] progress = new String[1];
        // Keeps only the latest progress broadcast; each one carries the package name in "name"
        // and a float percentage in "progress".
        host.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                progress[0] = intent.getStringExtra("name") + " " + intent.getFloatExtra("progress", 0) + "%";
            }
        }, new IntentFilter("tordenix.down.action"));
        new DownloadUi(host, "Demo", server.url("demo.apk"), "com.example.demo").startDownload();
        NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent install = null;
        Notification shown = null;
        Object text = null;
        // Polls up to 300 times, 100 ms apart, draining the main looper each round so
        // DownloadHandler's messages run. The first active notification is kept for its content
        // intent, while its text is read again each round so the last value is printed. The loop
        // ends once a started activity, the install intent, is recorded.
        for (int i = 0; i < 300 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shown == null && nm.getActiveNotifications().length > 0) {
                shown = nm.getActiveNotifications()[0].getNotification();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (nm.getActiveNotifications().length > 0) {
                text = nm.getActiveNotifications()[0].getNotification().extras.get(Notification.EXTRA_TEXT);
            }
            install = shadowOf(host).getNextStartedActivity();
            Thread.sleep(100);
        }
        System.out.println("notification: " + text
                + ", last: " + progress[0]);
        System.out.println("install: " + install.getAction() + " " + install.getData());
        System.out.println("same bytes: " + java.util.Arrays.equals(apk,
                Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        // The stored record is prefixed with its MD5 digest; verifyAndUnwrap gives the list of
        // downloaded names, or "" if the text was altered.
        System.out.println("downloaded: " + GMUtils.verifyAndUnwrap(
                GMUtils.readFromSdCard(host, ".downName.txt", "example")));
        // An HTML URL is not taken as an apk. The task obtained again by the same URL and name
        // reports its state, which DownloadTest expects to be the error state.
        new DownloadUi(host, "Page", server.url("wall.html"), "com.example.page").startDownload();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("not an .apk: state " + DownloadTaskManager.getInstance()
                .obtainTask(host, null, server.url("wall.html"), "com.example.page").getState()
                + ", toast: " + ShadowToast.getTextOfLatestToast());
        // The notification's content intent carries the task's NOTID, so the alert activity built
        // from it asks the dialog question. Button -1 is DialogInterface.BUTTON_POSITIVE, the
        // go-on choice.
        TordenixAlertActivity alert = Robolectric.buildActivity(TordenixAlertActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        System.out.println("alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("alert OK: finishing=" + alert.isFinishing()
                + " result=" + shadowOf(alert).getResultCode());

        // The wall, with the downloaded app installed
        PackageInfo demo = new PackageInfo();
        demo.packageName = "com.example.demo";
        demo.applicationInfo = new ApplicationInfo();
        demo.applicationInfo.packageName = demo.packageName;
        // Installing a package with the demo's name lets the wall's offer list match it, so the
        // page can mark that offer complete.
        shadowOf(host.getPackageManager()).installPackage(demo);
        OpenIntegralWall.openWall(host, server.url("wall.html"),
                "Other,com.example.other|Demo,com.example.demo");
        TordenixIntWaActivity wall = Robolectric.buildActivity(TordenixIntWaActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The wall's view is built in code with no layout IDs, so the web view is found by walking
        // the decor view.
        WebView web = findWebView((ViewGroup) wall.getWindow().getDecorView());
        System.out.println("wall loads: " + shadowOf(web).getLastLoadedUrl());
        // The client's onPageFinished is invoked directly; the last loaded URL is printed again to
        // show any URL the client loaded in response.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.url("wall.html"));
        System.out.println("wall after page: " + shadowOf(web).getLastLoadedUrl());

        // Device info, on a device with Wi-Fi and a phone ID
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864000000000001");
        // Connected Wi-Fi and the device ID are set on the shadows before DeviceInfo is
        // constructed, so it is created on a device that already has them.
        DeviceInfo info = new DeviceInfo(host);
        info.checkEmulator(false);
        System.out.println("device info: " + info.getInfo());

        // Score request and MD5
        HashMap params = new HashMap();
        params.put("user", "demo");
        final String[] answer = new String[1];
        // start2 runs the request on a worker thread, so the answer is polled for up to ten
        // seconds. The server's score file supplies the reply.
        new ScoreRequest(server.url("score"), params, new UpCallback() {
            public void onSuccess(String result) { answer[0] = "onSuccess " + result; }
            public void onFail(String result) { answer[0] = "onFail " + result; }
        }).start2();
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(100);
        }
        System.out.println("score: " + answer[0]);
        System.out.println("md5(hello): " + Md5Util.md5("hello"));

        // The aggregator runs Adapter32 in its layout
        AdSageLayout layout = new AdSageLayout(host, AdSageSize.AdSageSize_Auto);
        host.setContentView(layout);
        Adapter32 adapter = new Adapter32(layout, new AdSageAggRation("key1", "key2"), "token");
        // No looper idle follows here, so the printed child count is what exists right after
        // startHandle returns.
        adapter.startHandle();
        System.out.println("banner: init " + AdManager.appId + ", views " + layout.getChildCount()
                + ", Auto size " + adapter.hasViewSize(AdSageSize.AdSageSize_Auto));
        adapter.onLoadAdOk();
        System.out.println("banner: ads received " + layout.getAdsReceived());
        // Stops the server; the temp directory and its files are left in place.
        server.stop();
    }

    /**
     * Depth-first search of the view tree: returns the first WebView in child order, or null when
     * there is none.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                return (WebView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
