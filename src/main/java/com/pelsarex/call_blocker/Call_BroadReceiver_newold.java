/*
 * Receiver that decides, when the phone rings, whether to end the incoming call. The decision
 * depends on the mode stored in shared preferences: 1 checks the block list, 2 blocks callers who
 * are not in the contacts, and 3 runs both checks. databaseSearch and contactSearch record their
 * decision in the BlockThisCall field. onReceive then ends the call through TelephonyManager's
 * hidden getITelephony, logs the call to the history table, starts Notification_service_for_sms
 * with a message, and deletes that number's rows from the call log.
 */
package com.pelsarex.call_blocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.pelsarex.call_db.DbAdapter;
import com.pelsarex.call_db.DbConstents;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Call_BroadReceiver_newold extends BroadcastReceiver {
    /**
     * Last seven characters of the incoming number, set only by databaseSearch. onReceive reuses
     * it as the key for the name and id lookups.
     */
    String toCheck;
    /**
     * Holds the block decision; it starts false, each search method overwrites it, and it is not
     * reset at the start of each broadcast. In mode 3, contactSearch runs only when databaseSearch
     * did not block, so a number is blocked when it is on the block list or unknown.
     */
    boolean BlockThisCall = false;

    /**
     * Matches only the last seven characters. For example, "+15551234567" (12 characters) is
     * checked as "1234567". A hidden number, or one of 7 characters or fewer, sets the flag to
     * false without a lookup. A lookup that finds nothing leaves the flag as it was.
     */
    public void databaseSearch(String nmbr,  Context ctx) {


        int len = nmbr == null ? 0 : nmbr.length();
        if (len > 7) {
            toCheck = nmbr.substring(len - 7);
            boolean check_n_db;
            DbAdapter inter_to_db = new DbAdapter(ctx);
            inter_to_db.open();
            check_n_db = inter_to_db.SearchingBlockListForNumberCall(toCheck);
            inter_to_db.close();
            if (check_n_db) {
                BlockThisCall = true;
            }
        } else {
            BlockThisCall = false;
        }
    }

    /**
     * A caller found in the contacts is let through; an unknown caller is marked for blocking.
     */
    public void contactSearch(Context ctx, String nmbr) {
        if (contactExists(ctx, nmbr)) {
            BlockThisCall = false;
        } else {
            BlockThisCall = true;
        }
    }

    /**
     * Queries the PhoneLookup filter URI for the encoded number and returns true when at least one
     * contact row comes back, false for an empty result. The cursor is closed in the finally block
     * on both paths.
     */
    public boolean contactExists(Context context, String number) {
        // number is the phone number
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                while (cur.isAfterLast()) {
                    cur.moveToNext();
                }
            } else {
                return false;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            SharedPreferences sp = context.getSharedPreferences("_shcallblocker", Context.MODE_PRIVATE);
            // The stored mode defaults to 1, so the block-list check runs when no value was ever
            // saved.
            int call_status_checker = sp.getInt("_shcallblocker_integer", 1);
            if (call_status_checker == 0) {
                //do nothing
            } else {
                Bundle bndl = intent.getExtras();
                String ring = bndl.getString(TelephonyManager.EXTRA_STATE);
                String phoneNumber = bndl.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

                if (ring.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    if (call_status_checker == 1) {
                        databaseSearch(phoneNumber,context);

                    } else if (call_status_checker == 2) {
                        contactSearch(context, phoneNumber);
                    } else if (call_status_checker == 3) {
                        databaseSearch(phoneNumber,context);
                        if (!BlockThisCall)
                            contactSearch(context, phoneNumber);
                    }

                    // Everything in this try, including the history entry and the notification, is
                    // skipped if reflection or endCall throws, and so is the call-log deletion
                    // after the catch, as the call was not ended.
                    if (BlockThisCall) {
                        try {

                            TelephonyManager tm = (TelephonyManager)context.  getSystemService(Context.TELEPHONY_SERVICE);
                            // getITelephony is not public, so it is found by name on the runtime
                            // class and made accessible. Its ITelephony result provides endCall.
                            Class c = Class.forName(tm.getClass().getName());
                            Method m = c.getDeclaredMethod("getITelephony");
                            m.setAccessible(true);
                            ITelephony telephonyService = (ITelephony) m.invoke(tm);
                            telephonyService.endCall();

                            //Adding all numbers to the HISTORY table

                            DbAdapter dba = new DbAdapter(context);
                            dba.open();
                            // Keeps the history bounded: once more than 200 rows exist, one
                            // DeleteOldestNumberFromHistory call runs before the new row is
                            // added.
                            if (dba.SearchCountHistory() > 200)
                            {
                                dba.DeleteOldestNumberFromHistory();
                            }

                            // Both lookups use toCheck, which only databaseSearch sets. In mode 2
                            // it holds whatever an earlier broadcast left, or null.
                            String caller_name = dba.getTheNameFromBlockList(toCheck);
                            int contact_id = dba.getTheIDFromBlockList(toCheck);
                            // Date is stored as yyyy-MM-dd and time as HH:mm, both taken from the
                            // device clock at the moment the call is blocked.
                            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                            String currentTime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
                            dba.addNumberToHistoryTable(caller_name, phoneNumber, DbConstents.Cal, " ", currentDate, currentTime, contact_id);
                            Intent n = new Intent(context, Notification_service_for_sms.class);
                            // The notification names the caller when a real name is stored, and
                            // falls back to the raw number for null, empty or "(Unknown)" names.
                            if (caller_name == null || caller_name.equals("") || caller_name.equals("(Unknown)")) {
                                n.putExtra("message", "A call from " + phoneNumber + " has been blocked");
                            } else {
                                n.putExtra("message", "A call from " + caller_name + " has been blocked");
                            }
                            context.startService(n);
                            dba.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        //deleting the blocked number from the Call Log
                        Uri UriCalls = Uri.parse("content://call_log/calls");

                        Cursor cursor = context.getContentResolver().query(UriCalls, null,
                                null, null, null);

                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                String callNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                                String callName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                                String callDuration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));
                                String callType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
                                int call_type = Integer.parseInt(callType);
                                cursor.moveToNext();
                            }
                        }
                        // Deletes every call-log row whose NUMBER equals the incoming number
                        // exactly, but only when the call log has at least one row.
                        String queryString = "NUMBER=?";
                        if (cursor.getCount() > 0) {
                            context.getContentResolver().delete(UriCalls, queryString, new String[]{String.valueOf(phoneNumber)});
                        }
                        cursor.close();
                    }
                }
            }
        }
    }
}
