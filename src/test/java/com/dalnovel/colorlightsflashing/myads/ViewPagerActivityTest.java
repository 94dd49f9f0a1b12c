/*
 * Tests the promoted-apps pager. The arrows wrap between the first and last pages, and each page
 * shows its primary text or else its fallback. The page button opens the store page for
 * com.dalnovel plus the app suffix, and close finishes the activity. Null list entries get no
 * page, and a single app hides both arrows. Tests that replace AdsData's static list and count put
 * the originals back afterwards.
 */
package com.dalnovel.colorlightsflashing.myads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovel.colorlightsflashing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {
    /**
     * Captured when the test instance is built, before a test body swaps them. count is saved as
     * well because it does not follow apps.
     */
    private final List<AdsData.App> apps = AdsData.apps;
    private final int count = AdsData.count;

    @After
    public void restore() {
        AdsData.apps = apps;
        AdsData.count = count;
    }

    private static ViewPagerActivity open(int page) {
        // PAGE is the position the pager opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class).putExtra("PAGE", page);
        return Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
    }

    private static View currentPage(ViewPagerActivity activity) {
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) activity.viewPager.getAdapter();
        // Relies on getItem returning the fragment already shown for that position, since only
        // that one has a view.
        return adapter.getItem(activity.viewPager.getCurrentItem()).getView();
    }

    @Test
    public void arrowsWrapAroundAndButtonOpensTheStorePage() {
        int last = AdsData.count - 1;
        ViewPagerActivity activity = open(last);
        assertEquals(last, activity.viewPager.getCurrentItem());
        // From the last page, right wraps to page 0, whose app has primary text.
        activity.findViewById(R.id.right_nav).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(AdsData.apps.get(0).primary, ((TextView) currentPage(activity).findViewById(R.id.ad_content)).getText());
        activity.findViewById(R.id.left_nav).performClick();
        assertEquals(last, activity.viewPager.getCurrentItem());

        // The last app has no primary text, so its fallback shows; child 1 of the page is the
        // store button.
        View page = currentPage(activity);
        assertEquals(AdsData.apps.get(last).fallback, ((TextView) page.findViewById(R.id.ad_content)).getText());
        ((ViewGroup) page).getChildAt(1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalnovel." + AdsData.apps.get(last).getAppSuffix(), store.getDataString());

        activity.findViewById(R.id.close_nav).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nullEntriesAreSkippedAndPagesKeepTheirApps() {
        // A null first entry gets no page: two right clicks from page 0 come back to 0, so there
        // are two pages and page 0 belongs to first.
        AdsData.apps = Arrays.asList(null, new AdsData.App("first", null, "First"), new AdsData.App("second", null, "Second"));
        AdsData.count = 3;
        ViewPagerActivity activity = open(0);
        activity.findViewById(R.id.right_nav).performClick();
        activity.findViewById(R.id.right_nav).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        ((ViewGroup) currentPage(activity)).getChildAt(1).performClick();
        assertEquals("market://details?id=com.dalnovel.first", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void singleAppHidesTheArrows() {
        AdsData.apps = Collections.singletonList(new AdsData.App("flashlight", null, "Flashlight"));
        AdsData.count = 1;
        // With one app there is nowhere to page, so both arrows are INVISIBLE, which keeps their
        // layout space.
        ViewPagerActivity activity = open(0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.left_nav).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.right_nav).getVisibility());
    }
}
