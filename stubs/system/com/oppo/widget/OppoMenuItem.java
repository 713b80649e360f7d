/*
 * Stand-in for the phone system's OppoMenuItem: one item of an OppoOptionMenuBar.
 */
package com.oppo.widget;

import android.view.MenuItem;

public class OppoMenuItem {
    final MenuItem item;

    OppoMenuItem(MenuItem item) {
        this.item = item;
    }

    public int getItemId() {
        return item.getItemId();
    }
}
