/*
 * Mutable record for one app, shared by the adapters and listeners, which read and write its
 * fields directly.
 */
package com.oppo.purebackground;

public final class AppInfo
{
    public String  label;
    public String  packageName;
    public boolean trusted;
    public boolean inTrustList;
    public long    totalTraffic;
    public long    traffic;
    public int     uid;
}
