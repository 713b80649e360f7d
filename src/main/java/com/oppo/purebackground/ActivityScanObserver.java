/*
 * Forwards app-scan callbacks to the main activity's handler, so list changes happen on that
 * handler's message queue. A finished scan sends what 1. Each scanned app that passes the filter
 * is posted as what 2, with its info and selected flag.
 */
package com.oppo.purebackground;

import android.content.pm.ApplicationInfo;
import android.os.Message;

final class ActivityScanObserver extends ScanCallback {
    private Purebackground_Main_Activity activity;

    ActivityScanObserver(Purebackground_Main_Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onScanFinished() {
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public final void onAppScanned(ApplicationInfo appInfo, boolean isSelected) {
        if (appInfo==null){
            return;
        }
        // System apps are dropped unless their package name is one of the four listed here;
        // non-system apps always pass.
        if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            if (appInfo.packageName.equals("com.nearme.ocloud")
                    || appInfo.packageName.equals("com.nearme.note")
                    || appInfo.packageName.equals("com.oppo.reader")
                    || appInfo.packageName.equals("com.oppo.tribune")) {
                ;
            } else {
                return;
            }
        }

        //添加到候选列表
        Message message = activity.handler.obtainMessage(2);
        // The receiver must unpack this two-element array: the ApplicationInfo first, then the
        // Boolean selection flag.
        message.obj = new Object[] { appInfo, Boolean.valueOf(isSelected) };
        activity.handler.sendMessage(message);
    }
}
