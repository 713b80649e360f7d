/*
 * Single-row adapter for a label that cannot be clicked, whose text comes from a string resource
 * resolved once in the constructor. It inflates the label row layout, caches the text view in a
 * LabelRowHolder tag, and reuses rows that carry that tag.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class LabelRowAdapter extends BaseAdapter {
    private Purebackground_Main_Activity activity = null;
    private Context context = null;
    private String label = null;
    /**
     * Item id base passed by the caller; with one row, getItemId(0) returns exactly this value.
     */
    private long idBase = 2000L;

    public LabelRowAdapter(Purebackground_Main_Activity activity, Context context, long id, int resId) {
        super();
        this.activity = activity;
        this.context = context;
        label = this.context.getResources().getString(resId);
        idBase = id;
    }

    public final int getCount() {
        return 1;
    }

    public final Object getItem(int index) {
        return Integer.valueOf(index);
    }

    public final long getItemId(int index) {
        return idBase + index;
    }

    /**
     * Always disabled, so the label row never responds to clicks or selection.
     */
    public final boolean isEnabled(int index) {
        return false;
    }

    public final View getView(int index, View convertView, ViewGroup parent) {
        View view = null;
        LabelRowHolder holder = null;
        if (convertView != null && convertView.getTag() != null
                && convertView.getTag() instanceof LabelRowHolder) {
            holder = (LabelRowHolder) convertView.getTag();
            view = convertView;
        } else {
            view = activity.inflater.inflate(R.layout.clean_label_row_layout, null);
            holder = new LabelRowHolder(activity);
            holder.textView = (TextView) view.findViewById(android.R.attr.theme);
            view.setTag(holder);
        }
        // The text is reapplied on every bind, reused rows included.
        if (view.getTag() != null) {
            holder.textView.setText(label);
        }

        return view;
    }
}
