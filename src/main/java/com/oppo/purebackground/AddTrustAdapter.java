/*
 * Supplies the rows of the add-trust list from a list of AppInfo entries. Each row shows the app
 * label, a cached icon and a check box bound to that entry's trusted flag. Rows are inflated once
 * and then reused through an AddTrustViewHolder stored as the view tag. A TrustCheckListener
 * writes check box changes straight back to the AppInfo. Icons come from the activity's iconCache,
 * keyed by package name, and the activity's default icon shows until a drawable is stored there.
 */
package com.oppo.purebackground;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class AddTrustAdapter extends BaseAdapter
{
    private Purebackground_AddTrust_Activity activity;
    /**
     * The list is shared with the caller and only read here, so changes to it appear only after
     * notifyDataSetChanged.
     */
    private final List items;

    public AddTrustAdapter( Purebackground_AddTrust_Activity activity, List items )
    {
        this.activity = activity;
        this.items = items;
    }

    public final int getCount()
    {
        return this.items.size();
    }

    public final Object getItem( int position )
    {
        return this.items.get( position );
    }

    public final long getItemId( int position )
    {
        // item ids of this list start at 1000
        long id = position;
        int count = this.items.size();
        // Out-of-range positions, including negative ones, give -1 instead of an offset id; for
        // example, position 3 of a 5-item list gives 1003.
        if( position >= 0 && position < count ) {
            id += 1000L;
        } else {
            id = -1;
        }
        return id;
    }


    public final View getView( int position, View v, ViewGroup parent )
    {
        // A position past the end of the list gets no view at all.
        if( position >= this.items.size() ) {
            return null;

        } else {
            AddTrustViewHolder holder = null;

            // A recycled view is reused only when its tag is an AddTrustViewHolder; otherwise a
            // new row is inflated and its child views are cached in a fresh holder.
            if( v==null || v.getTag()==null || !(v.getTag() instanceof AddTrustViewHolder) ) {
                v = activity.inflater.inflate( R.layout.purebackground_addtrust_listitem, null );
                holder = new AddTrustViewHolder(activity);
                holder.title = (TextView)v.findViewById( R.id.title );
                holder.icon = (ImageView)v.findViewById( R.id.app_icon );
                holder.checkBox = (CheckBox)v.findViewById( R.id.myapps_manager_checkbox);
                v.setTag(holder);
            } else {
                holder = (AddTrustViewHolder)v.getTag();
            }

            if( v.getTag()==null ) {
                return v;
            }
            AppInfo item = (AppInfo)this.items.get( position );

            if( item == null ) {
                return v;
            }

            holder.title.setText(item.label);

            // The old listener is cleared before setChecked so that restoring a recycled row's
            // state does not fire the previous row's listener and overwrite another entry's
            // trusted flag.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.trusted);
            TrustCheckListener listener = new TrustCheckListener( this, holder, item );
            holder.checkBox.setOnCheckedChangeListener(listener);

            holder.packageName = item.packageName;
            // Storing null marks the package as seen in the cache, and the null value makes the
            // row fall back to the default icon below.
            if( !activity.iconCache.containsKey(item.packageName) ) {
                activity.iconCache.put(item.packageName, null);
            }
            Drawable drawable = (Drawable)activity.iconCache.get(item.packageName);
            if( drawable == null ) {
                drawable = Purebackground_AddTrust_Activity.defaultIcon;
            }
            holder.icon.setImageDrawable( drawable );

            return v;
        }
    }
}
