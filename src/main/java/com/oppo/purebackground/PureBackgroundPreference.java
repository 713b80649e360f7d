/*
 * Preference using the filter_preference_widget layout; on every bind it sets the layout's new_tag
 * image to btn_switch_l, so that layout must contain a view with id new_tag.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

public final class PureBackgroundPreference extends Preference
{
    public PureBackgroundPreference( Context context )
    {
        super(context);
        setLayoutResource( R.layout.filter_preference_widget );
    }
    
    public final void onBindView( View view )
    {
        super.onBindView(view);
        ImageView label = (ImageView)view.findViewById( R.id.new_tag );
        label.setImageResource( R.drawable.btn_switch_l );
    }

}
