/*
 * Exercises AdmobUtils against MainActivity screens. It covers where the shared middle banner
 * lives, the fall back to the Adam view when the banner can't load, the two interstitial paths and
 * the time throttle on full-screen ads. It also covers the day-long suppression after a long
 * click-through, and dev mode. Tests read the preference keys lastTime, receivedTime and
 * receivedDate directly, and they count log lines to see whether an interstitial opened.
 */
package com.solrivo.simple.factory.reset.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.solrivo.simple.factory.reset.activity.MainActivity;
import com.solrivo.simple.factory.reset.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Robolectric gives each test fresh preferences; AdmobUtils' static fields are reset here.
@RunWith(RobolectricTestRunner.class)
public class AdmobUtilsTest {

    /**
     * The static ad ids are captured before each test so tearDown can restore any a test
     * overwrites; otherwise the change would carry into later tests.
     */
    private final String[] ids = {AdmobUtils.ADMOB_ID1, AdmobUtils.ADMOB_ID2, AdmobUtils.DEV_ADMOB_ID2};
    private MainActivity activity;
    private SharedPreferences prefs;

    static class Counter implements AdmobUtils.OnAdLoadedListener {
        int loaded;

        @Override
        public void OnAdLoaded() {
            loaded++;
        }

        @Override
        public void OnAdFailed() {
        }
    }

    @Before
    public void setUp() {
        AdmobUtils.onDestroy();
        activity = start();
        // This is the package's default preferences file, the one the preference keys below are
        // read from and written to.
        prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Activity.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        AdmobUtils.onDestroy();
        AdmobUtils.ADMOB_ID1 = ids[0];
        AdmobUtils.ADMOB_ID2 = ids[1];
        AdmobUtils.DEV_ADMOB_ID2 = ids[2];
    }

