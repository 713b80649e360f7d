/*
 * Groups three text views and two image views for one list row; neither constructor keeps the
 * activity passed in, and the byte argument is ignored.
 */
package com.oppo.purebackground;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
    TextView titleView;
    TextView summaryView;
    TextView sizeView;

    ImageView icon;
    ImageView arrowIcon;

    AppViewHolder(Purebackground_BgTfcRanking_Activity activity) {}

    AppViewHolder(Purebackground_BgTfcRanking_Activity activity, byte ignored) {
        this(activity);
    }
}
