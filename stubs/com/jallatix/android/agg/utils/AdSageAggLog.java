// Stand-in for the ad-aggregation SDK's log (another maker's, served by no registry).
package com.jallatix.android.agg.utils;

import android.util.Log;

public class AdSageAggLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
