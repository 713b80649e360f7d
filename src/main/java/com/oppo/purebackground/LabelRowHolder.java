/*
 * Caches a label row's text view as the row's view tag for reuse.
 */
package com.oppo.purebackground;

import android.widget.TextView;

//Holder类
final class LabelRowHolder {
    TextView textView;//标题
    
    LabelRowHolder(Purebackground_Main_Activity activity){};
}
