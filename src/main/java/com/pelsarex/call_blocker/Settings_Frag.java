/*
 * Shows the settings screen: how many numbers are on the blocklist and the chosen call and SMS
 * blocking modes, and lets the user pick new modes. onActivityCreated looks up every view from the
 * host activity, so update_UI, which fills them in and sets the click handlers, can run only after
 * it. update_UI runs on every onResume and when onResumeFragment receives 2, which also loads a
 * banner ad. Each mode is stored as an index into the matching header array, in the private
 * preference files "_shcallblocker" and "_shsmsblocker", and the dialogs write the picked index
 * back there.
 */
package com.pelsarex.call_blocker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelsarex.call_db.DbAdapter;

public class Settings_Frag extends Fragment implements FragmentLifecycle {


    AdView adView;
    TextView s_blocklist,s_callsetting_a,s_callsetting_b,s_smssetting_a,s_smssetting_b;
    LinearLayout l_blocklist,callset,smsset;
    /**
     * Labels for the call modes. A stored mode is an index into this array, so the order here
     * fixes what each saved value means, and the length limits valid values to 0 through 3.
     */
    String[] call_dialog_header = new String[] {  "Accept all Calls",
            "Block only from Blocklist numbers", "Block from Unknown numbers", "Block all Blocklist and Unknown Numbers" };
    /**
     * SMS counterpart of the call labels, indexed the same way by the saved SMS mode.
     */
    String[] sms_dialog_header = new String[] { "Recieve all",
            "Block only from Blocklist numbers", "Block from Unknown numbers","Block all Blocklisted and Unknown Numbers" };

   @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_frag, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity, not the inflated fragment view, so they must
        // already be in the activity's hierarchy at this point; update_UI dereferences all of
        // them.
        s_blocklist = (TextView)getActivity().findViewById(R.id.s_blocklist_text);
        s_callsetting_a = (TextView)getActivity().findViewById(R.id.s_callsSettings_text_a);
        s_callsetting_b = (TextView)getActivity().findViewById(R.id.s_callsSettings_text_b);
        s_smssetting_a = (TextView)getActivity().findViewById(R.id.s_smsSettings_text_a);
        s_smssetting_b = (TextView)getActivity().findViewById(R.id.s_smsSettings_text_b);
        l_blocklist = (LinearLayout) getActivity().findViewById(R.id.s_blocklist_layout);
        callset = (LinearLayout) getActivity().findViewById(R.id.s_callsSettings_layout);
        smsset = (LinearLayout) getActivity().findViewById(R.id.s_smsSettings_layout);
        adView = (AdView) getActivity().findViewById(R.id.adView_setting);
    }

    @Override
    public void onPauseFragment(int x) {

    }

    @Override
    public void onResumeFragment(int x) {
        // Acts only for the value 2. Other values, such as the 1 that Sms_Frag reacts to, leave
        // this screen and its ad untouched.
        if (x == 2)
        {
        update_UI();
        adView.loadAd(new AdRequest.Builder().build());}
    }

    public void update_UI()
    {
        // Opens a fresh adapter just for the count and closes it right away, so no database stays
        // open while the screen is shown.
        DbAdapter db = new DbAdapter(getActivity());
        db.open();
        int total_numbers = db.total_numbers_in_blocklist();
        db.close();
        s_blocklist.setText("Blocklist "+Html.fromHtml("<b> ("+total_numbers+")</b>"));
        s_callsetting_a.setText("Calls Settings");
        s_smssetting_a.setText("SMS Settings");
        s_smssetting_b.setText("Block SMS only from blocklist numbers");
        SharedPreferences _spf_cals = getActivity().getSharedPreferences("_shcallblocker", Context.MODE_PRIVATE);
        // Defaults to 1 when nothing is saved yet, so a fresh install shows "Block only from
        // Blocklist numbers". A stored value outside 0..3 would throw
        // ArrayIndexOutOfBoundsException on the lookup below.
        int _spf_calls_int_of = _spf_cals.getInt("_shcallblocker_integer",1);
        s_callsetting_b.setText(call_dialog_header[_spf_calls_int_of]);
        SharedPreferences _spf_sms = getActivity().getSharedPreferences("_shsmsblocker", Context.MODE_PRIVATE);
        int _spf_sms_int_of = _spf_sms.getInt("_shsmsblocker_integer",1);
        s_smssetting_b.setText(sms_dialog_header[_spf_sms_int_of]);

        // Listeners are set again on every update_UI call, and each one replaces the previous one,
        // so repeated resumes do not stack handlers.
        l_blocklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Block_List. When the user comes back, onResume runs update_UI again and
                // the count refreshes.
                getActivity().startActivity( new Intent(getActivity() , Block_List.class));
            }
        });

        callset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                    SharedPreferences _spf_cals = getActivity().getSharedPreferences("_shcallblocker", Context.MODE_PRIVATE);
                    // Reads the mode again at click time, so the dialog preselects the current
                    // value even if it changed after update_UI ran.
                    int _spf_calls_int = _spf_cals.getInt("_shcallblocker_integer",1);
                    builderSingle.setTitle("Calls Blocking Mode");
                    builderSingle.setSingleChoiceItems(call_dialog_header, _spf_calls_int, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking an item closes the dialog at once and saves its position as
                            // the new mode. For example, choosing the third item stores 2, and the
                            // label becomes "Block from Unknown numbers".
                            dialog.dismiss();
                            SharedPreferences.Editor _spf_cals_editor = _spf_cals.edit();
                            _spf_cals_editor.putInt("_shcallblocker_integer",which);
                            // commit writes synchronously, so the new mode is saved before the
                            // label changes.
                            _spf_cals_editor.commit();
                            s_callsetting_b.setText(call_dialog_header[which]);
                        }
                    });
                    builderSingle.setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builderSingle.create();
                    builderSingle.show();
            }
        });

        smsset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                SharedPreferences _spf_sms = getActivity().getSharedPreferences("_shsmsblocker", Context.MODE_PRIVATE);
                int _spf_sms_int = _spf_sms.getInt("_shsmsblocker_integer",1);
                builderSingle.setTitle("SMS Blocking Mode");
                // Same flow as the call dialog, but it uses the SMS preference file and key and
                // the SMS labels.
                builderSingle.setSingleChoiceItems(sms_dialog_header, _spf_sms_int, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SharedPreferences.Editor _spf_sms_editor = _spf_sms.edit();
                        _spf_sms_editor.putInt("_shsmsblocker_integer",which);
                        _spf_sms_editor.commit();
                        s_smssetting_b.setText(sms_dialog_header[which]);
                    }
                });
                builderSingle.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builderSingle.create();
                builderSingle.show();

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each resume, so the screen shows a blocklist count and modes that changed
        // while it was away.
        update_UI();
    }
}
