/*
 * Walks the installed apps and, for each one that passes its filter, calls the manager's
 * verifyPackage, reading the manager's package-private fields directly. It is started on its own
 * thread by setLimitEnabled, and cancel makes it return before the next app.
 */
package com.oppo.purebackground;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

final class BackgroundLimiter
  implements Runnable
{
  private volatile boolean cancelled;
  private AppBackgroundManager manager;

  public BackgroundLimiter(AppBackgroundManager manager)
  {
    this.manager = manager;
    this.cancelled = false;
  }

  public final void cancel()
  {
    this.cancelled = true;
  }

  public final void run()
  {
    List apps = this.manager.packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
    if ((apps != null) && (!apps.isEmpty()))
    {
      Iterator iterator = apps.iterator();
      while (iterator.hasNext())
      {
        if (this.cancelled) 
          return;
        
        ApplicationInfo appInfo = (ApplicationInfo)iterator.next();
        // Starts true and becomes false only for a non-null app that is not explicitly disabled
        // and is either non-system or one of four listed package names.
        boolean filterApp = true;
        if (appInfo != null)
        {
          if ((this.manager.context.getPackageManager().getApplicationEnabledSetting(appInfo.packageName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) && (
            ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) || (appInfo.packageName.equals("com.nearme.ocloud")) || (appInfo.packageName.equals("com.nearme.note")) || (appInfo.packageName.equals("com.oppo.reader")) || (appInfo.packageName.equals("com.oppo.tribune"))))
            
            filterApp = false;
        }
        if (filterApp)
          continue;
        // Every branch below calls verifyPackage once for the app, whatever limitEnabled and
        // bpmList hold.
        if (this.manager.limitEnabled)
        {
          if (this.manager.bpmList.contains(appInfo.packageName))
          {
        	  this.manager.verifyPackage(appInfo.packageName);
        	  continue; 
          }
          this.manager.verifyPackage(appInfo.packageName);
          continue;
        }
        this.manager.verifyPackage(appInfo.packageName);
      }
    }
  }
}
