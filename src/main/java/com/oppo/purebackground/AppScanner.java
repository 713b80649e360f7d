/*
 * Scans installed apps on whatever thread runs it and reports to an optional callback, for each
 * app not explicitly disabled, whether its package is in the bpm list. The bpm list is loaded once
 * through a new AppBackgroundManager. cancel stops the loop before the next app and suppresses
 * onScanFinished. An empty or null app list produces no callbacks at all.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

public final class AppScanner
  implements Runnable
{
  /**
   * Volatile so a cancel from another thread is seen by the loop.
   */
  private volatile boolean cancelled = false;
  private ScanCallback callback;
  private final Context context;

  public AppScanner(Context context)
  {
    this.context = context;
  }

  private void notifyApp(ApplicationInfo appInfo, boolean state) {
      if (this.callback != null)
      {
    	  this.callback.onAppScanned(appInfo, state);
      }
  }

  public final void cancel()
  {
	  this.cancelled = true;
  }

  public final void setCallback(ScanCallback callback)
  {
    this.callback = callback;
  }

  public final void run() {
      List apps = this.context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
      if ((apps != null) && (!apps.isEmpty()))
      {
    	  AppBackgroundManager trustStore = new AppBackgroundManager(this.context);
          List bpmList = trustStore.getBpmList();
          Iterator iterator = apps.iterator();
          while (iterator.hasNext())
          {
            if (this.cancelled)
              break;
            ApplicationInfo appInfo = (ApplicationInfo)iterator.next();
            // Only the explicit DISABLED state is skipped; default and other enabled states pass.
            if ((appInfo != null) && (this.context.getPackageManager().getApplicationEnabledSetting(appInfo.packageName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)) {
              if (bpmList.contains(appInfo.packageName))
              {
                notifyApp(appInfo, true);
              }
              else
              {
            	  notifyApp(appInfo, false);
              }
            }
          }
          // A cancelled scan never reports completion, even if it was cancelled after the last
          // app.
          if (this.cancelled)
          {
        	 return;
          }

          if (this.callback != null)
          {
            this.callback.onScanFinished();
            return;
          }
      }
    }
}
