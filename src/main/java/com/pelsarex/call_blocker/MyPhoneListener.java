/*
 * Watches call state for one registration and, when the chosen mode says the caller should be
 * blocked, ends the ringing call and records it. Every callback first runs the lookups for its
 * mode: 1 checks the blocklist, 2 blocks anyone not in contacts, and 3 does either. The verdict
 * goes into the shared BlockThisCall field and the seven-digit key into toCheck. On RINGING, a
 * blocked call is ended through the hidden getITelephony method, logged to history, announced
 * through Notification_service_for_sms and removed from the system call log. When the phone
 * returns to idle, the listener unregisters itself.
 */
package com.pelsarex.call_blocker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.pelsarex.call_db.DbAdapter;
import com.pelsarex.call_db.DbConstents;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyPhoneListener extends PhoneStateListener {

    /**
     * Last seven digits of the incoming number. Only databaseSearch writes it, and the ringing
     * branch reads it to fetch the blocklist name and id.
     */
    String toCheck;
    /**
     * Set to true when an off-hook state arrives while BlockThisCall is true; nothing here reads
     * it.
     */
    boolean phonestate=false;
    Context ctx;
    boolean BlockThisCall= false;
    /**
     * The manager this listener was registered on, kept so the idle branch can unregister it.
     */
    TelephonyManager telephony;
    private ITelephony telephonyService;
    /**
     * BlockThisCall is set afresh on every callback by the lookups of the mode, so no call
     * inherits the last one's decision.
     */
    int callblock=1;




    /**
     * mode picks which lookups onCallStateChanged runs; any value other than 1, 2 or 3 runs none.
     */
    public MyPhoneListener(Context c,TelephonyManager manager,int mode)
    {

        ctx =c;
        telephony = manager;
        callblock=mode;
        Log.i("mode ",mode+"");

    }

    @Override
    public void onCallStateChanged(int state, final String incomingNumber) {




        // In mode 3 the contacts are asked only when the blocklist did not match, so a number is
        // blocked when it is on the blocklist or unknown.
        if(callblock==1) {
            databaseSearch(incomingNumber, ctx);
        }

        else if(callblock==2)
        {
            contactSearch(ctx,incomingNumber);
        }
        else if(callblock==3)
        {
            databaseSearch(incomingNumber, ctx);
            if (!BlockThisCall)
                contactSearch(ctx,incomingNumber);
        }

             // Only the RINGING and OFFHOOK states act on the verdict. IDLE still runs the lookups
             // but matches no case in the switch.
             if (BlockThisCall)
             {
                switch (state) {



                    case TelephonyManager.CALL_STATE_RINGING:


                        try {
                            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                            // getITelephony is not public on TelephonyManager, so it is found by
                            // reflection and made accessible. If any step throws, the catch below
                            // skips the rest of this case.
                            Class c = Class.forName(tm.getClass().getName());
                            Method m = c.getDeclaredMethod("getITelephony");
                            m.setAccessible(true);
                            ITelephony telephonyService = (ITelephony) m.invoke(tm); // Get the internal ITelephony object
                            telephonyService.endCall(); // Ends the call
                            DbAdapter dba = new DbAdapter(ctx);
                            dba.open();
                            // Keeps history near 200 rows by dropping the oldest entry before adding
                            // one.
                            if (dba.SearchCountHistory() > 200) {
                                dba.DeleteOldestNumberFromHistory();
                            }
                            // Name and id come from the blocklist by toCheck, the key last set by
                            // databaseSearch.
                            String caller_name = dba.getTheNameFromBlockList(toCheck);
                            int contact_id = dba.getTheIDFromBlockList(toCheck);

                            // A call at 14:07 gives currentTime "14:07" and currentMin "07"; the
                            // date is formatted as yyyy-MM-dd.
                            String currentDate = new SimpleDateFormat("yyyy-MM-dd").
                                    format(Calendar.getInstance().getTime());
                            String currentTime = new SimpleDateFormat("HH:mm").
                                    format(Calendar.getInstance().getTime());
                            String currentMin = new SimpleDateFormat("mm").
                                    format(Calendar.getInstance().getTime());



                            // The history row is written only when beforeAddition returns false
                            // for that two-digit minute.
                            if (!dba.beforeAddition(currentMin))
                            {
                                dba.addNumberToHistoryTable(caller_name, incomingNumber, DbConstents.Cal, " ", currentDate, currentTime, contact_id);
                            }
                            Intent n = new Intent(ctx,Notification_service_for_sms.class);

                            // The notice names the caller unless the blocklist name is null, empty
                            // or "(Unknown)"; in those cases it shows the raw number.
                            if(caller_name!=null && !caller_name.equals("")&&!caller_name.equals("(Unknown)"))
                            n.putExtra("message","A call from "+ caller_name+" has been blocked");
                            else
                                n.putExtra("message","A call from "+ incomingNumber+" has been blocked");
                            ctx.startService(n);


                            dba.close();
                            // The whole call log is queried with no projection or filter, and it
                            // is only walked and counted.
                            Uri UriCalls = Uri
                                    .parse("content://call_log/calls");
                            Cursor cursor = ctx
                                    .getContentResolver()
                                    .query(UriCalls,
                                            null,
                                            null,
                                            null,
                                            null);



                            // reads every call log entry; a malformed type aborts the deletion below
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    cursor.getString(cursor
                                            .getColumnIndex(CallLog.Calls.NUMBER));
                                    cursor.getString(cursor
                                            .getColumnIndex(CallLog.Calls.CACHED_NAME));
                                    cursor.getString(cursor
                                            .getColumnIndex(CallLog.Calls.DURATION));
                                    Integer.parseInt(cursor
                                            .getString(cursor
                                                    .getColumnIndex(CallLog.Calls.TYPE)));
                                    cursor.moveToNext();
                                }
                            }

                            // Deletion matches the full incoming number exactly, not the
                            // seven-digit key used for blocking, and runs only when the log had at
                            // least one row.
                            String queryString = "NUMBER=?";

                            if (cursor.getCount() > 0) {

                                ctx.getContentResolver().delete(UriCalls,
                                        queryString, new String[]{incomingNumber});

                            }
                            cursor.close();
                        } catch (Exception e) {
                            // Any failure, whether from reflection, the database or the provider,
                            // is printed, and the RINGING case ends without the remaining steps.
                            e.printStackTrace();

                        }


                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        phonestate = true;
                        break;

                }
            }

        // The receiver registers a new listener for every ringing call, so this one stops when the
        // phone is idle again; else it would go on ending calls under its old mode.
        if (state == TelephonyManager.CALL_STATE_IDLE)
            telephony.listen(this, PhoneStateListener.LISTEN_NONE);

    }
    /**
     * Matches on the last seven digits, so "+15551234567" checks "1234567". A missing number, or
     * one of seven digits or fewer, sets BlockThisCall to false without a lookup.
     */
    public void databaseSearch(String nmbr,Context ctx)
    {


        int len = nmbr == null ? 0 : nmbr.length();
        if (len > 7) {
            toCheck = nmbr.substring(len - 7);
            DbAdapter inter_to_db = new DbAdapter(ctx);
            inter_to_db.open();

            boolean check_n_db = inter_to_db.SearchingBlockListForNumberCall(toCheck);
            inter_to_db.close();

            if(check_n_db)
            {
                BlockThisCall = true;


            }
            else
                BlockThisCall = false;
        }
        else
            BlockThisCall = false;
    }

    /**
     * Mode 2 rule: a number found in the contacts is allowed, and anything the lookup cannot match
     * is blocked.
     */
    public void contactSearch(Context ctx,String nmbr)
    {
        if(contactExists(ctx, nmbr))
        {
            BlockThisCall = false;

        }
        else
        {
            BlockThisCall = true;


        }
    }

    /**
     * Queries the contacts PhoneLookup filter for the number and returns true when at least one
     * row comes back. The loop only walks to the end, and the finally block closes the cursor on
     * both returns.
     */
    public boolean contactExists(Context context, String number) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME };
        Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                while (cur.isAfterLast() == false) {

                    cur.moveToNext();
                }
                return true;

            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }
}
