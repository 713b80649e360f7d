/*
 * Resets the module to defaults when the restore-default-settings broadcast arrives. It zeroes the
 * stored reset time and history delta, blanks the saved subscriber id and deletes the traffic
 * history file. It then replaces the trust store's list with its system list and turns limiting
 * on.
 */
package com.oppo.purebackground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class RestoreDefaultSettingReceiver extends BroadcastReceiver {
	private AppBackgroundManager trustStore = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// TextUtils.equals handles a null action, so an Intent without one is ignored, as is any
		// other action.
		if (TextUtils.equals(action, "android.intent.action.RESTORE_DEFAULT_SETTINGS")) {
			
			/*clear settings data*/
		      SharedPreferences settings = context.getSharedPreferences("purebackground", Context.MODE_PRIVATE);
		      SharedPreferences.Editor editor = settings.edit();
		      editor.putLong("LastResetTime", 0);
		       editor.putLong("nethistory_deltaTime", 0);
		       editor.putString("LastSubscriberId", "");
		       // commit writes synchronously, so the preferences are reset before the history file
		       // is removed.
		       editor.commit();

		      File netStats_1 = new File("/data/data_bpm/netStats_history");
		      if(netStats_1.exists()){
		      netStats_1.delete();
		      }	
			 /*clear settings data end*/
			/*restore defalut data*/
		      trustStore = new AppBackgroundManager(context);
		      List mTrustedAppsAll =  trustStore.getSystemList();
		       
		      trustStore.getBpmList();
		      trustStore.setBpmList(mTrustedAppsAll);
		       trustStore.setLimitEnabled(true);
			
		}
	}
}
