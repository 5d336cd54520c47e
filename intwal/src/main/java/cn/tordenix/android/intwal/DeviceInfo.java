/*
 * Gathers device, SIM and network details into one "|"-separated string. The constructor stores
 * the activity in a static field, which the static network helpers also read, and registers
 * batteryReceiver; checkEmulator sets emulatorFlag and unregisters that receiver. getInfo joins
 * two parts. The prefix is built once from emulatorFlag, OS release, screen size, maker and model,
 * device id, serial, Android id and IMSI. The suffix is rebuilt on each call from orientation, the
 * two network codes and the MAC address. updateNetworkType fills the network codes, with
 * setNetworkTypeFromName and getOperatorType mapping access point names or the SIM operator to an
 * operator code.
 */
package cn.tordenix.android.intwal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

// 获取设备信息及各种侦听函数定义
public class DeviceInfo {
    /**
     * This field is static, so each new DeviceInfo replaces the activity used by all instances and
     * by getActiveNetworkName. Construct one before calling that static method.
     */
    public static Activity activity;

    TelephonyManager telephonyManager = null;

    /**
     * This is 1 when checkEmulator found an emulator and 0 otherwise. It stays 0 until
     * checkEmulator runs.
     */
    public int emulatorFlag;

    public boolean hasSim = true;

    static int retryCount = 0;

    static double accumulatedValue = 0.0;

    static double totalValue = 0;

    public String macAddress = "";

    public String deviceId = "";

    public String imsi = "";

    public String androidId = "";

    String pendingInfo = "";

    public String serial = "";

    public String infoCache = "";

    protected String screenSize = "";

    protected String serialNumber;

    protected String manufacturer;

    protected String model;

    protected int orientationCache = 0;

    protected String osVersion = "";

    /**
     * Holds the operator code 1, 2 or 3 from setNetworkTypeFromName (the same codes as
     * getOperatorType), or 5 on Wi-Fi. A value of 0 means not yet known, and it makes
     * buildInfoString wait.
     */
    protected int networkType;

    /**
     * Holds the link code from updateNetworkType: 1 on Wi-Fi, or 2, 3, 5 or 6 on other links. A
     * value of 0 means not yet known.
     */
    protected int networkSubtype;

    /**
     * This is a ConnectivityReceiver given this instance. The constructor registers it for
     * ACTION_BATTERY_CHANGED, and checkEmulator unregisters it.
     */
    BroadcastReceiver batteryReceiver = new ConnectivityReceiver(this);

