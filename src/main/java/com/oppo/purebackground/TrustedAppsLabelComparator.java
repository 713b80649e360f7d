/*
 * Sorts AppInfo entries by label with the default-locale Collator, in the same order as
 * OverviewLabelComparator.
 */
package com.oppo.purebackground;

import java.text.Collator;
import java.util.Comparator;

public final class TrustedAppsLabelComparator implements Comparator {

    private final Collator collator = Collator.getInstance();
    
    public TrustedAppsLabelComparator(PurebackgroundTopActivity r) {
    	
    }
 
    public final int compare(Object o, Object o1) {
    	// Starting at 1 makes a labelled first entry sort after a null or unlabelled second one;
    	// the collator decides only when both entries have labels.
    	int i = 1;
        AppInfo applicationInfo = (AppInfo)o; 
        AppInfo applicationInfo1 = (AppInfo)o1;
        if(applicationInfo != null && applicationInfo.label != null)
        {
            if(applicationInfo1 != null && applicationInfo1.label != null) 
                i = collator.compare(applicationInfo.label, applicationInfo1.label);
        } else
        {
            // An unlabelled first entry sorts before a labelled one and ties with another
            // unlabelled one.
            i = (applicationInfo1 != null && applicationInfo1.label != null) ? -1 : 0;
        }
        return i;
    }

}
