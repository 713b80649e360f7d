/*
 * Sorts AppInfo entries by label with the default-locale Collator, so the order follows the
 * locale's alphabet rather than raw char codes.
 */
package com.oppo.purebackground;

import java.text.Collator;
import java.util.Comparator;

public final class OverviewLabelComparator implements Comparator {
    final private Collator collator = Collator.getInstance();

    public OverviewLabelComparator(Purebackground_Main_Activity activity) 
   {
		
    }

    @Override
    public final int compare(Object a, Object b) 
   {
	    AppInfo a1 = (AppInfo)a;
	    AppInfo b1 = (AppInfo)b;
	    // A null or unlabelled entry sorts before a labelled one, and two such entries compare
	    // equal.
	    if((a1 != null) && (a1.label != null)) {
		if((b1 != null) && (b1.label != null)) {
		    return collator.compare(a1.label, b1.label);
		}
		
		return 1;
	    }
	
		return ((b1 != null) && (b1.label != null)) ? -1 : 0;
    }
}
