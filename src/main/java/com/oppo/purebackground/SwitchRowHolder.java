/*
 * Caches a settings row's title, summary and switch views as the row's tag.
 */
package com.oppo.purebackground;

import android.widget.TextView;

import com.oppo.widget.OppoSwitch;

//Holder类
final class SwitchRowHolder {
    TextView titleView;//标题
    TextView summaryView;//注解
    OppoSwitch toggle;
    
    SwitchRowHolder(Purebackground_Main_Activity activity){}
}
