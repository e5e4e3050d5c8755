/*
 * Runs the call and SMS receivers from the manifest against a seeded blocklist, contacts and call
 * log. Each test then checks the endCall count in FakeTelephony, the history table, the message
 * passed to the notification service and the remaining call-log rows. Calls go through ring, which
 * sets the telephony state to ringing, broadcasts PHONE_STATE, runs the looper and returns to
 * idle. Messages go through sms, which sends an ordered SMS_RECEIVED broadcast carrying one PDU
 * built by pdu. Blocking modes are saved with mode before the broadcast they should affect, and
 * each test expects endCall counts to start from zero.
 */
package com.pelsarex.call_blocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.pelsarex.call_db.DbAdapter;
import com.pelsarex.call_db.HistoryObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 13-15: calls and SMS blocked through the receivers the manifest registers. */
@RunWith(TelephonyStubRunner.class)
public class BlockingTest {
    /**
     * NUMBER is the number most tests put on the blocklist; STRANGER is never added to it.
     */
    static final String NUMBER = "+15551234567";
    static final String STRANGER = "+15559876543";
    final Application app = RuntimeEnvironment.getApplication();

    void blocklist(String number, String name) {
        DbAdapter db = new DbAdapter(app).open();
        db.addNumberToBlockList(number, name);
        db.close();
    }

    ArrayList<HistoryObject> history() {
        return new DbAdapter(app).open().getAllEntriesinHistory();
    }

    /**
     * The preference file and its key share a prefix, so mode("_shcallblocker", 2) writes 2 under
     * "_shcallblocker_integer"; commit writes synchronously, so the next broadcast reads the new
     * value.
     */
    void mode(String preferences, int mode) {
        app.getSharedPreferences(preferences, 0).edit().putInt(preferences + "_integer", mode).commit();
    }

    /**
     * Reads the "message" extra of the next service start Robolectric recorded, which is how the
     * receivers hand their notice text to the notification service.
     */
    String notice() {
        return shadowOf(app).getNextStartedService().getStringExtra("message");
    }

    final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    Intent ringing(String number) {
        return new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /** Rings as the phone does: the ringing state, the PHONE_STATE broadcast, then idle again. */
    void ring(String number) {
        // The call state is set before the broadcast, so a listener reading the telephony manager
        // sees the ringing number; setting idle afterwards makes each ring start from idle.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(ringing(number));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    /**
     * An ordered broadcast, as incoming SMS arrive, with the PDU array under "pdus" and no
     * receiver permission.
     */
    void sms(String sender, String text) {
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu(sender, text)}), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, international sender, UCS-2 text. */
    static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The leading "+" is dropped, and the length byte that follows counts digits, not bytes.
        String digits = sender.substring(1);
        out.write(0x00);
        out.write(0x04);
        out.write(digits.length());
        out.write(0x91);
        // Digits are packed two to a byte with each pair swapped and an odd count padded with F:
        // "15551234567" becomes "15551234567F", and its first pair "15" is written as 0x51.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        out.write(new byte[] {0x62, 0x21, (byte) 0x81, 0x21, 0, 0, 0}, 0, 7);
        // The body is the text's UTF-16BE bytes preceded by their count, so "Hi" gives a length
        // byte of 4.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    @Test
    public void blocklistedCallIsEndedLoggedNotifiedAndRemovedFromCallLog() {
        blocklist(NUMBER, "Bob");
        // The call log holds the blocked caller and STRANGER; after the call only STRANGER's row
        // may remain, since the blocked number is deleted with "NUMBER=?".
        DeviceData callLog = DeviceData.register("call_log", NUMBER, "Bob", STRANGER, "Ann");
        ring(NUMBER);
        assertEquals(1, FakeTelephony.endCallCount);
        HistoryObject row = history().get(0);
        // The history row records Bob's name and number, type 0 for a call, and blocklist id 1,
        // the row made by this test's only blocklist insert.
        assertEquals("Bob " + NUMBER + " 0 1", row.getName() + " " + row.getNumb() + " " + row.get_type() + " " + row.get_blocklist_id());
        assertEquals("A call from Bob has been blocked", notice());
        assertEquals(1, callLog.rows.size());
        assertEquals(STRANGER, callLog.rows.get(0)[0]);
    }

    @Test
    public void callModesDecideWhichCallsAreEnded() {
        blocklist(NUMBER, "Bob");
        DeviceData.register("com.android.contacts", "+15550001111", "Carol");
        // With no mode saved, STRANGER rings through; in mode 0 even the blocklisted NUMBER does;
        // in mode 2 the contact Carol does. No call is ended and no history is written until
        // STRANGER, who is in neither list, rings in mode 2.
        ring(STRANGER);
        mode("_shcallblocker", 0);
        ring(NUMBER);
        mode("_shcallblocker", 2);
        ring("+15550001111");
        assertEquals(0, FakeTelephony.endCallCount);
        assertEquals(0, history().size());
        ring(STRANGER);
        assertEquals(1, FakeTelephony.endCallCount);
        assertEquals("A call from " + STRANGER + " has been blocked", notice());
    }

    @Test
    public void mode3EndsBlocklistedCallerSavedInContacts() {
        blocklist(NUMBER, "Bob");
        DeviceData.register("com.android.contacts", NUMBER, "Bob");
        // Mode 3 ends a blocklisted caller even though the number is also a saved contact.
        mode("_shcallblocker", 3);
        ring(NUMBER);
        assertEquals(1, FakeTelephony.endCallCount);
    }

    @Test
    public void aListenerThatEndedACallLetsTheNextCallerThrough() {
        blocklist(NUMBER, "Bob");
        // The listener is built directly and given two ringing callbacks with no idle between
        // them; only one call is ended.
        MyPhoneListener listener = new MyPhoneListener(app, telephony, 1);
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, STRANGER);
        assertEquals(1, FakeTelephony.endCallCount);
    }

