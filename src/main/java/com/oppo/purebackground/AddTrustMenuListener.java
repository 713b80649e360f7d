/*
 * Handles the add-trust option menu: one item saves the trusted packages and then closes the
 * activity, another only closes it, and every item, known or not, is reported as handled.
 */
package com.oppo.purebackground;

import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

final class AddTrustMenuListener implements OppoOptionMenuBar.OnOptionsItemSelectedListener {
    private Purebackground_AddTrust_Activity activity;
    AddTrustMenuListener(Purebackground_AddTrust_Activity purebackground_AddTrust_Activity) {
        activity = purebackground_AddTrust_Activity;
    }
    public final boolean onOptionsItemSelected( OppoMenuItem item )
    {
        switch (item.getItemId())
        {
            case 2131296299:
                // save the changes, then close like the cancel item
                Purebackground_AddTrust_Activity.saveTrustedPackages( activity );
            case 2131296300:
                activity.finish();
            // Both cases fall through to here, as does any other id, so the method returns true
            // for every item.
            default:
                return true;
        }
    }
}
