/*
 * Drives the blocklist screen end to end: each test seeds the blocklist table through DbAdapter,
 * starts Block_List, clicks its views and dialogs, then checks toasts, rows on screen and the
 * stored entries. The helpers chain together. chooser clicks the add button and takes one of its
 * options. pick taps a dialog row and returns whichever dialog is newest afterwards.
 * fillAndConfirm completes the manual form that pick handed back. Rows on screen are read through
 * row, which builds each view from the list adapter, and stored entries through entries.
 */
package com.pelsarex.call_blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarex.call_db.DbAdapter;
import com.pelsarex.call_db.NumberObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-12: the blocklist screen. */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    /**
     * Arguments come as number, name pairs, so an odd count throws on the missing name; the rows
     * are written and the adapter closed before setup creates Block_List, so they are already in
     * the table when the screen starts.
     */
    Block_List open(String... numbersAndNames) {
        DbAdapter db = new DbAdapter(Robolectric.buildActivity(Activity.class).get()).open();
        for (int i = 0; i < numbersAndNames.length; i += 2) {
            db.addNumberToBlockList(numbersAndNames[i], numbersAndNames[i + 1]);
        }
        db.close();
        return Robolectric.buildActivity(Block_List.class).setup().get();
    }

    /**
     * Opens a new adapter on each call, so it sees whatever the screen wrote; in these tests index
     * 0 is the most recently added entry.
     */
    ArrayList<NumberObject> entries(Activity activity) {
        return new DbAdapter(activity).open().getAllEntriesinBlockList();
    }

    /** Taps row `which` of the latest dialog's list. */
    static Dialog pick(int which) {
        // Two kinds of chooser dialog occur: an AlertDialog with its own list, or the call-log
        // dialog whose list is R.id.block_add_list_view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : (ListView) dialog.findViewById(R.id.block_add_list_view);
        // The row view is built from the adapter so the click carries a real view; idling the main
        // looper runs the work the click posted, and the dialog returned may be a new one it
        // opened, such as the manual form.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static String row(ListView list, int position, int id) {
        TextView view = list.getAdapter().getView(position, null, list).findViewById(id);
        // A hidden TextView reads as "", so an entry with no name gives "5550000 " when its title
        // and empty subtitle are joined.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * The form must be an AlertDialog holding manual_number and manual_name; the looper idle lets
     * the work posted by the positive button run before the caller asserts.
     */
    static void fillAndConfirm(Dialog form, String number, String name) {
        ((EditText) form.findViewById(R.id.manual_number)).setText(number);
        ((EditText) form.findViewById(R.id.manual_name)).setText(name);
        ((AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Option 0 starts the contacts picker, 1 shows the call log and 2 the manual form, as the
     * tests below use them.
     */
    Dialog chooser(Activity activity, int which) {
        activity.findViewById(R.id.add_number).performClick();
        return pick(which);
    }

    @Test
    public void listShowsEntriesOrNoticeAndWarnsWhenPermissionsAreRefused() {
        Block_List empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.blocklist_notice).getVisibility());
        // Creating the screen requests permissions under code 511; answering with every one denied
        // must bring up the warning, and once it is dismissed the add chooser still opens.
        assertEquals(511, shadowOf(empty).getLastRequestedPermission().requestCode);
        String[] permissions = shadowOf(empty).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[permissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        empty.onRequestPermissionsResult(511, permissions, refused);
        android.app.AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Some of the Functionality will not work due to Permission Denial", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(chooser(empty, 2));

        // The entry added second, without a name, is listed first: its number becomes the title
        // and its subtitle is hidden, while Bob's entry shows name over number.
        Block_List listed = open("+15551234567", "Bob", "5550000", "");
        ListView list = listed.findViewById(R.id.block_listview);
        assertEquals("5550000 ", row(list, 0, R.id.set_title) + " " + row(list, 0, R.id.set_subtitle));
        assertEquals("Bob +15551234567", row(list, 1, R.id.set_title) + " " + row(list, 1, R.id.set_subtitle));
        assertEquals(View.GONE, listed.findViewById(R.id.blocklist_notice).getVisibility());
    }

    @Test
    public void addFromContactsPicksAPhoneAndRefusesTheSameTwice() {
        // The picker's result URI has no phone_lookup segment, so DeviceData answers with all of
        // its rows, here only Bob.
        DeviceData.register("com.android.contacts", "+15551234567", "Bob");
        Block_List activity = open();
        // The same contact is picked twice: the first result is stored, the second is refused with
        // "Already Exists!", and the table keeps one entry.
        for (String toast : new String[] {"Succesfully Added!", "Already Exists!"}) {
            chooser(activity, 0);
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK + " " + ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picker.getAction() + " " + picker.getData());
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, entries(activity).size());
        assertEquals("Bob", row(activity.findViewById(R.id.block_listview), 0, R.id.set_title));
    }

    @Test
    public void addFromCallLogStoresTheTappedRow() {
        // The second call-log row has no name; tapping it with pick(1) stores its number under
        // "(Unknown)".
        DeviceData.register("call_log", "+15551234567", "Bob", "+15559876543", null);
        Block_List activity = open();
        chooser(activity, 1);
        ListView log = ShadowDialog.getLatestDialog().findViewById(R.id.block_add_list_view);
        assertEquals("Bob +15551234567", row(log, 0, R.id.log_title) + " " + row(log, 0, R.id.log_subtitle));
        pick(1);
        assertEquals("(Unknown) +15559876543", entries(activity).get(0).getName() + " " + entries(activity).get(0).getNumber());
    }

    @Test
    public void addManuallyChecksTheLengthAndNamesTheUnnamed() {
        Block_List activity = open();
        // Five digits are refused as invalid and nothing is stored; seven digits are accepted, and
        // an empty name is saved as "(Unknown)".
        fillAndConfirm(chooser(activity, 2), "12345", "Short");
        assertEquals("Invalid Phone Number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, entries(activity).size());
        fillAndConfirm(chooser(activity, 2), "5551234", "Ann");
        fillAndConfirm(chooser(activity, 2), "5559999", "");
        assertEquals("(Unknown) 5559999", entries(activity).get(0).getName() + " " + entries(activity).get(0).getNumber());
        assertEquals("Ann 5551234", entries(activity).get(1).getName() + " " + entries(activity).get(1).getNumber());
    }

    @Test
    public void editSavesTheNewNameAndNumber() {
        Block_List activity = open("+15551234567", "Bob");
        ListView list = activity.findViewById(R.id.block_listview);
        // Tapping an entry opens its menu; option 0 opens the manual form filled with the entry's
        // number and name, and confirming it changes that row instead of adding one.
        list.performItemClick(list, 0, 0);
        Dialog form = pick(0);
        assertEquals("+15551234567", ((EditText) form.findViewById(R.id.manual_number)).getText().toString());
        assertEquals("Bob", ((EditText) form.findViewById(R.id.manual_name)).getText().toString());
        fillAndConfirm(form, "+15550001111", "Robert");
        assertEquals("Succesfully Updated", ShadowToast.getTextOfLatestToast());
        // The list view is looked up again before the updated row is read.
        list = activity.findViewById(R.id.block_listview);
        assertEquals("Robert +15550001111", row(list, 0, R.id.set_title) + " " + row(list, 0, R.id.set_subtitle));
    }

    @Test
    public void deleteRemovesTheEntryAndShowsTheNoticeWhenLast() {
        Block_List activity = open("+15551234567", "Bob");
        ListView list = activity.findViewById(R.id.block_listview);
        // Option 1 of the entry menu deletes it, and with the table empty the notice shows again.
        list.performItemClick(list, 0, 0);
        pick(1);
        assertEquals("Successfully Deleted!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, entries(activity).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blocklist_notice).getVisibility());
    }
}
