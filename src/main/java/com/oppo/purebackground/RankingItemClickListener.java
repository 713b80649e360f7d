/*
 * Opens the trust dialog for a tapped ranking row, converting the adapter's item id back to an
 * index in appInfos.
 */
package com.oppo.purebackground;

import android.view.View;
import android.widget.AdapterView;

final class RankingItemClickListener implements AdapterView.OnItemClickListener
{
    private Purebackground_BgTfcRanking_Activity activity;

    RankingItemClickListener( Purebackground_BgTfcRanking_Activity activity )
    {
        this.activity = activity;
    }

    public final void onItemClick( AdapterView parent, View v, int position, long id )
    {
        // Ids outside 3000 up to 3000 plus the list size are ignored; for example, id 3002 opens
        // the entry at index 2, while -1 does nothing. The position passed in is replaced by the
        // index derived from the id.
        if( id >= 3000L
                && id < 3000L + activity.appInfos.size() ) {
            position = (int) ( id - 3000L );
            AppInfo item = (AppInfo) activity.appInfos.get( position );
            Purebackground_BgTfcRanking_Activity.showTrustDialog( activity, item );
        }
    }
}
