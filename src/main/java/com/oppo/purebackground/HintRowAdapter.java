/*
 * Single-row adapter that shows one hint string, resolved from a resource id at construction, in a
 * row recycled through a TextRowHolder tag. The row type passed in also serves as the item id
 * base. It decides whether the warning icon is visible, which happens only for 2998. It also
 * decides whether the row is enabled; rows of type 3999 or 2999 are not.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class HintRowAdapter extends BaseAdapter {
    private Purebackground_Main_Activity activity = null;
    private Context context = null;
    private String label = null;
    /**
     * Row type and item id base; since there is one row, its id equals this value.
     */
    private long rowType = 5000L;

    public HintRowAdapter(Purebackground_Main_Activity activity, Context context,
            long type, int resId) {
        super();
        this.activity = activity;
        this.context = context;
        label = this.context.getResources().getString(resId);
        rowType = type;
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final Object getItem(int index) {
        return index;
    }

    @Override
    public final long getItemId(int index) {
        return rowType + index;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        TextRowHolder holder = null;
        View view = null;
        // A row is reused only when its tag is a TextRowHolder; the warning icon is looked up on
        // every bind rather than cached in the holder.
        if (convertView != null && convertView.getTag() != null
                && convertView.getTag() instanceof TextRowHolder) {
            holder = (TextRowHolder) convertView.getTag();
            view = convertView;
        } else {
            view = activity.inflater.inflate(
                    R.layout.clean_hint_row_layout, null);
            holder = new TextRowHolder(activity);
            holder.textView = (TextView) view
                    .findViewById(R.id.spaceclean_hint_row_title);
            view.setTag(holder);
        }
        if (view.getTag() != null) {
            holder.textView.setText(label);
            ImageView warningView = (ImageView) view
                    .findViewById(R.id.spaceclean_hint_row_warning);
            // Visibility is set in both branches, so a reused row never keeps a stale icon state.
            if (rowType == 2998L) {
                warningView.setVisibility(View.VISIBLE);
            } else {
                warningView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public final boolean isEnabled(int index) {
        // Rows of these two types cannot be clicked; every other type can.
        if (rowType == 3999L
                || rowType == 2999L) {
            return false;
        }
        return true;
    }

}
