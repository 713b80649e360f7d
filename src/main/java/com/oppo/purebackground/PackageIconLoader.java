/*
 * Background HandlerThread that loads icons for PackageIconCache. Each message 0 posted by
 * requestLoad makes handleMessage collect the packages of all pending views whose cache entry is
 * in state 0 and mark them 1. It loads their icons and stores the finished entries in the owner's
 * cache. It then posts message 2 to the owner's handler.
 */
package com.oppo.purebackground;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.collect.Lists;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final class PackageIconLoader extends HandlerThread
    implements Handler.Callback {

    
    private Handler handler;
    private PackageIconCache owner;
    private final ArrayList pendingPackages = Lists.newArrayList();

    public PackageIconLoader(PackageIconCache packageiconcache, PackageManager packagemanager) {
        super("PackageIconLoader");
        owner = packageiconcache;
    }

    /**
     * getLooper returns null before the thread starts, so start must be called before the first
     * request; the handler is created once on the first call.
     */
    public final void requestLoad() {
        if (handler == null) {
            handler = new Handler(getLooper(), this);
        }
        handler.sendEmptyMessage(0);
    }

    public final boolean handleMessage(Message message) {
        // pendingPackages is private and used only in this method, which runs on the loader
        // thread, and is reused for each batch.
        pendingPackages.clear();
        Collection collection = owner.pendingViews.values();
        Iterator itr = collection.iterator();
        IconEntry iconentry;
        while(itr.hasNext())
        {
        	String s = (String)itr.next();
        	iconentry = (IconEntry)owner.cache.get(s);
            // Only state-0 entries are claimed. Marking them 1 means a package shared by three
            // pending views is loaded once, not three times.
            if (iconentry != null && iconentry.state == 0) {
                iconentry.state = 1;
                pendingPackages.add(s);
            }
        }
         if (!pendingPackages.isEmpty()) {
            for(int j=0;j<pendingPackages.size();j++)
            {
            	String s = (String) pendingPackages.get(j);
	            Drawable drawable = PackageIconCache.loadAppIcon(owner.context,s);
	            if(drawable == null)
	            {
	            	// A missing package gets the shared placeholder (loaded, no icon), so it shows
	            	// the default icon and is not requested again.
	            	owner.cache.put(s, owner.placeholder);
	            }
	            else
	            {
	            	 IconEntry newicon = new IconEntry();
	                 newicon.state = IconEntry.STATE_LOAD_COMPLETE;
	                 try{
	                	 if(drawable != null)
	                	 {
	                		 // Held softly, so the garbage collector may clear the icon under
	                		 // memory pressure; bindIcon then resets the entry and the icon is
	                		 // loaded again.
	                		 newicon.iconRef = new SoftReference<Drawable>(drawable);
	                	 }
	                 }catch(OutOfMemoryError e){
	                	 e.printStackTrace();
	                 }

	            	 owner.cache.put(s, newicon);
	            }
             }
             pendingPackages.clear();
        }
         // Sent even when nothing was loaded, so the owner rechecks its pending views after every
         // request.
         owner.handler.sendEmptyMessage(2);
        return true;
    }
}
