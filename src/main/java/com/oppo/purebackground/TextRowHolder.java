/*
 * Caches a hint row's text view as the row's view tag.
 */
package com.oppo.purebackground;

import android.widget.TextView;

//Holder类
final class TextRowHolder {
    TextView textView;//标题
    
    TextRowHolder(Purebackground_Main_Activity activity){};
}
