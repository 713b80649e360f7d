/*
 * Reacts to package install and removal broadcasts and skips those that are part of an update. On
 * removal it rebroadcasts the package name under a custom action. It then removes the package from
 * the trust list held by AppBackgroundManager if it is there, or passes it to verifyPackage
 * otherwise. Finally it deletes the app's uid entry from a serialized traffic-history map on disk,
 * rewriting the file only when an entry was removed. On install it only passes the package to
 * verifyPackage.
 */
package com.oppo.purebackground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

public class PackageChangeReceiver extends BroadcastReceiver
{
    private AppBackgroundManager helper = null;
    private HashMap statsMap = null;

    public PackageChangeReceiver() {
    }

    PackageChangeReceiver( PurebackgroundTopActivity activity ) {
    }

    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        // Replacing an app sends a removal and an add with EXTRA_REPLACING set, so both branches
        // skip those broadcasts and trust settings survive an update.
        boolean isUpdate = intent.getBooleanExtra( Intent.EXTRA_REPLACING, false );

        if( !isUpdate
                && TextUtils.equals( action, "android.intent.action.PACKAGE_REMOVED" ) ) {
            String packageName = intent.getData().getSchemeSpecificPart();
            // PackageRemovedFinisher finishes its add-trust activity when it receives this action.
            Intent intent2 = new Intent( "oppo.intent.action.PACKAGE_REMOVED" );
            intent2.putExtra( "packageName", packageName );
            context.sendBroadcast( intent2 );

            boolean isTrustList = false;
            this.helper = new AppBackgroundManager( context );
            List trustList = this.helper.getBpmList();
            if( trustList.contains( packageName ) ) {
                isTrustList = true;
            }
            // A trusted package is taken off the list; any other package goes to verifyPackage
            // instead.
            if( isTrustList ) {
                this.helper.removeBpmPackage( packageName );
            } else {
                this.helper.verifyPackage( packageName );
            }
            // drop the removed app's entry from the stored traffic history
            try {
                File file = new File( "/data/data_bpm/netStats_history" );
                // A missing or unreadable file ends handling here, and a stored object that is not
                // a HashMap leaves statsMap null so nothing is written.
                if( !file.exists() ) {
                    return;
                }
                try( FileInputStream fis = new FileInputStream( file );
                        ObjectInputStream ois = new ObjectInputStream( fis ) ) {
                    Object obj = ois.readObject();
                    if( obj instanceof HashMap ) {
                        statsMap = (HashMap)obj;
                    }
                }
            } catch( Exception e ) {
                return;
            }
            boolean saved = false;
            if( statsMap != null ) {
                int uid = -1;
                try {
                    // The uid comes first from the package manager; when that lookup throws
                    // because the package is gone, the broadcast's EXTRA_UID is used, with -1 if
                    // that extra is absent.
                    uid = context.getPackageManager().getApplicationInfo(
                            packageName, 0 ).uid;
                } catch( PackageManager.NameNotFoundException e ) {
                    uid = intent.getIntExtra( Intent.EXTRA_UID, -1 );
                }
                // Keys are uids written as decimal strings; for example, uid 10057 is stored under
                // "10057".
                if( statsMap.containsKey( "" + uid ) ) {
                    statsMap.remove( "" + uid );
                    saved = true;
                }
            }
            // The file is rewritten only when an entry was actually removed, and any write error
            // is swallowed.
            if( saved ) {
                try {
                    File file = new File( "/data/data_bpm/netStats_history" );
                    try( FileOutputStream fos = new FileOutputStream( file );
                            ObjectOutputStream oos = new ObjectOutputStream( fos ) ) {
                        oos.writeObject( statsMap );
                        oos.flush();
                    }
                } catch( Exception e ) {
                }
            }
        } else if( !isUpdate
                && TextUtils.equals( action, "android.intent.action.PACKAGE_ADDED" ) ) {
            // The package name is read here in its encoded form, unlike in the removal branch.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            this.helper = new AppBackgroundManager( context );
            List trustList = this.helper.getBpmList();
            trustList.contains( packageName );
            // Every newly installed package is passed to verifyPackage.
            this.helper.verifyPackage( packageName );
        }
    }
}
