package com.android.internal.telephony;

/**
 * Stand-in for the phone's hidden telephony interface, holding only the method the app calls.
 * The phone (here Robolectric's "phone" service) hands in the object that implements it.
 */
public interface ITelephony {
    boolean endCall();
}
