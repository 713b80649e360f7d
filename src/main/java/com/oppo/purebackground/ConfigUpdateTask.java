/*
 * Runs on a worker thread and, for each name in receiver.configList, refreshes the matching store
 * through BpmListManager. bpm_sts and unknown names are skipped. It then commits
 * has_change_list=false to the changeTableNameList preferences synchronously and drops its
 * references to context and store.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

final class ConfigUpdateTask implements Runnable {
	
	private PureBackgroundUpdateReceiver receiver;
	private Context context = null;
	private BpmListManager store = null;

	public ConfigUpdateTask(PureBackgroundUpdateReceiver r, Context c) {
		receiver = r;
		context = c;
		store = new BpmListManager(context);
	}

	@Override
	public final void run() {
		for(String s : (List<String>) receiver.configList) {
			if("bpm_sts".equals(s)) {
				continue;
			}
			else if("pkg".equals(s)) {
				store.savePackageList();
			}
			else if("bpm".equals(s)) {
				store.mergeBpm();
			}
			else if("brd".equals(s)) {
				store.saveBroadcastList();
			}
			else if("bad_apps".equals(s)) {
				store.saveBadApps();
			}
		}
		SharedPreferences changeTableNameSharepref = context.getSharedPreferences("changeTableNameList", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = changeTableNameSharepref.edit();
		editor.putBoolean("has_change_list", false);
		editor.commit();
		// Both references are cleared once the work is done, so each instance supports a single
		// run.
		context = null;
		store = null;
	}

}
