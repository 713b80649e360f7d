/*
 * Supplies the rows of the background-traffic ranking list from a list of AppInfo entries. Each
 * row shows the label and an icon loaded from the package manager. It also shows a status text
 * chosen by whether traffic is zero, the formatted traffic amount when it is not zero, and a
 * switch image that reflects inTrustList. Row views are reused through an AppViewHolder tag. Item
 * ids are offset by 3000 so that RankingItemClickListener can map an id back to an index in the
 * activity's appInfos.
 */
package com.oppo.purebackground;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class RankingAdapter extends BaseAdapter {
    private List items;
    private Purebackground_BgTfcRanking_Activity activity;

    public RankingAdapter( Purebackground_BgTfcRanking_Activity activity, List items )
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
        // item ids of this list start at 3000
        long id = position;
        int count = this.items.size();
        // A valid position maps to position plus 3000, so position 2 gives 3002; any other
        // position gives -1.
        if( position >= 0 && position < count ) {
            id += 3000L;
        } else {
            id = -1;
        }
        return id;
    }

    /**
     * Any position below the list size counts as enabled, so every real row is clickable.
     */
    public final boolean isEnabled( int position )
    {
        boolean enabled;

        if( position < this.items.size() ) {
            enabled = true;
        } else {
            enabled = false;
        }
        return enabled;
    }

    public final View getView( final int position, View v, ViewGroup parent )
    {
        if( position >= this.items.size() ) {
            return null;
        }

        AppViewHolder holder = null;

        // A recycled view is reused only when it is tagged with an AppViewHolder; otherwise the
        // row is inflated and its five child views are cached.
        if( v==null || v.getTag()==null || !( v.getTag() instanceof AppViewHolder) ) {
            v = activity.inflater.inflate( R.layout.purebackground_ranking_listitem,
                    null );
            holder = new AppViewHolder(activity);
            holder.titleView = (TextView) v.findViewById( R.id.ranking_title );
            holder.icon = (ImageView) v.findViewById( R.id.ranking_app_icon );
            holder.summaryView = (TextView) v.findViewById( R.id.status_text );
            holder.sizeView = (TextView) v.findViewById( R.id.traffic_text );
            holder.arrowIcon = (ImageView) v.findViewById( R.id.restrict_icon );
            v.setTag(holder);
        } else {
            holder = (AppViewHolder) v.getTag();
        }

        if( v.getTag()==null ) {
            return v;
        }

        AppInfo item = (AppInfo) this.items.get( position );

        if( item == null ) {
            return v;
        }

        holder.titleView.setText( item.label );
        PackageManager pm = activity.getPackageManager();
        Drawable drawable = null;
        // The icon is fetched again on every bind; if the package no longer exists, the stack
        // trace is printed and the icon is set to null.
        try {
            drawable = pm.getApplicationIcon( item.packageName );
        } catch( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }
        holder.icon.setImageDrawable( drawable );

        // Zero traffic shows the unrestricted status and hides the size text, while any other
        // value shows the restricted status and the amount formatted by the activity, so a
        // recycled row never keeps a stale amount visible.
        if( item.traffic == 0 ) {
            holder.summaryView.setText( R.string.unrestrict_status );
            holder.sizeView.setVisibility( View.GONE );
        } else {
            holder.summaryView.setText( R.string.restrict_status );
            holder.sizeView.setVisibility( View.VISIBLE );
            holder.sizeView.setText( Purebackground_BgTfcRanking_Activity.toString( activity, item.traffic ) );
        }

        // btn_switch_l marks apps in the trust list and btn_switch_r marks all others.
        if( item.inTrustList ) {
            holder.arrowIcon
                    .setImageResource( R.drawable.btn_switch_l );
        } else {
            holder.arrowIcon
                    .setImageResource( R.drawable.btn_switch_r );
        }

        return v;
    }
}
