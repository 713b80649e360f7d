/*
 * Copies a row check box's state into the AppInfo it was built for, writing trusted only when it
 * differs from the new checked state; the adapter and holder arguments are not kept.
 */
package com.oppo.purebackground;

import android.widget.CompoundButton;

final class TrustCheckListener implements CompoundButton.OnCheckedChangeListener
{
    private final AppInfo item;

    public TrustCheckListener( AddTrustAdapter adapter, AddTrustViewHolder holder,
            AppInfo item )
    {
        this.item = item;
    }

    public final void onCheckedChanged( CompoundButton btn, boolean checked )
    {
        if( item.trusted != checked ) {
            item.trusted = checked;
        }
    }
}
