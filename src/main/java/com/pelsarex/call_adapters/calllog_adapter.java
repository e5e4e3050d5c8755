/*
 * Lists call-log entries as rows of a name and a number, one row per NumberObject in the list
 * given at construction. New rows are inflated through the Context, which must be an Activity.
 * Their two text views are cached in a RowItem stored as the row's tag, so recycled rows skip the
 * lookups.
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

public class calllog_adapter extends BaseAdapter {

    ArrayList<NumberObject> titles = new ArrayList<NumberObject>();
    Context mContext;

    public calllog_adapter(Context ctx, ArrayList<NumberObject> tit) {
        this.mContext = ctx;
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

        // A missing convertView means a fresh row; a recycled one already carries its RowItem.
        if (row == null) {
            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.rowitem_call_logs, parent, false);
            holder = new RowItem();
            holder.for_title = (TextView) row.findViewById(R.id.log_title);
            holder.for_subtitle = (TextView) row.findViewById(R.id.log_subtitle);

            row.setTag(holder);
        } else {
            holder = (RowItem) row.getTag();
        }

        // Both lines are set on every call, so a recycled row never keeps text from an earlier
        // entry; no name check is made, so an empty name leaves the title blank.
        holder.for_title.setText(titles.get(position).getName());
        holder.for_subtitle.setText(titles.get(position).getNumber());


        return row;
    }

    static class RowItem {
        TextView for_title;
        TextView for_subtitle;
    }
}
