/*
 * Base class with empty hooks that AppScanner calls; subclasses override what they need.
 */
package com.oppo.purebackground;

import android.content.pm.ApplicationInfo;

public class ScanCallback
{
	public void onScanFinished()
	  {
	  }

	  public void onAppScanned(ApplicationInfo appInfo, boolean state)
	  {
	  }
}
