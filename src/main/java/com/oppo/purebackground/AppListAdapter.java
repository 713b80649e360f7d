/*
 * Adapter for one list of app rows, backed by a list of AppInfo items passed in by the activity.
 * Each row shows a label, an icon, a traffic status and a check mark. In select-all mode the check
 * mark is always the selected image; otherwise it follows whether the activity's trustedApps
 * contains the item. Rows are recycled through an AppRowHolder kept as the view tag, and icons are
 * loaded by the activity's iconHelper.
 */
package com.oppo.purebackground;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class AppListAdapter extends BaseAdapter {
    private Purebackground_Main_Activity activity = null;
    private List items = null;
    private boolean selectAll = false;
    /**
     * Offset added to positions to form item ids, so the two modes use separate id ranges: 2500 in
     * select-all mode, 3000 otherwise.
     */
    private long idBase = 1000;

    public AppListAdapter(Purebackground_Main_Activity activity, List items,
            boolean selectAll) {
        super();
        this.activity = activity;
        this.items = items;
        this.selectAll = selectAll;
        if (selectAll)
            idBase = 2500L;
        else
            idBase = 3000L;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int index) {
        return items.get(index);
    }

    public final long getItemId(int index) {
        int total = items.size();
        // Out-of-range positions return -1; for example, index 4 in a non-select-all adapter gives
        // 3000 + 4 = 3004.
        if (index >= 0 && index < total) {
            return idBase + index;
        }
        return -1;
    }

    public final View getView(int index, View convertView, ViewGroup parent) {
        View view = null;
        AppRowHolder holder = null;
        int itemCounter = items.size();
        // Positions past the end of the list yield no view.
        if (index >= itemCounter) {
            return null;
        }
        // A recycled row is reused only when its tag is an AppRowHolder; otherwise a fresh row is
        // inflated, and its child views are looked up once and cached in a new holder.
        if (convertView != null && convertView.getTag() != null
                && convertView.getTag() instanceof AppRowHolder) {
            holder = (AppRowHolder) convertView.getTag();
            view = convertView;
        } else {
            view = activity.inflater.inflate(R.layout.clean_app_row_layout, null);
            holder = new AppRowHolder(activity);
            holder.titleView = (TextView) view
                    .findViewById(R.id.spaceclean_app_title);
            holder.iconView = (ImageView) view
                    .findViewById(R.id.spaceclean_app_icon);
            holder.statusView = (TextView) view
                    .findViewById(R.id.spaceclean_app_status);
            holder.sizeView = (TextView) view
                    .findViewById(R.id.spaceclean_app_size);
            holder.checkView = (ImageView) view
                    .findViewById(R.id.spaceclean_app_check);
            view.setTag(holder);
        }
        if (view.getTag() != null) {
            AppInfo resInfo = (AppInfo) items.get(index);
            if (resInfo != null) {
                holder.titleView.setText(resInfo.label);

                // 加载图标
                activity.iconHelper.showIcon(holder.iconView, resInfo.packageName);

                // 刷新标签
                if (resInfo.traffic == 0) {
                    // Zero traffic shows the unused status and hides the size view; any other
                    // value shows the used status and the traffic formatted by the activity's
                    // toString helper.
                    holder.statusView
                            .setText(R.string.spaceclean_app_used_status_unused);
                    holder.sizeView.setVisibility(View.GONE);
                } else {
                    holder.statusView
                            .setText(R.string.spaceclean_app_used_status_used);
                    holder.sizeView.setVisibility(View.VISIBLE);
                    holder.sizeView.setText(Purebackground_Main_Activity.toString(activity, resInfo.traffic));
                }
            }
            // Every branch sets the check image explicitly, because a recycled row may still show
            // the previous item's state.
            if (selectAll) {
                holder.checkView
                        .setImageResource(R.drawable.spaceclean_app_select_icon);
            } else {
                if (activity.trustedApps.contains(resInfo)) {
                    holder.checkView
                            .setImageResource(R.drawable.spaceclean_app_select_icon);
                } else {
                    holder.checkView
                            .setImageResource(R.drawable.spaceclean_app_unselect_icon);
                }
            }
        }
        return view;
    }
}
