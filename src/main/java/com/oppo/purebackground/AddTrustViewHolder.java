/*
 * Holds the child views of one add-trust row and the package it shows, so recycled rows skip
 * findViewById; the constructor ignores its argument.
 */
package com.oppo.purebackground;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class AddTrustViewHolder
{
    TextView title;
    ImageView icon;
    CheckBox  checkBox;
    public String packageName;

    AddTrustViewHolder( Purebackground_AddTrust_Activity activity )
    {
    }
}
