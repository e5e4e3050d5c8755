/*
 * Phone-state receiver that reacts only while blocking is on. When a ringing state arrives, it
 * registers a new MyPhoneListener for call-state changes and passes along the stored mode value.
 * The decision to block is left to that listener.
 */
package com.pelsarex.call_blocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class Call_BroadReceiver_new extends BroadcastReceiver {
    public Call_BroadReceiver_new() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            SharedPreferences sp = context.getSharedPreferences("_shcallblocker", Context.MODE_PRIVATE);
            // A mode that was never stored reads as 1, so blocking is active by default; only 0
            // turns it off.
            int call_status_checker = sp.getInt("_shcallblocker_integer", 1);
            if (call_status_checker == 0) {       //0 means call blocking is turned off
                //do nothing
            } else {  //now Call blocker is active
                Bundle bndl = intent.getExtras();
                String ring = bndl.getString(TelephonyManager.EXTRA_STATE);
                if (ring.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // A new listener is created and registered on every ringing broadcast; it
                    // receives the context, the TelephonyManager and the mode.
                    MyPhoneListener ph = new MyPhoneListener(context, telephony, call_status_checker);
                    telephony.listen(ph, PhoneStateListener.LISTEN_CALL_STATE);
                }

            }
        }
    }
}
