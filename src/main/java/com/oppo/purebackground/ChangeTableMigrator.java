/*
 * Runs once per pending change recorded in the changeTableNameList preferences. When
 * has_change_list is set, each per-table flag that is set triggers the matching helper call,
 * except bpm_sts, which is only reset. Each flag is then cleared and committed at once. The master
 * flag is cleared last, so steps not yet committed run again on a later pass.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.content.SharedPreferences;

final class ChangeTableMigrator
  implements Runnable
{
  private BpmListManager migrationHelper = null;
  private Context context = null;

  public ChangeTableMigrator(BootCompletedReceiver bootCompletedReceiver,Context context)
  {
    this.context = context;
    // The receiver argument is not kept; only the context is used.
    this.migrationHelper =new BpmListManager(context);
  }

  public final void run()
  {
    SharedPreferences shared = this.context.getSharedPreferences("changeTableNameList", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = shared.edit();
    Boolean Change =Boolean.valueOf(shared.getBoolean("has_change_list", false));
    if (Change)
    {
      if (shared.getBoolean("bpm_sts", false))
      { 
        editor.putBoolean("bpm_sts", false);
        editor.commit();
      }
      if (shared.getBoolean("pkg", false))
      { 
        this.migrationHelper.savePackageList();
        editor.putBoolean("pkg", false);
        editor.commit();
      }
      if (shared.getBoolean("bpm", false))
      { 
        this.migrationHelper.mergeBpm();
        editor.putBoolean("bpm", false);
        editor.commit();
      }
      if (shared.getBoolean("brd", false))
      { 
        this.migrationHelper.saveBroadcastList();
        editor.putBoolean("brd", false);
        editor.commit();
      }
      if (shared.getBoolean("bad_apps", false))
      { 
        this.migrationHelper.saveBadApps();
        editor.putBoolean("bad_apps", false);
        editor.commit();
      }
      
      editor.putBoolean("has_change_list", false);
      editor.commit();
      // The references are dropped after a completed pass, so a second run on this object would
      // fail if the flag were set again.
      this.context =null;
      this.migrationHelper= null;
    }
  }
}
