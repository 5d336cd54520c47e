/*
 * Drives Adapter32 inside an AdSageLayout under Robolectric and checks what it leaves in the
 * layout and in the static AdManager.appId. Each test gets a fresh activity, and the adapter
 * helper sets the layout as content, constructs the adapter, calls startHandle and drains the main
 * looper. The tests then call the adapter's callbacks (onLoadAdOk, onLoadAdError) or cancelHandle
 * directly and read the layout's child count and its getAdsReceived and getRollOvers counters.
 */
package com.jallatix.android.agg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.aduu.android.AdManager;
import cn.tordenix.android.TordenixAdView;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Adapter32Test {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The order is content view, construction, startHandle, then idle. Tests read children and
     * counters only after the idle, so work posted during startHandle has already run.
     */
    private Adapter32 adapter(AdSageLayout layout) {
        activity.setContentView(layout);
        Adapter32 adapter = new Adapter32(layout, new AdSageAggRation("app-key", "secret"), "token");
        adapter.startHandle();
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    @Test
    public void bannerShowsAndReportsThroughAggregator() {
        AdSageLayout layout = new AdSageLayout(activity, AdSageSize.AdSageSize_Auto);
        Adapter32 adapter = adapter(layout);
        assertEquals("app-key", AdManager.appId);
        assertEquals(1, layout.getChildCount());
        // The banner view's listener is the adapter itself, which is why the tests can call
        // onLoadAdOk and onLoadAdError on the adapter to act as the view's callbacks.
        assertSame(adapter, ((TordenixAdView) layout.getChildAt(0)).getOnBannerAdListener());

        adapter.onLoadAdOk();
        assertEquals(1, layout.getAdsReceived());
        // An error after a successful load counts a roll-over but keeps the banner, so the child
        // count stays 1. In firstResultErrorRemovesBanner the same error with no earlier success
        // leaves 0 children.
        adapter.onLoadAdError("later failure");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, layout.getChildCount());
        assertEquals(1, layout.getRollOvers());

        adapter.cancelHandle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void firstResultErrorRemovesBanner() {
        AdSageLayout layout = new AdSageLayout(activity, AdSageSize.AdSageSize_320X50);
        adapter(layout).onLoadAdError("no fill");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layout.getChildCount());
        assertEquals(1, layout.getRollOvers());
        assertEquals(0, layout.getAdsReceived());
    }

    @Test
    public void fullScreenRollsOverWithoutBanner() {
        // appId is static and earlier tests may have set it, so it is cleared to show that this
        // adapter sets it again even for full screen.
        AdManager.appId = null;
        AdSageLayout layout = new AdSageLayout(activity, AdSageSize.AdSageSize_FullScreen);
        Adapter32 adapter = adapter(layout);
        assertEquals("app-key", AdManager.appId);
        assertNull(adapter.adView);
        assertEquals(1, layout.getRollOvers());
    }

    @Test
    public void viewSizesNeedTheirWidthAndDensity() {
        Adapter32 adapter = adapter(new AdSageLayout(activity, AdSageSize.AdSageSize_Auto));
        // Both fields are set directly on the adapter, so hasViewSize is checked against chosen
        // values rather than the emulated screen. Each later assertion depends on the values left
        // by the lines before it.
        adapter.adMaxWidth = 720;
        adapter.density = 2.0f;
        assertTrue(adapter.hasViewSize(AdSageSize.AdSageSize_640X100));
        assertFalse(adapter.hasViewSize(AdSageSize.AdSageSize_480X75));
        assertFalse(adapter.hasViewSize(AdSageSize.AdSageSize_320X50));
        assertTrue(adapter.hasViewSize(AdSageSize.AdSageSize_Auto));
        assertFalse(adapter.hasViewSize(AdSageSize.AdSageSize_FullScreen));
        adapter.density = 1.5f;
        assertFalse(adapter.hasViewSize(AdSageSize.AdSageSize_640X100));
        adapter.adMaxWidth = 540;
        assertTrue(adapter.hasViewSize(AdSageSize.AdSageSize_480X75));
        adapter.adMaxWidth = 800;
        adapter.density = 1;
        assertFalse(adapter.hasViewSize(AdSageSize.AdSageSize_Auto));
        assertTrue(adapter.hasViewSize(AdSageSize.AdSageSize_320X50));
    }
}
