/*
 * Checks that a freshly set-up MainActivity has its shared handler and root view. It also checks
 * that, once queued work has run, the middle ad slot holds the AdMob banner as its first child.
 */
package com.solrivo.simple.factory.reset.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.solrivo.simple.factory.reset.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithTheBannerInTheMiddleSlot() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle lets the banner's load result arrive before the slot is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getCommonHandler());
        assertNotNull(activity.getRootView());
        ViewGroup middle = activity.findViewById(R.id.admob_middle);
        assertTrue(middle.getChildAt(0) instanceof AdView);
    }
}
