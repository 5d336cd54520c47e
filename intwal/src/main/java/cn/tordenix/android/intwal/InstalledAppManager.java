/*
 * Tracks the user-installed packages and matches them against a channel list. loadUserApps fills
 * installedPackages, which matchInstalledApps then scans, so loadUserApps must run first or
 * nothing matches. launchApp starts a package's launcher activity. The static context is shared by
 * the single instance and is replaced by each getInstance call.
 */
package cn.tordenix.android.intwal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * use to manage Installed Apps
 * 
 * getInstance() method can obtain an instance of this
 * 
 */
public class InstalledAppManager {

    public ArrayList installedPackages = new ArrayList();

    public static InstalledAppManager instance = null;

    private static Context context;

    public static InstalledAppManager getInstance(Context ctx) {
        // Each call overwrites the shared context, even when the instance already exists.
        context = ctx;
        if (instance == null) {
            instance = new InstalledAppManager();
        }
        return instance;
    }

    /**
     * 
     * 获取本机上安装的所有第三方Apps
     *
     */
    public void loadUserApps() {
        installedPackages.clear();
        List allApps = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < allApps.size(); i++) {
            PackageInfo packageInfo = (PackageInfo) allApps.get(i);
            // FLAG_SYSTEM is a single positive bit, so the masked value is either 0 or positive.
            // Only packages without that bit are kept.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                installedPackages.add(packageInfo);
            }
        }
    }

    /**
     * 
     * 获取渠道列表中与手机上安装Apps的交集，返回手机上安装的渠道列表
     * 
     */
    public String matchInstalledApps(String channelList,
            ArrayList installApps) {

        // channelList has the form "name,package|name,package", and every entry needs a comma.
        // Every package name is recorded in GMUtils.itemList and in the file, installed or not.
        // Matches are prepended, so "A,p.a|B,p.b" with both installed gives "B,p.b|A,p.a|", and
        // installApps receives 0 and 1.
        String[] channels = channelList.split("\\|");
        String appList = "";

        for (int j = 0; j < channels.length; j++) {
            // An entry with extra commas keeps only its first two parts; "A,p.a,x" is read as name
            // A with package p.a.
            String[] temp = channels[j].split(",");

            GMUtils.itemList.add(temp[1]);
            GMUtils.appendToFile(this.context, temp[1] + ",",
                    ".listPackName.txt", "GetInstallAPK.79");
            // The scan for an entry ends at the first installed match that is also in
            // cachedChannel. An installed app missing from cachedChannel is passed over, and the
            // scan goes on.
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo packageInfo = (PackageInfo) installedPackages
                        .get(i);
                if (temp[1].equals(packageInfo.packageName)) {
                    // An installed match also has to appear in GMUtils.cachedChannel, the apps
                    // downloaded through the library.
                    if (GMUtils.cachedChannel.contains(temp[1])) {
                        appList = temp[0] + "," + temp[1] + "|" + appList;
                        installApps.add(j);
                        DebugLog.log("Name=" + temp[0] + "__id=" + temp[1]
                                + "_mId=" + j);
                        break;
                    }
                }
            }
        }
        DebugLog.log("result" + appList);
        return appList;
    }

    /**
     * 
     * 开启应用程序
     * 
     */
    public void launchApp(String packagename) {
        // Resolves the package's launcher activities and starts the first one as a new task, which
        // a non-activity context requires. A package that is not installed throws
        // NameNotFoundException, and one with no launcher activity makes next() throw
        // NoSuchElementException. Both are caught, and nothing starts.
        Intent intent = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    packagename, 0);
            PackageManager pManager = context.getPackageManager();
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = pManager.queryIntentActivities(
                    resolveIntent, 0);

            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
