/*
 * Fills a settings list with rows of a title and a subtitle, taking each row's strings from the
 * same position in two parallel lists. The Context must be an Activity, because its layout
 * inflater builds new rows, and recycled rows reuse views cached in a RowItem tag. An int given at
 * construction selects a mode, and the value 3 hides the subtitle.
 */
package com.pelsarex.call_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsarex.call_blocker.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> subtitles = new ArrayList<String>();
    Context mContext;
    int activity;

    /**
     * sub_tit must be at least as long as tit, since getCount uses the titles' size and getView
     * reads subtitles at the same index.
     */
    public SettingsAdapter(Context ctx, ArrayList<String> tit, ArrayList<String> sub_tit, int act) {
        this.mContext = ctx;
        this.titles = tit;
        this.activity = act;
        this.subtitles = sub_tit;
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

        // Inflate and cache the two text views only when no recycled row is passed in; otherwise
        // take them from the tag.
        if (row == null) {
            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.rowitem_settings, parent, false);
            holder = new RowItem();
            holder.for_title = (TextView) row.findViewById(R.id.set_title);
            holder.for_subtitle = (TextView) row.findViewById(R.id.set_subtitle);

            row.setTag(holder);
        } else {
            holder = (RowItem) row.getTag();
        }

        // The subtitle is never made visible again, which holds because activity stays fixed for
        // the adapter's life.
        if (activity == 3) {
            holder.for_subtitle.setVisibility(View.GONE);
            holder.for_subtitle.setVisibility(View.INVISIBLE);
        }

        holder.for_title.setText(titles.get(position));
        holder.for_subtitle.setText(subtitles.get(position));


        return row;
    }

    static class RowItem {
        TextView for_title;
        TextView for_subtitle;
    }
}
