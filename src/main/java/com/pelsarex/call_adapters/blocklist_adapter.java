/*
 * Shows blocked numbers as list rows: an entry with a name shows the name above its number, and an
 * entry with an empty name shows only its number as the title. Rows are inflated through the
 * Activity passed as the Context and recycled with their child views cached in a RowItem tag, so
 * each row looks up its views once.
 */
package com.pelsarex.call_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsarex.call_blocker.R;
import com.pelsarex.call_db.NumberObject;

import java.util.ArrayList;

public class blocklist_adapter extends BaseAdapter {

    ArrayList<NumberObject> titles = new ArrayList<NumberObject>();
    Context mContext;

    public blocklist_adapter(Context ctx, ArrayList<NumberObject> tit) {
        this.mContext = ctx;
        // Kept by reference; its size sets the row count and its order sets the positions.
        this.titles = tit;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowItem holder = null;

        if (row == null) {
            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.rowitem_blocklist, parent, false);
            holder = new RowItem();
            holder.for_title = (TextView) row.findViewById(R.id.set_title);
            holder.for_subtitle = (TextView) row.findViewById(R.id.set_subtitle);

            row.setTag(holder);
        } else {
            holder = (RowItem) row.getTag();
        }
        // getName() must not be null, since equals is called on it; an empty name hides the
        // subtitle and moves the number up to the title.
        if (titles.get(position).getName().equals("")) {
            holder.for_subtitle.setVisibility(View.GONE);
            holder.for_subtitle.setVisibility(View.INVISIBLE);
            holder.for_title.setText(titles.get(position).getNumber());
        } else {
            // Made visible again because a recycled row may come from an empty-name entry that hid
            // it.
            holder.for_subtitle.setVisibility(View.VISIBLE);
            holder.for_title.setText(titles.get(position).getName());
            holder.for_subtitle.setText(titles.get(position).getNumber());
        }

        return row;
    }

    static class RowItem {
        TextView for_title;
        TextView for_subtitle;
    }
}
