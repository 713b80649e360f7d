package com.oppo.purebackground;

import android.content.pm.ApplicationInfo;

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
    List apps = this.manager.packageManager.getInstalledApplications(128);
    if ((apps != null) && (!apps.isEmpty()))
    {
      Iterator iterator = apps.iterator();
      while (iterator.hasNext())
      {
        if (this.cancelled) 
          return;
        
        ApplicationInfo localApplicationInfo = (ApplicationInfo)iterator.next();
        boolean filterApp = true;
        if (localApplicationInfo != null)
        {
          if ((this.manager.context.getPackageManager().getApplicationEnabledSetting(localApplicationInfo.packageName) != 2) && (
            ((localApplicationInfo.flags & 0x1) == 0) || (localApplicationInfo.packageName.equals("com.nearme.ocloud")) || (localApplicationInfo.packageName.equals("com.nearme.note")) || (localApplicationInfo.packageName.equals("com.oppo.reader")) || (localApplicationInfo.packageName.equals("com.oppo.tribune"))))
            
            filterApp = false;
        }
        if (filterApp)
          continue;
        if (this.manager.limitEnabled)
        {
          if (this.manager.bpmList.contains(localApplicationInfo.packageName))
          {
        	  this.manager.verifyPackage(localApplicationInfo.packageName);
        	  continue; 
          }
          this.manager.verifyPackage(localApplicationInfo.packageName);
          continue;
        }
        this.manager.verifyPackage(localApplicationInfo.packageName);
      }
    }
  }
}
