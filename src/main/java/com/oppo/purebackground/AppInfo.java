package com.oppo.purebackground;

public final class AppInfo
{
    public String  label;
    public String  packageName;
    public boolean trusted;
    public boolean isRestricted;
    public long    lastUsed;
    public long    traffic;
    public int     priority;
}