    private static MainActivity start() {
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private static ViewGroup middle(Activity screen) {
        return screen.findViewById(R.id.admob_middle);
    }

    private static long today() {
        // Today packed as the number yyyyMMdd in the default locale, the form receivedDate is
        // compared against.
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
    }

    private static int logged(String tag, String msg) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only messages that match exactly are counted.
            count += item.msg.equals(msg) ? 1 : 0;
        }
        return count;
    }

    private static int fullAdsShown() {
        // This is the log line written under InterstitialTab on the Adam interstitial path, and
        // each match counts as one full-screen ad shown.
        return logged("InterstitialTab", "광고가 로딩되었습니다.");
    }

    @Test
    public void bannerFillsTheMiddleSlotAndMovesToTheNextScreen() {
        View banner = AdmobUtils.admobMiddleView;
        assertNotNull(banner);
        assertSame(banner, middle(activity).getChildAt(0));
        assertEquals(View.VISIBLE, middle(activity).getVisibility());

        // The banner is held in a static field, so starting another screen moves the same view
        // into the new slot and leaves the old slot empty; a view can have only one parent.
        MainActivity next = start();
        assertSame(banner, AdmobUtils.admobMiddleView);
        assertSame(banner, middle(next).getChildAt(0));
        assertEquals(0, middle(activity).getChildCount());
    }

    @Test
    public void failedBannerFallsBackToAdam() {
        // The banner from setUp's screen is dropped so that the next start builds a new one with
        // the empty id.
        AdmobUtils.onDestroy();
        // An empty banner id makes the load fail, which must leave the Adam view alone in the
        // slot.
        AdmobUtils.ADMOB_ID2 = "";
        MainActivity screen = start();

        assertNull(AdmobUtils.admobMiddleView);
        assertNotNull(AdmobUtils.adamView);
        assertEquals(1, middle(screen).getChildCount());
        assertSame(AdmobUtils.adamView, middle(screen).getChildAt(0));
    }

    @Test
    public void showAdmobLoadsThenShowsTheInterstitial() {
        Counter counter = new Counter();
        AdmobUtils.showAdmob(activity, counter);
        // Idling delivers the load result: the listener fires once and the ad is shown, which logs
        // onAdOpened.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, counter.loaded);
        assertEquals(1, logged("TAG", "onAdOpened"));
    }

    @Test
    public void showAdamLoadsAndCallsItsListener() {
        Counter counter = new Counter();
        AdmobUtils.showAdam(activity, counter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, counter.loaded);
        assertEquals(1, fullAdsShown());
    }

    @Test
    public void fullAdWaitsForTheFirstCallThenIsThrottled() {
        AdmobUtils.showFullAdver(activity);
        shadowOf(Looper.getMainLooper()).idle();
        long first = prefs.getLong("lastTime", 0);
        assertTrue(first > 0);
        // The first call only records lastTime and shows nothing.
        assertEquals(0, fullAdsShown());

        // Rewinding lastTime by 2000 ms is enough to pass the throttle, so the next call shows an
        // ad and stamps a time no earlier than the first.
        prefs.edit().putLong("lastTime", first - 2000).commit();
        AdmobUtils.showFullAdver(activity);
        shadowOf(Looper.getMainLooper()).idle();
        long second = prefs.getLong("lastTime", 0);
        assertTrue(second >= first);
        assertEquals(1, fullAdsShown());

        // An immediate third call is throttled, so no ad appears and lastTime is unchanged.
        AdmobUtils.showFullAdver(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, prefs.getLong("lastTime", 0));
        assertEquals(1, fullAdsShown());
    }

    @Test
    public void longClickThroughHidesAdsForTheDay() {
        AdListener listener = AdmobUtils.getAdverListener(activity, null);
        listener.onAdLeftApplication();
        // receivedTime is back-dated 26 seconds so onAdClosed sees a long time away from the app,
        // which counts as a long click-through.
        prefs.edit().putLong("receivedTime", System.currentTimeMillis() - 26000).commit();
        listener.onAdClosed();

        assertEquals(today(), prefs.getLong("receivedDate", 0));
        // All three slots on the current screen are hidden, the shared banner is dropped and a new
        // screen gets an empty middle slot.
        for (int id : new int[] {R.id.admob_top, R.id.admob_middle, R.id.admob_bottom}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertNull(AdmobUtils.admobMiddleView);
        assertTrue(AdmobUtils.hasAdver(activity));
        assertEquals(0, middle(start()).getChildCount());
    }

    @Test
    public void quickReturnFromAnAdChangesNothing() {
        AdListener listener = AdmobUtils.getAdverListener(activity, null);
        listener.onAdLeftApplication();
        // Closed right after leaving, the absence is too short, so receivedDate stays unset and
        // reads as 0.
        listener.onAdClosed();

        assertEquals(0, prefs.getLong("receivedDate", 0));
        assertEquals(View.VISIBLE, middle(activity).getVisibility());
        assertNotNull(AdmobUtils.admobMiddleView);
        assertFalse(AdmobUtils.hasAdver(activity));
    }

    @Test
    public void devModeNeedsTheCodeThenUsesDevIdsAndNeverSuppresses() {
        // A receivedDate of today would suppress ads, and dev mode must override that.
        prefs.edit().putLong("receivedDate", today()).commit();
        AdmobUtils.DEV_ADMOB_ID2 = "dev-banner";

        // A wrong code changes nothing: suppression holds and the production banner id stays.
        AdmobUtils.setDevMode(activity, "wrong");
        assertTrue(AdmobUtils.hasAdver(activity));
        assertEquals(ids[1], AdmobUtils.ADMOB_ID2);

        // With this code dev mode takes effect: hasAdver turns false despite today's date, and the
        // banner id switches to DEV_ADMOB_ID2.
        AdmobUtils.setDevMode(activity, "12345678910");
        assertFalse(AdmobUtils.hasAdver(activity));
        assertEquals("dev-banner", AdmobUtils.ADMOB_ID2);
    }
}
