/*
 * Binds a list of HistoryObject records to list rows that show a title, a second line, a date, a
 * time and a read-status dot. The constructor fixes the list, the Context and whether the rows are
 * for messages or for calls. The Context must be an Activity, because its layout inflater builds
 * new rows. getView reuses recycled rows through a RowItem cached in the view tag, so child views
 * are looked up only when a row is first inflated. When an entry has no usable name, its number
 * becomes the title.
 */
package com.pelsarex.call_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarex.call_blocker.R;
import com.pelsarex.call_db.DbConstents;
import com.pelsarex.call_db.HistoryObject;

import java.util.ArrayList;

public class Calls_SMS_blocked_adapter extends BaseAdapter {

    /**
     * This initial list is replaced by the constructor's list, which is kept by reference; its
     * size drives getCount and its order sets the row positions.
     */
    ArrayList<HistoryObject> entries = new ArrayList<HistoryObject>();
    Context ctx;
    /**
     * True when the second line shows message text; false when it shows the number of a call.
     */
    boolean for_msg;

    public Calls_SMS_blocked_adapter(ArrayList<HistoryObject> entries, Context ctx, boolean for_msg) {
        this.entries = entries;
        this.ctx = ctx;
        this.for_msg = for_msg;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowItem holder = null;

        // A null convertView means no recycled row is available, so one is inflated and its views
        // are cached in a RowItem tag; otherwise the cached holder is reused.
        if (row == null) {
            row = ((Activity) ctx).getLayoutInflater().inflate(R.layout.sms_nd_call_row_item, parent, false);
            holder = new RowItem();
            holder.for_name = (TextView) row.findViewById(R.id.sc_rowitem_sender);
            holder.for_number = (TextView) row.findViewById(R.id.sc_rowitem_message);
            holder.for_date = (TextView) row.findViewById(R.id.sc_rowitem_date);
            holder.for_time = (TextView) row.findViewById(R.id.sc_rowitem_time);
            holder.for_status = (ImageView) row.findViewById(R.id.sc_rowitem_status);

            row.setTag(holder);
        } else {
            holder = (RowItem) row.getTag();
        }
        HistoryObject obj = entries.get(position);

        // A name that is null, empty or "(Unknown)" counts as no contact name, so the number takes
        // the title slot.
        if (obj.getName() == null || obj.getName().equals("") || obj.getName().equals("(Unknown)")) {
            holder.for_name.setText(obj.getNumb());
            if (for_msg) {
                holder.for_number.setVisibility(View.VISIBLE);
                holder.for_number.setText(obj.get_message());
            } else {
                holder.for_number.setVisibility(View.GONE);
                holder.for_number.setVisibility(View.GONE);
            }
        } else {
            // Made visible again because a recycled row may have been hidden by an unnamed call
            // entry.
            holder.for_number.setVisibility(View.VISIBLE);
            holder.for_name.setText(obj.getName());
            if (for_msg) {
                // Long messages are cut, so a 200-character message shows its first 145 characters
                // plus "...." (149 in total), while messages of 150 or fewer characters show
                // whole; get_message() must not be null here.
                if (obj.get_message().length() > 150) {
                    String ms = obj.get_message().substring(0, 145);
                    holder.for_number.setText(ms + "....");
                } else
                    holder.for_number.setText(obj.get_message());
            } else
                holder.for_number.setText(obj.getNumb());
        }
        holder.for_date.setText(obj.getDate());
        holder.for_time.setText(obj.getTime());

        // Not_Read entries get a filled dot, and any other status gets the empty dot.
        if (obj.getstatus() == DbConstents.Not_Read) {
            holder.for_status.setImageResource(R.drawable.dot_filled);
        } else
            holder.for_status.setImageResource(R.drawable.dot_empty);
        return row;
    }

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    static class RowItem {
        TextView for_name;
        TextView for_number;
        TextView for_date;
        TextView for_time;
        ImageView for_status;
    }
}
