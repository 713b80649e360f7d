/*
 * Orders AppInfo entries by label using the default locale's Collator, so the order follows
 * language rules rather than raw character codes.
 */
package com.oppo.purebackground;

import java.text.Collator;
import java.util.Comparator;

public final class LabelComparator implements Comparator {
    private final Collator collator = Collator.getInstance();

    public LabelComparator(Purebackground_AddTrust_Activity purebackground_AddTrust_Activity) {
    }
    public final int compare( Object object1, Object object2 ) {
        AppInfo item1 = (AppInfo) object1;
        AppInfo item2 = (AppInfo) object2;
        // Null entries or null labels sort first and compare equal to each other; for example,
        // (null, "Mail") gives -1 and ("Mail", null) gives 1.
        if( item1==null || item1.label==null ) {
            return ( item2==null || item2.label==null ) ? 0 : -1;
        } else if( item2==null || item2.label==null ) {
            return 1;
        } else {
            return collator.compare( item1.label, item2.label );
        }
    }

}