    public DeviceInfo(Activity activity) {
        DeviceInfo.activity = activity;
        telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        DeviceInfo.activity.registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Refreshes the network codes first, then appends the per-call suffix to the cached prefix.
     * The prefix is built only on the first call, so the values it holds are frozen then;
     * checkEmulator must run before the first getInfo, or the flag stays 0 in the cache. Because
     * getDeviceModel yields "maker|model", the result reads
     * "flag|release|WxH|maker|model|deviceId|serial|androidId|imsi|orientation|type|subtype|mac".
     */
    public String getInfo() {
        updateNetworkType(activity);
        String info = buildInfoString(activity);
        if (infoCache == "") {
            infoCache = emulatorFlag + "|" + getOsVersion() + "|"
                    + getScreenSize() + "|" + getDeviceModel() + "|"
                    + getDeviceId(activity) + "|" + getSerialNumber() + "|"
                    + getAndroidId() + "|" + getImsi() + "|";
        }
        return infoCache + info;
    }

    /**
     * Computed once from the default display's metrics and cached as "widthxheight", for example
     * "720x1280". Later rotation does not change the cached value.
     */
    public String getScreenSize() {
        if (screenSize.length() > 0) {
            return screenSize;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        screenSize = width + "x" + height;
        return screenSize;
    }

    public String getOsVersion() {
        if (osVersion.length() > 0) {
            return osVersion;
        }
        return android.os.Build.VERSION.RELEASE;
    }

    public String buildInfoString(Activity activity) {
        String info = "";
        String str = "|";
        String macAddress = getMacAddress(activity);
        int i = 0;
        // Polls up to 50 times, sleeping 50 ms each time (about 2.5 s in all), until both network
        // codes are nonzero. If nothing sets them, the string carries zeros after the wait. An
        // interrupt is only logged, and the loop keeps counting.
        while (networkType == 0 || networkSubtype == 0) {
            if (i < 50) {
                i = i + 1;
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    Log.e("UserMsg.504", "getProvider is not kong");
                }
            } else {
                break;
            }
        }
        int orientation = getOrientation(activity);
        info = orientation + str + networkType + str + networkSubtype + str
                + macAddress;
        return info;
    }

    /**
     * Returns "WIFI" for Wi-Fi. For other networks it returns the network's extra info, which for
     * mobile links is the access point name. It returns null when no network is active or
     * available.
     */
    public static String getActiveNetworkName() {
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        String networkName = null;
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {// 若不可以获取正在使用的网络类型
        } else {
            if (activeNetworkInfo.getTypeName().equals("WIFI")) {
                networkName = activeNetworkInfo.getTypeName();
            } else {
                networkName = activeNetworkInfo.getExtraInfo();
            }
        }
        return networkName;
    }

    /**
     * Collects one name per network in the same way as getActiveNetworkName, in the order the
     * system lists them. Null names and duplicates are skipped.
     */
    public static List getNetworkNames(Activity activity) {
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = connMgr.getAllNetworkInfo();
        ArrayList nameList = new ArrayList();
        if (networkInfos != null) {
            for (int i = 0; i < networkInfos.length; i++) {
                String networkName = null;
                if (networkInfos[i].getTypeName().equals("WIFI")) {
                    networkName = networkInfos[i].getTypeName();
                } else {
                    networkName = networkInfos[i].getExtraInfo();
                }
                if (networkName != null && !nameList.contains(networkName)) {
                    nameList.add(networkName);
                }
            }
        }
        return nameList;
    }

    /**
     * Leaves both codes untouched unless a network is connected and available, so old or zero
     * values survive a disconnected call. Wi-Fi sets type 5 and subtype 1. A mobile link takes its
     * type from the access point name and its subtype from the radio technology.
     */
    public void updateNetworkType(Activity activity) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null || info.equals("")) {
                return;
            }
            if (info == null || !info.isAvailable()
                    || info.getState() != NetworkInfo.State.CONNECTED) {
                return;
            } else {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = 5;
                        networkSubtype = 1;
                        return;
                    case ConnectivityManager.TYPE_MOBILE:
                        this.setNetworkTypeFromName(activity);
                        // Groups radio technologies as follows. 1xRTT, CDMA, EDGE, GPRS and iDEN
                        // give 3. EHRPD, the EVDO, HSPA and HSDPA/HSUPA kinds, and UMTS give 2.
                        // LTE gives 6, and UNKNOWN gives 5. Any other technology leaves the
                        // subtype as it was.
                        switch (info.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                networkSubtype = 3;
                                return;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                networkSubtype = 2;
                                return;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkSubtype = 6;
                                return;
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                networkSubtype = 5;
                                return;
                            default:
                                return;
                        }
                    // These other mobile kinds and WiMAX only set the subtype to 5; networkType
                    // keeps its earlier value.
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_WIMAX:
                        networkSubtype = 5;
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception e) {
            Log.e("UserMsg.196", "UserMsg.196");
            // Any exception sets the subtype to 6, the same code as LTE, so the subtype is nonzero
            // afterward.
            networkSubtype = 6;
            e.printStackTrace();
        }
    }

    /**
     * 根据网络接入点名称确定运营商类型
     */
    private void setNetworkTypeFromName(Activity activity) {
        // Maps access point names to operator codes 1, 2 or 3; a name that matches none leaves
        // networkType unchanged. When the active network is Wi-Fi or unknown, the method looks at
        // the other known networks. For example, with ["WIFI", "cmnet"] it drops "WIFI", takes
        // "cmnet" and sets 1. With a single name or none, it falls back to getOperatorType, which
        // may set 0.
        String networkName = getActiveNetworkName();
        List list = getNetworkNames(activity);
        if (networkName == null || networkName.equals("WIFI")) {
            if (list.size() > 1) {
                // remove matches by equals, so only an entry equal to "WIFI" is dropped. If there
                // is none, get(0) is simply the first name listed.
                list.remove("WIFI");
                networkName = (String) list.get(0);
                if (networkName.equals("3gwap")
                        || networkName.equals("uniwap")
                        || networkName.equals("3gnet")
                        || networkName.equals("uninet")) {
                    this.networkType = 3;
                } else if (networkName.equals("cmnet")
                        || networkName.equals("cmwap")) {
                    this.networkType = 1;
                } else if (networkName.equals("ctnet")
                        || networkName.equals("ctwap")) {
                    this.networkType = 2;
                }
            } else {
                networkType = getOperatorType(activity);
            }
        } else if (networkName.equals("3gwap") || networkName.equals("uniwap")
                || networkName.equals("3gnet") || networkName.equals("uninet")) {
            networkType = 3;
        } else if (networkName.equals("cmnet") || networkName.equals("cmwap")) {
            networkType = 1;
        } else if (networkName.equals("ctnet") || networkName.equals("ctwap")) {
            networkType = 2;
        }
    }

    /**
     * 获取运营商类型 0表示未知 1表示移动 2表示电信 3表示联通
     */
    public int getOperatorType(Activity activity) {
        // Matches the start of the SIM operator code: "46000" or "46002" give 1, "46001" gives 3
        // and "46003" gives 2; anything else gives 0. The subscriber id works as a fallback
        // because an IMSI begins with the same country and network code. An exception, such as a
        // missing permission, also yields 0.
        int providerType = 0;
        try {
            String operatorName = telephonyManager.getSimOperator();
            if (operatorName == null || operatorName.equals("")) {
                // 如果取不到运营商 重新取
                operatorName = telephonyManager.getSubscriberId();
            }
            if (operatorName != null) {
                if (operatorName.startsWith("46000")
                        || operatorName.startsWith("46002")) {
                    providerType = 1;
                } else if (operatorName.startsWith("46001")) {
                    providerType = 3;
                } else if (operatorName.startsWith("46003")) {
                    providerType = 2;
                }
            }
        } catch (Exception e) {
            Log.e("UserMsg.326", "UserMsg.326");
            e.printStackTrace();
        }
        return providerType;
    }

    /**
     * returns the sim's IMSI, that may be used to determine the provider
     */
    public String getImsi() {
        // The operator code serves only as a presence test. When neither it nor the subscriber id
        // is available, hasSim becomes false and "" is returned, leaving imsi unchanged. Otherwise
        // the subscriber id is stored and returned.
        String operatorName = telephonyManager.getSimOperator();
        if (operatorName == null || operatorName.equals("")) {
            // 如果取不到运营商 重新取
            operatorName = telephonyManager.getSubscriberId();
        }
        if (operatorName != null && !operatorName.equals("")) {
            imsi = telephonyManager.getSubscriberId();
        } else {
            hasSim = false;
            return "";
        }
        return this.imsi;
    }

    /**
     * Removes every "+" from the maker and the model and joins them with "|", so this value fills
     * two fields of getInfo.
     */
    public String getDeviceModel() {
        manufacturer = android.os.Build.MANUFACTURER;
        model = android.os.Build.MODEL;
        if (manufacturer.contains("+")) {
            manufacturer = manufacturer.replace("+", "");
        }
        if (model.contains("+")) {
            model = model.replace("+", "");
        }

        return manufacturer + "|" + model;
    }

    // 獲取設備ID號
    public String getDeviceId(Activity activity) {
        if (this.telephonyManager == null) {
            this.telephonyManager = (TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
        deviceId = telephonyManager.getDeviceId();
        return deviceId;
    }

    /**
     * Keeps the previous macAddress, which starts as "", when the Wi-Fi service or its connection
     * info is missing.
     */
    public String getMacAddress(Activity activity) {
        WifiManager wifiManager = (WifiManager) activity
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager
                .getConnectionInfo();
        if (wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
        }
        return macAddress;
    }

    public String getAndroidId() {
        androidId = Secure.getString(activity.getContentResolver(),
                Secure.ANDROID_ID);
        return androidId;
    }

    public String getSerialNumber() {
        String result = null;
        try {
            // Calls the hidden SystemProperties.get through reflection, passing the class as the
            // receiver of the static method. Any failure leaves null, which is stored in
            // serialNumber and returned.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c
                    .getMethod("get", new Class[] { String.class });
            result = (String) (get
                    .invoke(c, new Object[] { "ro.serialno" }));
        } catch (Exception e) {
            Log.e("UserMsg.447", "UserMsg.447");
            e.printStackTrace();
        }
        serialNumber = result;
        return result;
    }

    /**
     * Flags an emulator when any of these holds: the device id equals the fixed all-zero value,
     * the model is "sdk" or "google_sdk", or the caller passes true. The method also unregisters
     * batteryReceiver. A repeated call makes unregisterReceiver throw, and the empty catch
     * swallows that.
     */
    public void checkEmulator(boolean isEmulator) {
        String id = telephonyManager.getDeviceId();
        boolean emulator = "000000000000000".equalsIgnoreCase(id)
                || android.os.Build.MODEL.equals("sdk")
                || android.os.Build.MODEL.equals("google_sdk") || isEmulator;
        DebugLog.log("emulator=" + emulator + "__id=" + id);
        if (emulator) {
            this.emulatorFlag = 1;
        } else {
            emulatorFlag = 0;
        }
        try {
            if (batteryReceiver != null) {
                activity.unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {

        }
    }

    public int getOrientation(Activity activity) {
        // Only a nonzero result is cached: 1 for landscape and 2 for portrait. Any other
        // orientation returns 0 and is checked again on the next call.
        if (orientationCache > 0) {
            return orientationCache;
        }
        int orientation = 0;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;// 横版
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 2;// 竖版
        }
        orientationCache = orientation;
        return orientation;
    }

}
