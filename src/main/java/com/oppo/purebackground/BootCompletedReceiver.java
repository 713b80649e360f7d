/*
 * On the boot-completed broadcast only, starts a named thread that runs ChangeTableMigrator with
 * this receiver and context; other actions are ignored.
 */
package com.oppo.purebackground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			new Thread(new ChangeTableMigrator(this, context), "migrate_purebackground_config").start();
		}
	}
}
