/*
 * Single-row adapter for the trust-limit setting, whose row shows a summary string that reflects
 * the activity's trustEnabled flag. Its switch is wired to a SwitchCheckListener, which writes
 * changes back to the activity. The title and the switch are hidden when the row is built, so only
 * the summary is visible.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oppo.widget.OppoSwitch;

final class SettingsRowAdapter extends BaseAdapter {
    final Purebackground_Main_Activity activity;

    public SettingsRowAdapter(Purebackground_Main_Activity activity, Context context) {
        this.activity = activity;
    }

    public final int getCount() {
        return 1;
    }

    public final Object getItem(int index) {
        return Integer.valueOf(index);
    }

    public final long getItemId(int index) {
        // The single row's id is 1000.
        return 1000L + index;
    }

    public final View getView(int index, View convertView, ViewGroup parent) {
        View view = null;
        SwitchRowHolder holder = null;
        if (index > getCount())
            return null;

        if (convertView != null && convertView.getTag() != null
                && convertView.getTag() instanceof SwitchRowHolder) {
            holder = (SwitchRowHolder) convertView.getTag();
            view = convertView;
        } else {
            view = activity.inflater.inflate(
                    R.layout.clean_setting_switch_row_layout, null);
            holder = new SwitchRowHolder(activity);
            holder.titleView = (TextView) view.findViewById(R.id.spaceclean_switch_row_title);
            holder.summaryView = (TextView) view
                    .findViewById(R.id.spaceclean_switch_row_summary);
            holder.toggle = (OppoSwitch) view.findViewById(R.id.spaceclean_switch_row_toggle);
            // Made non-focusable so the list row itself keeps focus and clicks.
            holder.toggle.setFocusable(false);
            // The switch state is read from trustEnabled only when the row is inflated; reused
            // rows keep the switch state they already have.
            holder.toggle.setChecked(activity.trustEnabled);
            SwitchCheckListener listener = new SwitchCheckListener(this);
            holder.toggle.setOnCheckedChangeListener(listener);
            holder.titleView.setVisibility(View.GONE);
            holder.toggle.setVisibility(View.GONE);
            view.setTag(holder);
        }
        // The summary is refreshed on every bind, so notifying the adapter after trustEnabled
        // changes updates the text.
        if (view.getTag() != null) {
            int resId = activity.trustEnabled ? R.string.spaceclean_limit_open
                    : R.string.spaceclean_limit_close;
            holder.summaryView.setText(resId);
        }
        return view;
    }

}
