/*
 * Sorts AppInfo entries by their traffic field, largest first.
 */
package com.oppo.purebackground;

import java.util.Comparator;

//列表排序器
public final class TrafficComparator implements Comparator{
    public TrafficComparator(Purebackground_Main_Activity activity){}
    
       public final int compare(Object one, Object two){
        AppInfo res1 = (AppInfo)one;
        AppInfo res2 = (AppInfo)two;
        // descending order, without truncating the long difference to int
        if (res2.traffic > res1.traffic) {
            // A second entry with more traffic puts the first after it, so with 1536 and 5242880
            // bytes, 5242880 comes first.
            return 1;
        }
        if (res2.traffic < res1.traffic) {
            return -1;
        }
        return 0;
    }
}
