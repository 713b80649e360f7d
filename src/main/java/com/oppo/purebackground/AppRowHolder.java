/*
 * Caches an app row's title, icon, status, size and check views as the row's view tag for reuse.
 */
package com.oppo.purebackground;

import android.widget.ImageView;
import android.widget.TextView;

final class AppRowHolder {
    TextView titleView;//名称
    ImageView iconView;//图标
    TextView statusView;
    TextView sizeView;
    ImageView checkView;//是否选择
    
    AppRowHolder(Purebackground_Main_Activity activity){};
}