    @Test
    public void olderCallReceiverLetsHiddenNumbersThroughAndInMode3EndsBlocklistedContacts() {
        blocklist(NUMBER, "Bob");
        DeviceData.register("com.android.contacts", NUMBER, "Bob");
        DeviceData.register("call_log", NUMBER, "Bob");
        // The older receiver is called directly: a ringing intent with no number ends nothing, and
        // once mode 3 is saved the blocklisted contact's call is ended, so the count is 1 across
        // both.
        new Call_BroadReceiver_newold().onReceive(app, ringing(null));
        mode("_shcallblocker", 3);
        new Call_BroadReceiver_newold().onReceive(app, ringing(NUMBER));
        assertEquals(1, FakeTelephony.endCallCount);
    }

    @Test
    public void blocklistedSmsIsLoggedAndNotified() {
        blocklist(NUMBER, "Bob");
        sms(NUMBER, "Hello there");
        HistoryObject row = history().get(0);
        // An SMS history row keeps the blocklist name, the decoded text and type 1; the notice for
        // messages starts in lower case.
        assertEquals("Bob Hello there 1", row.getName() + " " + row.get_message() + " " + row.get_type());
        assertEquals("a message from Bob has been blocked", notice());
    }

    @Test
    public void smsModesDecideWhichMessagesAreKept() {
        DeviceData.register("com.android.contacts", "+15550001111", "Carol");
        // In mode 2 a contact's message is kept and STRANGER's is blocked; in mode 0 every message
        // is kept, so one history row exists, named "(Unknown)".
        mode("_shsmsblocker", 2);
        sms("+15550001111", "from a contact");
        sms(STRANGER, "from a stranger");
        mode("_shsmsblocker", 0);
        sms(STRANGER, "kept");
        assertEquals(1, history().size());
        assertEquals("(Unknown) from a stranger", history().get(0).getName() + " " + history().get(0).get_message());
        assertEquals("a message from " + STRANGER + " has been blocked", notice());
    }

    @Test
    public void smsMode3BlocksBlocklistedSenderSavedInContacts() {
        blocklist(NUMBER, "Bob");
        DeviceData.register("com.android.contacts", NUMBER, "Bob");
        // Mode 3 blocks a blocklisted sender even when the number is a saved contact.
        mode("_shsmsblocker", 3);
        sms(NUMBER, "Hello");
        assertEquals(1, history().size());
    }

    @Test
    public void historyPast200DropsOnlyItsOldestRow() {
        DbAdapter db = new DbAdapter(app).open();
        // 201 history rows exist before the new blocked message; afterwards there are still 201
        // and "old 0" is gone, so one blocked message drops only the oldest row rather than
        // cutting the table to 200, and rows come back oldest first.
        for (int i = 0; i < 201; i++) {
            db.addNumberToHistoryTable("", STRANGER, 1, "old " + i, "2026-12-18", "10:00", 10000);
        }
        db.close();
        blocklist(NUMBER, "Bob");
        sms(NUMBER, "new");
        ArrayList<HistoryObject> rows = history();
        assertEquals(201, rows.size());
        assertEquals("old 1", rows.get(0).get_message());
    }

    @Test
    public void notificationServicePostsTheMessage() {
        // The service is created and started directly with startId 1; the posted notification's
        // text must equal the "message" extra.
        Robolectric.buildService(Notification_service_for_sms.class,
                new Intent().putExtra("message", "A call from Bob has been blocked")).create().startCommand(0, 1);
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("A call from Bob has been blocked", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
