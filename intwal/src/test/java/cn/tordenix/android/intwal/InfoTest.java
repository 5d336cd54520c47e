/*
 * Robolectric tests for the wall's helpers: installed-app filtering and offer matching, the device
 * info string, the mobile network codes, score requests and MD5. Each test gets a freshly set-up
 * Activity as host. Fake packages, the network and telephony state are fed to the code under test
 * through the host's shadowed system services. Score requests go over HTTP to a WallServer that
 * serves a temporary folder. The callback's answer comes back to the test thread through a
 * one-slot queue.
 */
package cn.tordenix.android.intwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import wallserver.WallServer;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * Gives a fresh folder for each test. It is the root that WallServer serves, so a file named
     * "score" written here becomes the body of the /score response.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity host;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start activities
        // and hand out the shadowed system services used below.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void installedAppsMatchOnlyDownloadedOnes() throws Exception {
        WallTest.install(host, "com.a", 0);
        // Only com.sys carries FLAG_SYSTEM; the asserts below expect loadUserApps to keep com.a
        // and com.c and leave it out.
        WallTest.install(host, "com.sys", ApplicationInfo.FLAG_SYSTEM);
        WallTest.install(host, "com.c", 0);
        InstalledAppManager apps = InstalledAppManager.getInstance(host);
        apps.loadUserApps();
        ArrayList<String> names = new ArrayList<String>();
        // installedPackages is walked as plain Objects and cast, since the test expects
        // PackageInfo entries in it.
        for (Object info : apps.installedPackages) {
            names.add(((PackageInfo) info).packageName);
        }
        assertTrue(names.containsAll(Arrays.asList("com.a", "com.c")));
        assertFalse(names.contains("com.sys"));

        // cachedChannel is a static field (WallTest clears it too), so it is set here rather than
        // relied on. Traced: with ",com.a" and the offers "A,com.a|C,com.c|X,com.x", only the A
        // entry is expected back; com.c is installed but not listed, and com.x is neither. ids is
        // expected to gain one 0. Every offered package, matched or not, is expected in itemList
        // and at the end of .listPackName.txt, each followed by a comma.
        GMUtils.cachedChannel = ",com.a";
        ArrayList ids = new ArrayList();
        assertEquals("A,com.a|", apps.matchInstalledApps("A,com.a|C,com.c|X,com.x", ids));
        assertEquals(Arrays.asList(0), ids);
        assertTrue(GMUtils.itemList.containsAll(Arrays.asList("com.a", "com.c", "com.x")));
        assertTrue(GMUtils.readFromSdCard(host, ".listPackName.txt", "test").endsWith("com.a,com.c,com.x,"));

        // Only com.a is given a MAIN/LAUNCHER activity, so launchApp is expected to start it and
        // start nothing for com.c.
        ComponentName main = new ComponentName("com.a", "com.a.Main");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(main, launcher);
        apps.launchApp("com.a");
        assertEquals(main, shadowOf(host).getNextStartedActivity().getComponent());
        apps.launchApp("com.c");
        // getNextStartedActivity takes the intent off the shadow's queue, so null means the second
        // call started no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Makes a connected network of the given type and subtype the active one. mTypeName is set by
     * reflection because ShadowNetworkInfo.newInstance takes no type name.
     */
    private void setNetwork(int type, int subtype, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void deviceInfoGivesItsFieldsInOrder() {
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, "WIFI");
        shadowOf(telephony()).setDeviceId("864000000000001");
        DeviceInfo info = new DeviceInfo(host);
        info.checkEmulator(false);
        // The -1 limit keeps trailing empty fields, so "a||" splits into 3 and the count of 13
        // includes any empty ones at the end.
        String[] fields = info.getInfo().split("\\|", -1);
        assertEquals(13, fields.length);
        assertEquals("0", fields[0]);
        assertEquals(Build.VERSION.RELEASE, fields[1]);
        assertEquals(info.getScreenSize(), fields[2]);
        assertEquals("864000000000001", fields[5]);
        assertEquals("2", fields[9]);
        assertEquals("5", fields[10]);
        assertEquals("1", fields[11]);

        // A second DeviceInfo is built with a device id of zeros; its info string is expected to
        // start with field 0 as 1 instead of 0.
        shadowOf(telephony()).setDeviceId("000000000000000");
        DeviceInfo emulator = new DeviceInfo(host);
        emulator.checkEmulator(false);
        assertTrue(emulator.getInfo().startsWith("1|"));
    }

    @Test
    public void mobileNetworkCodesFollowOperatorAndSubtype() {
        // Each row holds the SIM operator, the mobile subtype, and then the expected networkType
        // and networkSubtype. For example, "46000" with EDGE should give 1 and 3, while "31026"
        // with UNKNOWN should give 0 and 5.
        Object[][] cases = {
                { "46000", TelephonyManager.NETWORK_TYPE_EDGE, 1, 3 },
                { "46001", TelephonyManager.NETWORK_TYPE_UMTS, 3, 2 },
                { "46003", TelephonyManager.NETWORK_TYPE_LTE, 2, 6 },
                { "31026", TelephonyManager.NETWORK_TYPE_UNKNOWN, 0, 5 } };
        DeviceInfo info = new DeviceInfo(host);
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, "WIFI");
        for (Object[] c : cases) {
            shadowOf(telephony()).setSimOperator((String) c[0]);
            setNetwork(ConnectivityManager.TYPE_MOBILE, (Integer) c[1], "MOBILE");
            // The one DeviceInfo is reused, so networkType is put back to 0 before each update;
            // each row then starts from the same state, not from the previous row's result.
            info.networkType = 0;
            info.updateNetworkType(host);
            assertEquals("operator " + c[0], c[2], info.networkType);
            assertEquals("subtype " + c[1], c[3], info.networkSubtype);
        }
    }

    /**
     * Runs one ScoreRequest against a server with no pause. When answer is null no score file is
     * written, so the server answers 404. The callback's text is returned.
     */
    private String score(String answer) throws Exception {
        WallServer server = new WallServer(folder.getRoot(), 0);
        if (answer != null) {
            Files.write(new File(folder.getRoot(), "score").toPath(), answer.getBytes());
        }
        // Capacity one: it hands the single expected callback to this thread. poll gives null
        // after 10 s if none came, and the replace below would then throw NullPointerException.
        final BlockingQueue<String> results = new ArrayBlockingQueue<String>(1);
        HashMap params = new HashMap();
        params.put("user", "u1");
        ScoreRequest request = new ScoreRequest(server.url("score"), params, new UpCallback() {
            public void onSuccess(String result) {
                results.add("onSuccess " + result);
            }

            public void onFail(String result) {
                results.add("onFail " + result);
            }
        });
        request.start2();
        String result = results.poll(10, TimeUnit.SECONDS);
        // stop(0) closes the server at once without waiting for open exchanges, freeing its port
        // before the next call.
        server.stop();
        // The request id differs per request, so " <id>_" is rewritten to " id_". For example, id
        // 7 turns "onSuccess 7_25.0" into "onSuccess id_25.0".
        return result.replace(" " + request.requestId + "_", " id_");
    }

    @Test
    public void scoreRequestReportsTheScore() throws Exception {
        // The body "x,25" is expected to come back as onSuccess with the number after the comma,
        // as the float 25.0.
        assertEquals("onSuccess id_25.0", score("x,25"));
    }

    @Test
    public void scoreFailuresReportTheirCodes() throws Exception {
        // Three failure cases are expected: a missing file (404) gives -100, a body "ok" without
        // the x,score form gives -200, and a negative score is still passed on, as -3.0, but
        // through onFail.
        assertEquals("onFail id_-100", score(null));
        assertEquals("onFail id_-200", score("ok"));
        assertEquals("onFail id_-3.0", score("x,-3"));
    }

    @Test
    public void md5GivesLowercaseHexDigest() {
        // The known MD5 of "hello", as 32 lowercase hex digits.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Md5Util.md5("hello"));
    }
}
