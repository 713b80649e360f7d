/*
 * Loads app icons into ImageViews by package name, working with PackageIconLoader. showIcon binds
 * a cached icon or the default one, records unresolved views in pendingViews and posts message 1
 * once. Message 1 starts the loader thread and asks it to load. The loader answers with message 2,
 * which rebinds pending views and schedules another round if any remain. cache and pendingViews
 * are read and written from both threads.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A simple cache for package icons, keyed by package name. For each entry, we keep a soft
 * reference to the icon. When the class is asked for an icon, we return immediately if
 * it is available in the cache. Otherwise, we queue up a request to load
 * the icons in a thread and return a placeholder icon to the caller. The
 * loader thread will send us a message when a batch of icons are ready.
 */
public final class PackageIconCache implements Handler.Callback {
    final Handler handler;
    private PackageIconLoader iconLoader;
    private boolean loadScheduled;
    final Context context;
    /**
     * Maps each waiting ImageView to the package it should show; a view reused for another package
     * overwrites its entry.
     */
    final ConcurrentHashMap pendingViews;
    /**
     * Shared entry stored for packages whose icon was not found. Its state 2 with no iconRef makes
     * bindIcon show the default icon and stop requesting it.
     */
    IconEntry placeholder;
    private final int defaultIconRes;
    final ConcurrentHashMap cache;

    public PackageIconCache(Context context1, int i) {
    	cache = new ConcurrentHashMap();
    	pendingViews = new ConcurrentHashMap();
        defaultIconRes = android.R.drawable.sym_def_app_icon;
        context = context1;
        // The handler uses the constructing thread's looper with this class as callback, so
        // messages 1 and 2 run on that thread.
        handler = new Handler(this);
        placeholder = new IconEntry();
        placeholder.state = 2;
    }
 
    /**
     * Returns null when the package is not installed; the loader turns that into the placeholder
     * entry.
     */
    protected static Drawable loadAppIcon(Context context, String s) {
        Drawable drawable;
        try
        {
            drawable = context.getPackageManager().getApplicationIcon(s);
        }
        catch(android.content.pm.PackageManager.NameNotFoundException nameNotFoundException)
        {
        	nameNotFoundException.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    /**
     * loadScheduled collapses many showIcon calls into a single message 1 until handleMessage
     * clears the flag.
     */
    private void scheduleLoad() {
        if (!loadScheduled) {
            loadScheduled = true;
            handler.sendEmptyMessage(1);
        }
    }
  
    /**
     * Returns true only for a loaded entry (state 2): it sets the live drawable, or the default
     * icon when the entry has none. Otherwise it shows the default icon, creates the entry if
     * missing and sets state 0 so the loader picks it up. A soft reference already cleared is
     * dropped so that the package is reloaded.
     */
    private boolean bindIcon(ImageView imageview, String s) {
    	IconEntry iconentry = (IconEntry) cache.get(s);
        if (iconentry == null) {
            iconentry = new IconEntry();
            cache.put(s, iconentry);
         }
        else if (iconentry.state == 2) {
                if (iconentry.iconRef == null) {
                    imageview.setImageResource(defaultIconRes);
                    return true;
                }
                Drawable drawable = (Drawable) iconentry.iconRef.get();
                if (drawable != null) {
                    imageview.setImageDrawable(drawable);
                    return true;
                }
                iconentry.iconRef = null;
        }
        imageview.setImageResource(defaultIconRes);
        // This also resets entries in state 1, so a package can be queued again before its current
        // load finishes.
        iconentry.state = 0;
        return false;
    }

    /**
     * An empty package name gets the default icon and cancels any earlier request for that view. A
     * later message 2 then cannot put a stale icon on a recycled view.
     */
    public final void showIcon(ImageView imageview, String s) {
        if (TextUtils.isEmpty(s)) {
            imageview.setImageResource(defaultIconRes);
            pendingViews.remove(imageview);
        }
        else if(bindIcon(imageview, s)) {
            pendingViews.remove(imageview);
        }
        else {
            pendingViews.put(imageview, s);
            scheduleLoad();
        }
    }

    public final boolean handleMessage(Message message) {
    	boolean flag = false;
    	Iterator iterator;
        switch (message.what) {
        default:
            break;
        case 1:
            // Cleared first so showIcon calls made while the loader works can schedule another
            // round.
            loadScheduled = false;
            // The loader thread is created and started on the first request and reused afterwards.
            if (iconLoader == null) {
                iconLoader = new PackageIconLoader(this, context.getPackageManager());
                iconLoader.start();
            }
            iconLoader.requestLoad();
            flag = true;
            break;
        case 2:
             // Message 2 arrives from the loader after each batch. Every pending view whose entry
             // is now loaded is bound and removed, and views still unresolved keep their entry.
             iterator = pendingViews.keySet().iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                ImageView imageview = (ImageView) iterator.next();
                if(bindIcon(imageview, (String) pendingViews.get(imageview))) 
                	iterator.remove();
            } while (true);
            if (!pendingViews.isEmpty()) 
                scheduleLoad();
            flag = true;
            break;
        }
        return flag;
    }
 
}
