package com.oppo.purebackground;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Iterator;
import java.util.List;

public final class AppScanner
  implements Runnable
{
  private volatile boolean cancelled = false;
  private ScanCallback callback;
  private final Context context;

  public AppScanner(Context paramContext)
  {
    this.context = paramContext;
  }

  private void notifyApp(ApplicationInfo appInfo, boolean state) {
      ScanCallback localScanCallback = null;
      if (this.callback != null)
      {
    	  localScanCallback = this.callback;
    	  localScanCallback.onAppScanned(appInfo, state);
      }
  }

  public final void cancel()
  {
	  this.cancelled = true;
  }

  public final void setCallback(ScanCallback paramScanCallback)
  {
    this.callback = paramScanCallback;
  }

  public final void run() {
      if (this.callback != null) {
  	  ScanCallback localScanCallback = this.callback;
      }
      List apps = this.context.getPackageManager().getInstalledApplications(128);
      if ((apps != null) && (!apps.isEmpty()))
      {
    	  AppBackgroundManager localAppBackgroundManager = new AppBackgroundManager(this.context);
          List bpmList = localAppBackgroundManager.getBpmList();
          Iterator iterator = apps.iterator();
          while (iterator.hasNext())
          {
            if (this.cancelled)
              break;
            ApplicationInfo localApplicationInfo = (ApplicationInfo)iterator.next();
            if ((localApplicationInfo != null) && (this.context.getPackageManager().getApplicationEnabledSetting(localApplicationInfo.packageName) != 2)) {
              if (bpmList.contains(localApplicationInfo.packageName))
              {
                notifyApp(localApplicationInfo, true);
              }
              else
              {
            	  notifyApp(localApplicationInfo, false);
              }
            }
          }
          if (this.cancelled)
          {
            if (this.callback != null)
            {
				 ScanCallback localScanCallback = this.callback;
			 }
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
