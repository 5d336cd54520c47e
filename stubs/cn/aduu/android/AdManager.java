// Stand-in for an ad SDK's start-up call (an ad service, not rebuilt here): it only keeps the
// app's keys it was given.
package cn.aduu.android;

import android.app.Activity;

public class AdManager {
	public static String appId;
	public static String appSecret;

	public static void init(Activity activity, String appId, String appSecret, int interval,
			int a, int b, int c) {
		AdManager.appId = appId;
		AdManager.appSecret = appSecret;
	}
}
