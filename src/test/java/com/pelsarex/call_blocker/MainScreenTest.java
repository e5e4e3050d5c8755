/*
 * Tests the Calls, SMS and Settings pages of MainActivity, and MessageView, against history and
 * blocklist rows written through DbAdapter and preferences saved directly. Data is written before
 * each launch. launch selects a page and runs the looper so page callbacks finish before views are
 * read. Row views are built from the list adapters and read with text and dot, and pick answers
 * the newest AlertDialog. History ids start at 1 in insert order, which the id_of_sms values rely
 * on.
 */
package com.pelsarex.call_blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarex.call_db.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-6: the Calls, SMS and Settings pages and MessageView. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    final Application app = RuntimeEnvironment.getApplication();

    DbAdapter db() {
        return new DbAdapter(app).open();
    }

    /** A history row as the receivers write it; type 0 is a call, 1 an SMS. */
    void blocked(String name, String number, int type, String text, int blocklistId) {
        // Writes one history row with a fixed date and time; the last argument is the blocklist id
        // stored with the row.
        DbAdapter db = db();
        db.addNumberToHistoryTable(name, number, type, text, "2026-12-18", "10:00", blocklistId);
        db.close();
    }

    MainActivity launch(int page) {
        // The page is chosen after setup and the looper idled, so page change callbacks have run
        // before the test reads views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static View row(View activityView, int listId, int position) {
        ListView list = activityView.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int dot(View row) {
        // Returns the drawable resource the status image was created from, which tells dot_filled
        // from dot_empty.
        return shadowOf(((ImageView) row.findViewById(R.id.sc_rowitem_status)).getDrawable()).getCreatedFromResId();
    }

    static void pick(int which) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Taps like BlockListTest.pick, but only in AlertDialog lists, and returns nothing.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callsPageListsNewestFirstWithUnreadDotsUntilLeft() {
        // With no history the call notice shows; the next launch has two calls.
        assertEquals(View.VISIBLE, launch(0).findViewById(R.id.initial_notice_call).getVisibility());
        blocked("Ann", "+15550001111", 0, " ", 10000);
        // Bob is inserted after Ann and is listed first, newest first.
        blocked("Bob", "+15551234567", 0, " ", 1);
        MainActivity activity = launch(0);
        View calls = activity.getWindow().getDecorView();
        assertEquals(2, ((ListView) activity.findViewById(R.id.cals_list)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.initial_notice_call).getVisibility());
        assertEquals("Bob Ann", text(row(calls, R.id.cals_list, 0), R.id.sc_rowitem_sender) + " " + text(row(calls, R.id.cals_list, 1), R.id.sc_rowitem_sender));
        // An unread row has a filled dot; going to page 1 and back pauses the Calls page, marking
        // its calls read, so the same row then shows an empty dot.
        assertEquals(R.drawable.dot_filled, dot(row(calls, R.id.cals_list, 0)));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.dot_empty, dot(row(calls, R.id.cals_list, 0)));
    }

    @Test
    public void callEntryMenuDialsTextsRemovesAndUnblocks() {
        DbAdapter db = db();
        // The id returned for the new blocklist row is stored as Bob's history row's blocklist id,
        // linking the two.
        int blocklistId = (int) db.addNumberToBlockList("+15551234567", "Bob");
        db.close();
        blocked("Ann", "+15550001111", 0, " ", 10000);
        blocked("Bob", "+15551234567", 0, " ", blocklistId);
        MainActivity activity = launch(0);
        ListView list = activity.findViewById(R.id.cals_list);
        String[] expected = {"android.intent.action.DIAL tel:+15551234567", "android.intent.action.VIEW sms:+15551234567"};
        // While Bob's row is linked its menu has four options; options 0 and 1 start a DIAL intent
        // on tel: and a VIEW intent on sms: for the row's number.
        for (int which = 0; which < 2; which++) {
            list.performItemClick(list, 0, 0);
            assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
            pick(which);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[which], started.getAction() + " " + started.getData());
        }
        // Option 3 removes the linked blocklist entry, and option 2 then deletes Bob's history
        // row, leaving Ann's, whose menu has three options.
        list.performItemClick(list, 0, 0);
        pick(3);
        assertEquals(0, db().total_numbers_in_blocklist());
        list.performItemClick(list, 0, 0);
        pick(2);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list, 0, 0);
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void smsPageListsNewestFirstCutsLongTextsAndOpensMessageView() {
        // 200 'x' characters; the list shows the first 145 followed by "....", while a short text
        // like "Hello" appears whole.
        String longText = new String(new char[200]).replace('\0', 'x');
        blocked("Ann", "+15550001111", 1, "Hello", 10000);
        blocked("Bob", "+15551234567", 1, longText, 10000);
        MainActivity activity = launch(1);
        View sms = activity.getWindow().getDecorView();
        assertEquals(longText.substring(0, 145) + "....", text(row(sms, R.id.sms_list, 0), R.id.sc_rowitem_message));
        assertEquals("Ann Hello", text(row(sms, R.id.sms_list, 1), R.id.sc_rowitem_sender) + " " + text(row(sms, R.id.sms_list, 1), R.id.sc_rowitem_message));
        ListView list = activity.findViewById(R.id.sms_list);
        // Tapping Bob's row, the second history row inserted, starts MessageView with id_of_sms
        // "2", the row id as a string.
        list.performItemClick(list, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageView.class.getName() + " 2", started.getComponent().getClassName() + " " + started.getStringExtra("id_of_sms"));
    }

    @Test
    public void messageViewShowsMarksReadUnblocksOnceAndRemoves() {
        DbAdapter db = db();
        int blocklistId = (int) db.addNumberToBlockList("+15551234567", "Bob");
        db.close();
        blocked("Bob", "+15551234567", 1, "Hello there", blocklistId);
        // A history row with an empty name shows its number as the title.
        blocked("", "+15550001111", 1, "Hi", 10000);
        MessageView unnamed = Robolectric.buildActivity(MessageView.class, new Intent().putExtra("id_of_sms", "2")).setup().get();
        assertEquals("+15550001111", unnamed.getSupportActionBar().getTitle().toString().trim());

        // Opening row 1 shows its text and sets its status to 1; get_all_msgs_in_History lists
        // newest first, so index 1 is this row.
        MessageView activity = Robolectric.buildActivity(MessageView.class, new Intent().putExtra("id_of_sms", "1")).setup().get();
        assertEquals("Hello there", text(activity.getWindow().getDecorView(), R.id.sms_text));
        assertEquals("Bob +15551234567", activity.getSupportActionBar().getTitle().toString().trim() + " " + activity.getSupportActionBar().getSubtitle().toString().trim());
        assertEquals(1, db().get_all_msgs_in_History().get(1).getstatus());
        // The first tap removes the linked blocklist entry; the second finds it already gone.
        for (String toast : new String[] {"Deleted from Blocklist!", "Already Deleted!"}) {
            activity.findViewById(R.id.msgs_options_delet_number).performClick();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        // Removing the message deletes its history row and finishes the activity, leaving only the
        // unnamed row.
        activity.findViewById(R.id.msgs_options_remove_msg).performClick();
        assertEquals("Deleted!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(1, db().get_all_msgs_in_History().size());
    }

    @Test
    public void settingsPageShowsAndSavesModesAndOpensTheBlocklist() {
        DbAdapter db = db();
        db.addNumberToBlockList("+15551234567", "Bob");
        db.addNumberToBlockList("+15550001111", "Ann");
        db.close();
        // Only the call mode is saved; the SMS label shows what the page shows when no SMS mode is
        // stored.
        app.getSharedPreferences("_shcallblocker", 0).edit().putInt("_shcallblocker_integer", 2).commit();
        MainActivity activity = launch(2);
        View settings = activity.getWindow().getDecorView();
        // The count in the blocklist label comes from the two entries written above.
        assertEquals("Blocklist (2)", text(settings, R.id.s_blocklist_text));
        assertEquals("Block from Unknown numbers", text(settings, R.id.s_callsSettings_text_b));
        assertEquals("Block only from Blocklist numbers", text(settings, R.id.s_smsSettings_text_b));
        activity.findViewById(R.id.s_callsSettings_layout).performClick();
        // The tapped option's index is saved as the mode, 3 for calls and 0 for SMS, and both
        // labels update without a relaunch.
        pick(3);
        activity.findViewById(R.id.s_smsSettings_layout).performClick();
        pick(0);
        assertEquals(3, app.getSharedPreferences("_shcallblocker", 0).getInt("_shcallblocker_integer", 1));
        assertEquals(0, app.getSharedPreferences("_shsmsblocker", 0).getInt("_shsmsblocker_integer", 1));
        assertEquals("Block all Blocklist and Unknown Numbers Recieve all",
                text(settings, R.id.s_callsSettings_text_b) + " " + text(settings, R.id.s_smsSettings_text_b));
        // Tapping the blocklist row starts Block_List.
        activity.findViewById(R.id.s_blocklist_layout).performClick();
        assertEquals(Block_List.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
