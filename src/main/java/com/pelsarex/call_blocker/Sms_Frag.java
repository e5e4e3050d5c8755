/*
 * Lists blocked SMS messages from history and opens one in MessageView when it is tapped.
 * onActivityCreated finds the list, the empty-state notice and the ad view in the host activity.
 * updateUI then reloads the messages from the database, shows or hides the notice and rebinds the
 * list adapter. It runs on every onResume and when onResumeFragment receives 1, which also
 * requests an ad.
 */
package com.pelsarex.call_blocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelsarex.call_adapters.Calls_SMS_blocked_adapter;
import com.pelsarex.call_db.DbAdapter;
import com.pelsarex.call_db.HistoryObject;

import java.util.ArrayList;

public class Sms_Frag extends Fragment implements FragmentLifecycle {

    ListView lst;
    AdView adView;
    TextView notices;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sms_frag, container, false);
    }

    @Override
    public void onPauseFragment(int x) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lst = (ListView)getActivity().findViewById(R.id.sms_list);
        notices = (TextView)getActivity().findViewById(R.id.initial_notice_sms);
        adView = (AdView)getActivity().findViewById(R.id.adView_sms);
    }



    public void updateUI()
    {
        final DbAdapter db = new DbAdapter(getActivity());
        db.open();
        // Returns only history rows with _block_type 1, reversed from cursor order. The method
        // closes the helper itself before returning.
        final ArrayList<HistoryObject> messages = db.get_all_msgs_in_History();
        db.close();
        if(messages != null && messages.size() > 0) {
            notices.setVisibility(View.INVISIBLE);
            // Setting GONE after INVISIBLE means the notice takes up no layout space at all while
            // there are messages.
            notices.setVisibility(View.GONE);
        }
        else {
            // With no messages the notice appears. The adapter below is still set with the empty
            // list, so old rows disappear.
            notices.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on every refresh and replaces the previous one on the list.
        final Calls_SMS_blocked_adapter adapter1 = new Calls_SMS_blocked_adapter(messages,getActivity(),true);
        lst.setAdapter(adapter1);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent , View view, int position, long id) {

                Intent sms_viewer = new Intent(getActivity(),MessageView.class);
                // messages is the same list the adapter was given, so the tapped position maps to
                // the same row. That row's history id is passed under "id_of_sms".
                sms_viewer.putExtra("id_of_sms" ,messages.get(position).getId());
                getActivity().startActivity(new Intent(sms_viewer));
            }
        } );
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onResumeFragment(int x) {
        // Reacts only to 1; Settings_Frag handles 2.
        if (x == 1)
        {
        updateUI();
        adView.loadAd(new AdRequest.Builder().build());}
    }
}
