/*
 * Shows the stored call history in a list and lets the user act on one entry. Once the activity is
 * created, the fragment finds its views, loads a banner ad and calls updateUI. updateUI reads all
 * call entries from DbAdapter, shows or hides an empty-state notice and binds the list with a
 * click listener. A click opens a dialog, and the chosen index decides between dialing, messaging,
 * deleting the history row or removing the number from the blocklist. The host drives refreshes
 * and read-marking through the FragmentLifecycle callbacks, which act only when their argument is
 * 0.
 */
package com.pelsarex.call_blocker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelsarex.call_adapters.Calls_SMS_blocked_adapter;
import com.pelsarex.call_db.DbAdapter;
import com.pelsarex.call_db.DbConstents;
import com.pelsarex.call_db.HistoryObject;

import java.util.ArrayList;

public class Call_Frag extends Fragment implements FragmentLifecycle {

     ListView lst_calls;
    TextView notices;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.call_frag,container,false);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity; this works because onActivityCreated runs
        // after onCreateView has inflated call_frag into the activity's view hierarchy.
        lst_calls = (ListView) getActivity().findViewById(R.id.cals_list);
        notices = (TextView) getActivity().findViewById(R.id.initial_notice_call);

        AdView adView = (AdView) getActivity().findViewById(R.id.adView_call);
        adView.loadAd(new AdRequest.Builder().build());


        updateUI();

    }



    /**
     * Rebuilds the list from the database each time it is called, so it is also the refresh path
     * after a history row is deleted and after onResumeFragment(0). The db is closed before the
     * adapter is built, so the adapter works from the loaded list of objects.
     */
    public void updateUI()
    {

        DbAdapter db = new DbAdapter(getActivity());
        db.open();
        final ArrayList<HistoryObject> calls =db.get_all_calls_in_History();

        // A null or empty result shows the notice. Any entry hides it, and GONE is the state left
        // after both calls, so the notice takes no layout space.
        if(calls!=null && calls.size()>0)
        {
            notices.setVisibility(View.INVISIBLE);
            notices.setVisibility(View.GONE);

        }
        else
        {
            notices.setVisibility(View.VISIBLE);
        }
        db.close();
        Calls_SMS_blocked_adapter adapter1 = new Calls_SMS_blocked_adapter(calls, getActivity(),false);
        lst_calls.setAdapter(adapter1);

        lst_calls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The position indexes calls, the same list given to the adapter, so clicks stay
                // aligned with rows.
                showDialog_For_Click_options(calls.get(position));
            }
        });
    }




    /**
     * Menu indexes are positional: 0 Call, 1 Send message, 2 Remove from Log and 3 Delete from
     * Blocklist. Index 3 is added only when the entry's blocklist id differs from
     * Not_In_Contact_List, and the which checks below depend on this order.
     */
    public void showDialog_For_Click_options(final HistoryObject hst) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                getActivity());

        builderSingle.setTitle("What to do?");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_1);

        arrayAdapter.add("Call");
        arrayAdapter.add("Send message");
        arrayAdapter.add("Remove from Log");
        if(hst.get_blocklist_id()!=DbConstents.Not_In_Contact_List)
        {
            arrayAdapter.add("Delete from Blocklist");

        }

        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                dialog.dismiss();


                if (which == 0) {


                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent_for_call = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + hst.getNumb()));
                    getActivity().startActivity(intent_for_call);
                } else if (which == 1) {


                    // An sms: URI with ACTION_VIEW opens a messaging app addressed to the number.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("sms:" + hst.getNumb()));
                    getActivity().startActivity(sendIntent);

                }

                else if (which ==2) {

                    DbAdapter db = new DbAdapter(getActivity());
                    db.open();
                    db.Delete_msg_FromHistory_with_id(hst.getId());
                    db.close();
                    // Refreshes so the deleted row disappears; the blocklist branch below does not
                    // refresh the list.
                    updateUI();

                }


                else if (which ==3) {

                    DbAdapter db = new DbAdapter(getActivity());
                    db.open();
                    db.Delete_numbr_From_Blocklist_with_id(hst.get_blocklist_id());
                    db.close();
                }
            }
        });

        builderSingle.show();
    }

    /**
     * Marks every call entry as read when the host reports leaving with argument 0; other values
     * are ignored.
     */
    @Override
    public void onPauseFragment(int x) {
        if(x==0)
        {
            DbAdapter db = new DbAdapter(getActivity());
            db.open();
            db.update_all_calls_to_read();
            db.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads the list only when resumed with argument 0, which picks up rows added since the last
     * load.
     */
    @Override
    public void onResumeFragment(int x) {

        if (x==0)
        {

            updateUI();
        }
    }
}
