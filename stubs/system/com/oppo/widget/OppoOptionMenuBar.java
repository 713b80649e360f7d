/*
 * Stand-in for the phone system's OppoOptionMenuBar: a bar that shows the items of a menu
 * resource as buttons (each button carries its item's id), enables and disables them, and
 * reports a click to its listener.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

public class OppoOptionMenuBar extends LinearLayout {
    public interface OnOptionsItemSelectedListener {
        boolean onOptionsItemSelected(OppoMenuItem item);
    }

    private Menu menu;
    private OnOptionsItemSelectedListener listener;

    public OppoOptionMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuItems(int menuRes) {
        setMenuItems(menuRes, Integer.MAX_VALUE);
    }

    /** Shows at most maxItems items of the menu resource. */
    public void setMenuItems(int menuRes, int maxItems) {
        menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuRes, menu);
        removeAllViews();
        for (int i = 0; i < menu.size() && i < maxItems; i++) {
            final OppoMenuItem item = new OppoMenuItem(menu.getItem(i));
            Button button = new Button(getContext());
            button.setId(item.getItemId());
            button.setText(item.item.getTitle());
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onOptionsItemSelected(item);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        invalidateOptionMenuBar();
    }

    public void setOnOptionsItemSelectedListener(OnOptionsItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setMenuItemEnabled(int itemId, boolean enabled) {
        menu.findItem(itemId).setEnabled(enabled);
    }

    /** Brings the buttons in line with their items' enabled state. */
    public void invalidateOptionMenuBar() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(menu.findItem(getChildAt(i).getId()).isEnabled());
        }
    }
}
