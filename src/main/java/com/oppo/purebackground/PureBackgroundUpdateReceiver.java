/*
 * Handles config-update broadcasts. When the update list names at least one of bpm_sts, pkg, bpm,
 * brd or bad_apps, it records in the changeTableNameList preferences that changes are pending. It
 * then flags each table named in the list and schedules an UpdateTimerTask on a new Timer to run
 * five seconds later. Other actions and lists that name none of those tables are ignored.
 */
package com.oppo.purebackground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.List;
import java.util.Timer;

public class PureBackgroundUpdateReceiver extends BroadcastReceiver {
	List configList = null;
	final Handler handler = new UpdateHandler(this);
	Context context;

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		this.context = context;

		if (action.equals("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS")) {
			this.configList = intent
					.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST");
			if ((this.configList == null) || (this.configList.isEmpty()) ||
			!((this.configList.contains("bpm_sts"))
					|| (this.configList.contains("pkg"))
					|| (this.configList.contains("bpm"))
					|| (this.configList.contains("brd")) || (this.configList
					.contains("bad_apps")))) {
				return;
			}
			// remember which updated tables still have to be applied
			SharedPreferences sPrefs = context.getSharedPreferences(
					"changeTableNameList", Context.MODE_PRIVATE);
			SharedPreferences.Editor sEditor = sPrefs.edit();
			sEditor.putBoolean("has_change_list", true);
			sEditor.commit();
			// Every name in the list gets flagged, including names outside the five checked above.
			for (String s : (List<String>) configList) {
				sEditor.putBoolean(s, true);
				sEditor.commit();
			}

			Timer timer = new Timer();
			UpdateTimerTask timerTask = new UpdateTimerTask(this, timer);
			long delay = 5000;
			timer.schedule(timerTask, delay);
		}
	}
}
