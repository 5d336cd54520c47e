/*
 * Forwards every broadcast, whatever its action, to DeviceInfo.updateNetworkType, passing the
 * static DeviceInfo.activity rather than the context it receives.
 */
package cn.tordenix.android.intwal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by DeviceInfo; each broadcast it gets refreshes that DeviceInfo's network codes.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final DeviceInfo deviceInfo;

    ConnectivityReceiver(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        deviceInfo.updateNetworkType(DeviceInfo.activity);
    }
}
