/*
 * Checks the download path from DownloadUi through HttpDownloader and ChunkDownloader to the
 * install intent, the signed record and the notification's dialog, against local WallServers. Each
 * test writes the same seeded random 384 KiB apk into a temp folder. The fast server has no delay,
 * and the slow one runs at 100, slow enough for a download to be paused partway. Broadcasts on
 * tordenix.down.action are collected in order, and helpers find tasks by name, wait for the
 * install activity and click dialog buttons with the main looper drained on both sides.
 */
package cn.tordenix.android.intwal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wallserver.WallServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The paused test expects thread i's bytes to start at i × RANGE, so the 3 × RANGE apk is
     * split into three equal ranges.
     */
    private static final int RANGE = 128 * 1024;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] apk = new byte[3 * RANGE];
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private WallServer fast;
    private WallServer slow;
    private Activity host;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        new Random(3).nextBytes(apk);
        // A delay of 0 means none. Both servers serve the same folder, so any file written there
        // can be reached from either.
        fast = new WallServer(folder.getRoot(), 0);
        slow = new WallServer(folder.getRoot(), 100);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        host.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("tordenix.down.action"));
    }

    @After
    public void tearDown() {
        fast.stop();
        slow.stop();
    }

    private String serve(WallServer server, String name) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), apk);
        return server.url(name);
    }

    private Intent awaitInstall() throws InterruptedException {
        // Waits for Robolectric to record a started activity, which for a finished download is the
        // install intent.
        return Waits.await(() -> shadowOf(host).getNextStartedActivity());
    }

    private HttpDownloader task(String appName) {
        // The manager comes from getInstance and each test uses its own app name, so a name match
        // picks this test's task. Null means no task has that name.
        for (Object task : DownloadTaskManager.getInstance().tasks) {
            if (((HttpDownloader) task).appName.equals(appName)) {
                return (HttpDownloader) task;
            }
        }
        return null;
    }

    private void click(int button) {
        // Idling first lets the dialog shown in onCreate appear; idling afterwards lets the
        // button's listener finish before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadEndsInInstallAndSignedRecord() throws Exception {
        DownloadUi ui = new DownloadUi(host, "Demo", serve(fast, "demo.apk"), "com.example.demo");
        ui.startDownload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Demo 开始下载...", ShadowToast.getTextOfLatestToast());
        StatusBarNotification shown = notifications.getActiveNotifications()[0];
        assertEquals("已经下载:0%", shadowOf(shown.getNotification()).getContentText());
        // A second start for a task that is already running gives the already-running toast
        // instead of starting a second download.
        ui.startDownload();
        assertEquals("Demo 正在下载", ShadowToast.getTextOfLatestToast());

        Intent install = awaitInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals(0, notifications.getActiveNotifications().length);
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.example.demo", last.getStringExtra("name"));
        assertEquals(100f, last.getFloatExtra("progress", 0), 0);
        // The record is written through wrapWithSign, so it is read through verifyAndUnwrap.
        // endsWith allows names from earlier downloads to come before this one.
        String record = GMUtils.readFromSdCard(host, ".downName.txt", "test");
        assertTrue(GMUtils.verifyAndUnwrap(record).endsWith(",com.example.demo"));
    }

    @Test
    public void urlThatIsNoApkEndsInErrorState() throws Exception {
        new DownloadUi(host, "Page", serve(fast, "page.html"), "com.example.page").startDownload();
        // The state is read straight after startDownload with no wait or idle, so the non-apk case
        // must be settled before that call returns.
        assertEquals(HttpDownloader.DOWNLOAD_ERROR, task("com.example.page").getState());
    }

    @Test
    public void downloadThatFailsEndsInErrorState() throws Exception {
        // A server started and then stopped leaves a URL whose port no longer answers; a missing
        // file on the live server is the second kind of failure.
        WallServer gone = new WallServer(folder.getRoot(), 0);
        String unreachable = serve(gone, "gone.apk");
        gone.stop();
        new DownloadUi(host, "Gone", unreachable, "com.example.gone").startDownload();
        new DownloadUi(host, "Missing", fast.url("missing.apk"), "com.example.missing").startDownload();
        // The 2.5 s wait lets both workers fail before their states are read, and no install
        // activity may have started.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HttpDownloader.DOWNLOAD_ERROR, task("com.example.gone").getState());
        assertEquals(HttpDownloader.DOWNLOAD_ERROR, task("com.example.missing").getState());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void progressKeepsFractionsAndSurvivesNoLength() {
        // A bare HttpDownloader with only a context set. Progress is downloadedBytes / totalBytes
        // × 100 as a float, so 1 of 3 gives 33.33. With totalBytes still 0, it reports 0 instead
        // of dividing by zero.
        HttpDownloader task = new HttpDownloader();
        task.context = host;
        task.downloadedBytes = 1;
        task.broadcastProgress();
        task.totalBytes = 3;
        task.broadcastProgress();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, broadcasts.get(0).getFloatExtra("progress", -1), 0);
        assertEquals(100f / 3, broadcasts.get(1).getFloatExtra("progress", -1), 0.001);
    }

    @Test
    public void emptyFileDownloadsEveryRangeWhole() throws Exception {
        HttpDownloader task = new HttpDownloader();
        task.context = host;
        task.appName = "com.example.whole";
        File saved = new File(folder.getRoot(), "whole.apk");
        // Saved positions of 10 are handed in for each of the 3 threads while the target file does
        // not exist yet, and the result must still equal the whole apk.
        ChunkDownloader job = new ChunkDownloader(host, serve(fast, "whole-source.apk"), saved.getPath(), 3, task,
                new long[] {10, 10, 10});
        job.start();
        // A progress of 1 or more marks the job as complete.
        Waits.await(() -> job.getProgress() >= 1 ? job : null);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void signedRecordRefusesChangedText() {
        String record = GMUtils.wrapWithSign(",com.a,com.b");
        assertEquals(",com.a,com.b", GMUtils.verifyAndUnwrap(record));
        // Changing one name in the text makes the digest disagree, and a string shorter than 32
        // characters has no digest at all.
        assertEquals("", GMUtils.verifyAndUnwrap(record.replace("com.b", "com.c")));
        assertEquals("", GMUtils.verifyAndUnwrap("short"));
    }

    @Test
    public void pausedDownloadResumesFromSavedOffsets() throws Exception {
        DownloadUi ui = new DownloadUi(host, "Demo", serve(slow, "paused.apk"), "com.example.paused");
        ui.startDownload();
        // After one second on the slow server, removeTaskByName must return non-zero for the
        // running task. The following wait gives the threads time to save their offsets in
        // preferences under "name:index".
        Thread.sleep(1000);
        assertNotEquals(0, DownloadTaskManager.getInstance().removeTaskByName("com.example.paused"));
        Thread.sleep(1500);
        // Bytes fetched before the pause are not fetched again: change them on the server.
        byte[] changed = apk.clone();
        // Flipping the low bit of every byte thread i had saved, from i × RANGE up to its offset,
        // means a resume that fetched them again would install different bytes. For example, an
        // offset of 5000 for thread 1 flips bytes 131072 to 136071.
        for (int i = 0; i < 3; i++) {
            long saved = Long.parseLong(GMUtils.readFromPrefs(host, "com.example.paused:" + i));
            assertTrue("thread " + i + " saved " + saved, saved > 0 && saved < RANGE);
            for (int b = 0; b < saved; b++) {
                changed[i * RANGE + b] ^= 1;
            }
        }
        Files.write(new File(folder.getRoot(), "paused.apk").toPath(), changed);

        // Starting again with the same name resumes the task, so the installed file must equal the
        // original apk: old bytes from disk and the rest from the changed server file, which is
        // unchanged past each offset.
        ui.startDownload();
        Intent install = awaitInstall();
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void notificationAlertGoesOnOrPauses() throws Exception {
        new DownloadUi(host, "Demo", serve(slow, "alert.apk"), "com.example.alert").startDownload();
        shadowOf(Looper.getMainLooper()).idle();
        StatusBarNotification shown = notifications.getActiveNotifications()[0];
        // The content intent is the one a tap would send, and each activity built from it carries
        // the task's NOTID.
        Intent tap = shadowOf(shown.getNotification().contentIntent).getSavedIntent();

        TordenixAlertActivity ok = Robolectric.buildActivity(TordenixAlertActivity.class, tap).setup().get();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertNotEquals(HttpDownloader.DOWNLOAD_PAUSE, task("com.example.alert").getState());

        // Cancel pauses the task, clears the notification and broadcasts the notification's ID
        // under "cancel". The closing sleep gives the worker threads time before tearDown stops
        // the servers.
        TordenixAlertActivity cancel = Robolectric.buildActivity(TordenixAlertActivity.class, tap).setup().get();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancel.isFinishing());
        assertEquals(HttpDownloader.DOWNLOAD_PAUSE, task("com.example.alert").getState());
        assertEquals(0, notifications.getActiveNotifications().length);
        assertEquals(shown.getId(), broadcasts.get(broadcasts.size() - 1).getIntExtra("cancel", -1));
        Thread.sleep(1200);
    }

    @Test
    public void wallStartedFromNotificationAsksTheSame() throws Exception {
        new DownloadUi(host, "Demo", serve(slow, "wall.apk"), "com.example.wall").startDownload();
        shadowOf(Looper.getMainLooper()).idle();
        StatusBarNotification shown = notifications.getActiveNotifications()[0];
        // NOTID is passed as a string because the activity reads it with getStringExtra and
        // Integer.parseInt.
        Intent start = new Intent(host, TordenixIntWaActivity.class).putExtra("NOTID", "" + shown.getId());

        // Started with NOTID, the wall shows only the question, so the same buttons must give the
        // same results as in the alert activity.
        TordenixIntWaActivity ok = Robolectric.buildActivity(TordenixIntWaActivity.class, start).setup().get();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());

        TordenixIntWaActivity cancel = Robolectric.buildActivity(TordenixIntWaActivity.class, start).setup().get();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancel.isFinishing());
        assertEquals(HttpDownloader.DOWNLOAD_PAUSE, task("com.example.wall").getState());
        assertEquals(0, notifications.getActiveNotifications().length);
        Thread.sleep(1200);
    }
}
