/*
 * Intercepts incoming SMS broadcasts and suppresses messages from blocked or unknown senders,
 * depending on a stored mode. onReceive reads the mode from the "_shsmsblocker" preferences: 0 is
 * off, 1 checks the blocklist, 2 blocks anyone not in contacts, 3 does either, and the default is
 * 1. It then joins the message parts and stores a seven-digit key in subs. stopSMS aborts the
 * broadcast, records the message in history under the best name it can find and asks
 * Notification_service_for_sms to announce it. onReceive must set subs before stopSMS runs,
 * because stopSMS looks up the blocklist name and id with it.
 */
package com.pelsarex.call_blocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;

import com.pelsarex.call_db.DbAdapter;
import com.pelsarex.call_db.DbConstents;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SMS_BroadReceiver extends BroadcastReceiver {
    String subs;
    private static final String ACTION = "android.provider.Telephony.SEND_SMS";
    public  static int MSG_TPE = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

            SharedPreferences pref_smsblock =  context.getSharedPreferences("_shsmsblocker",Context.MODE_PRIVATE);
            int smsblock = pref_smsblock.getInt("_shsmsblocker_integer",1);


            if(smsblock!=0) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Each PDU is one part of a possibly multi-part message. Bodies are
                    // concatenated in order, and the sender is taken from the last part.
                    Object[] pdus = (Object[]) bundle.get("pdus");

                    String sender = "";
                    String message = "";
                    for (int i = 0; i < pdus.length; i++)
                    {
                        SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        sender = smsMessage.getOriginatingAddress();
                        message = message + smsMessage.getMessageBody().toString();
                    }
                    // Keeps the last seven characters, so "+15551234567" gives "1234567". A sender
                    // of seven or fewer characters is used whole, and with no parts both sender
                    // and subs stay empty.
                    int leng  = sender.length();
                    subs = leng >= 7 ? sender.substring(leng-7) : sender;

                    DbAdapter db =  new DbAdapter(context);
                    db.open();

                    // stopSMS closes the db when it blocks; the close below covers the other paths.
                    if(smsblock==1)
                    {


                        if (db.SearchingBlockListForNumberCall(subs)) {
                            stopSMS(db, sender, message,context);

                        }
                    }

                    else if(smsblock==2)
                    {

                        // Mode 2 checks the full sender address against the contacts, not the
                        // seven-digit key.
                        if(!contactExists(context,sender))

                        {

                            stopSMS(db,sender,message,context);

                        }

                    }

                    else if(smsblock==3)
                    {



                        // Mode 3 matches the last seven digits too, as mode 1 does.
                        if (db.SearchingBlockListForNumberBoth(subs) || !contactExists(context,sender)) {
                            stopSMS(db, sender, message,context);

                        }

                    }
                    db.close();

                }
            }

        }

    }


    public void stopSMS(DbAdapter db,String sender_number, String sender_sms, Context ct)
    {

        // abortBroadcast stops the ordered SMS_RECEIVED broadcast from reaching lower-priority
        // receivers.
        abortBroadcast();

        // Drops the oldest history row whenever the count is above 200, before this one is added.
        if (db.SearchCountHistory() > 200) {
            db.DeleteOldestNumberFromHistory();
        }


        String sender_name = db.getTheNameFromBlockList(subs);
        int cont_id = db.getTheIDFromBlockList(subs);

        // The name falls back in order: blocklist name, then contact display name, then
        // "(Unknown)". The stored name is therefore never null or empty.
        if(sender_name==null || sender_name.equals(""))
        {
            sender_name = getcontactName(ct,sender_number);
        }

        if(sender_name==null || sender_name.equals("")) {
            sender_name = "(Unknown)";

        }

        String currentDate = new SimpleDateFormat("yyyy-MM-dd").
                format(Calendar.getInstance().getTime());
        String currentTime = new SimpleDateFormat("HH:mm").
                format(Calendar.getInstance().getTime());


        // Stored as DbConstents.SMS with the joined body as its text.
        db.addNumberToHistoryTable(sender_name, sender_number,DbConstents.SMS, sender_sms, currentDate,currentTime,cont_id);

        db.close();

        showNotificationForNameAndNumber(sender_name,sender_number,ct);


    }
    public void showNotificationForNameAndNumber(String name,String number,Context ct)
    {
        String subt;
        // stopSMS passes "(Unknown)" when no name was found, and that value, like null, makes the
        // notice show the number instead.
        if(name!=null && !name.contentEquals("(Unknown)")) {

            subt = "a message from " + name + " has been blocked";
        }
        else
        {
            subt = "a message from " + number + " has been blocked";

        }

        Intent ser = new Intent(ct,Notification_service_for_sms.class);
        ser.putExtra("message",subt);
        ct.startService(ser);
    }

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
    /**
     * Returns DISPLAY_NAME, column 2 of the projection, from the last matching row, or "" when
     * there is none.
     */
    public String getcontactName(Context context, String phoneNumber) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME };
        String name = "";
        Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                while (cur.isAfterLast() == false) {
                    name = cur.getString(2);

                    cur.moveToNext();
                }
                return name;

            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return name;
    }
}
