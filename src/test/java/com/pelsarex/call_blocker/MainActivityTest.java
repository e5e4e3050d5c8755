/*
 * Checks the launcher's page titles, and that leaving the Calls page marks its call history as
 * read after the activity has been recreated, when the pager holds restored fragments instead of
 * those in MainActivity's array.
 */
package com.pelsarex.call_blocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.pelsarex.call_db.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's pages and their FragmentLifecycle callbacks. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void leavingTheCallsPageAfterARecreationMarksItsCallsRead() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        DbAdapter db = new DbAdapter(activity).open();
        // The row starts unread; moving to page 2 pauses the Calls page, which must set its status
        // to 1.
        db.addNumberToHistoryTable("Bob", "+15551234567", 0, " ", "2026-12-18", "10:00", 1);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Calls SMS Settings", pager.getAdapter().getPageTitle(0) + " "
                + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.open().get_all_calls_in_History().get(0).getstatus());
    }
}
