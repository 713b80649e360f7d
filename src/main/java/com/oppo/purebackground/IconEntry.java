package com.oppo.purebackground;

import java.lang.ref.SoftReference;

final class IconEntry {

    public static final int STATE_LOAD_COMPLETE = 2;

    // 0: not loaded, 1: load requested, 2: loaded
    public int state;

    public SoftReference iconRef;
}
