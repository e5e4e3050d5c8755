/*
 * Displays one history entry, chosen by the "id_of_sms" string extra, and offers to remove it or
 * unblock its sender. onCreate loads the entry through DbAdapter, marks it read and fills in its
 * text. It sets a white toolbar title showing the name or the number. It also wires two option
 * views that reuse the same adapter instance by reopening it on each click. A banner ad is
 * requested, along with an interstitial whose listener shows it as soon as it loads.
 */
package com.pelsarex.call_blocker;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelsarex.call_db.DbAdapter;
import com.pelsarex.call_db.DbConstents;
import com.pelsarex.call_db.HistoryObject;

public class MessageView extends AppCompatActivity {

    /**
     * Kept as a field so ToastListener can show it once loading finishes.
     */
    private InterstitialAd interstitial;

    /**
     * Returns the support back arrow tinted white. Wrapping through DrawableCompat lets setTint
     * apply across platform versions, and the tint is skipped when either drawable is null.
     */
    private Drawable getColoredArrow()
    {
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.abc_ic_ab_back_material,null);

        Drawable wrapped = DrawableCompat.wrap(upArrow);
        if (upArrow != null && wrapped != null)
        {
            DrawableCompat.setTint(wrapped, Color.WHITE);
        }

        return wrapped;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_inside);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The toolbar's up arrow finishes this activity, which returns to whatever launched it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        final TextView msg_container = (TextView)findViewById(R.id.sms_text);
        final TextView msg_remove = (TextView) findViewById(R.id.msgs_options_remove_msg);
        final TextView msg_delete_nmbr = (TextView) findViewById(R.id.msgs_options_delet_number);


        interstitial = new InterstitialAd(MessageView.this);
        interstitial.setAdUnitId(getResources().getString(R.string.admob_interstial));


        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        // ToastListener shows the interstitial from onAdLoaded, so it appears as soon as this
        // request completes.
        interstitial.setAdListener(new ToastListener());

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        String id = getIntent().getStringExtra("id_of_sms");

        final DbAdapter db = new DbAdapter(MessageView.this);
        db.open();
        // The entry is fetched first and then marked read; its text is set while the db is open
        // for that update.
        final HistoryObject history_object = db.get_Entry_from_history_with_id(id);
        db.close();
        db.open();
        db.update_sms_to_read(id);
        msg_container.setText(history_object.get_message());
        db.close();


        // With a non-empty name, the title is the name and the subtitle is the number; otherwise
        // the number alone is the title. The font tag colours both white.
        if(history_object.getName()!=null && !history_object.getName().equals(""))
        {
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"+history_object.getName()+" </font>"));
            getSupportActionBar().setSubtitle(Html.fromHtml("<font color='#ffffff'>"+history_object.getNumb()+" </font>"));
        }
        else
        {
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"+history_object.getNumb()+" </font>"));

        }




        // Deletes this history row by its id, then closes the screen because nothing remains to
        // show.
        msg_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                db.open();

                db.Delete_msg_FromHistory_with_id(history_object.getId());

                db.close();


                Toast.makeText(MessageView.this,"Deleted!",Toast.LENGTH_LONG).show();
                finish();

            }
        });



        // An entry not tied to a blocklist row gets the R.color.second background, and tapping it
        // below does nothing.
        if(history_object.get_blocklist_id()==DbConstents.Not_In_Contact_List)
        {

            msg_delete_nmbr.setBackgroundColor(getResources().getColor(R.color.second));


        }

        msg_delete_nmbr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(history_object.get_blocklist_id()!=DbConstents.Not_In_Contact_List)
                {
                    db.open();
                    // Checks that the blocklist row still exists. A second tap, or a row removed
                    // elsewhere, then reports "Already Deleted!" instead of deleting again.
                    if(db.search_blocklist_for_id(history_object.get_blocklist_id()))
                    {

                        db.Delete_numbr_From_Blocklist_with_id(history_object.get_blocklist_id());
                        Toast.makeText(MessageView.this, "Deleted from Blocklist!", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(MessageView.this, "Already Deleted!", Toast.LENGTH_LONG).show();

                    }

                    db.close();

                }


            }
        });



        db.close();



    }

    /**
     * onAdLoaded shows the interstitial right away; onAdClosed only defers to the base class.
     */
    public class ToastListener extends AdListener {


        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            interstitial.show();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
    }
}
