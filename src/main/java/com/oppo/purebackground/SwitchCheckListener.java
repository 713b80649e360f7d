/*
 * Propagates switch changes: it stores the new state in the activity's trustEnabled field,
 * persists it through trustStore.setLimitEnabled, then posts what 3 to the activity's handler.
 */
package com.oppo.purebackground;

import android.widget.CompoundButton;

final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    private SettingsRowAdapter owner;

    public SwitchCheckListener(SettingsRowAdapter adapter) {
        owner = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The field is set first, because the store call reads it.
        owner.activity.trustEnabled = isChecked;
        owner.activity.trustStore.setLimitEnabled(owner.activity.trustEnabled);
        owner.activity.handler.sendMessage(
                owner.activity.handler.obtainMessage(3));
    }
}
