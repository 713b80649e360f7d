/*
 * Stores a list of package names and an on/off limit flag as small XML files of the form <gs><p
 * att="value"/>...</gs> under /data/data_bpm. It also reads a package list from the same directory
 * and a second list from /system/bpm. Each reader clears a shared list field, refills it by
 * parsing every att of every p tag, and returns that same list object, so a later reload changes
 * what earlier callers hold. Mutators edit the bpm list in memory, run verifyPackage on each added
 * or removed name and rewrite the whole file. Changing the flag rewrites the state file and starts
 * a BackgroundLimiter thread that reads this object's fields directly.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkPolicyManager;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class AppBackgroundManager {
    /**
     * Names parsed from bpm.xml. It is package-visible because BackgroundLimiter reads it
     * directly, and the object is handed out as is by getBpmList.
     */
    List bpmList = new ArrayList();
    /**
     * Limiter started by the last setLimitEnabled call that changed the flag; it is kept so the
     * next change can cancel it.
     */
    private BackgroundLimiter limitTask;
    private List pkgList = new ArrayList();
    private List systemList = new ArrayList();
    /**
     * Cached flag, overwritten by each isLimitEnabled read that finds a p tag; BackgroundLimiter
     * reads it without taking stateLock.
     */
    boolean limitEnabled = false;
    Context context;
    PackageManager packageManager;
    /**
     * stateLock guards bpm_sts.xml, bpmLock guards bpm.xml and pkgLock guards pkg.xml; each is
     * held only around the file access, not around edits to the list fields.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    private ReentrantLock bpmLock = new ReentrantLock();
    final ReentrantLock pkgLock = new ReentrantLock();

    /**
     * With a null context, context and packageManager stay null, so verifyPackage and
     * BackgroundLimiter need a manager built from a real context.
     */
    public AppBackgroundManager(Context context) {
        if ( context != null) {
            this.context = context;
            NetworkPolicyManager.from(this.context);
            this.packageManager = this.context.getPackageManager();
        }

    }

    /**
     * Renders the drawable at its intrinsic size into a bitmap, then resamples it to a square
     * whose side is the sys_appwidget_appsicon_size dimension. The drawable must report a positive
     * intrinsic width and height, because createBitmap rejects sizes below 1.
     */
    public static Drawable scaleDrawable(Context context, Drawable drawable) {
        int size = (int)context.getResources().getDimension(R.dimen.sys_appwidget_appsicon_size);
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap.Config conf;

        // Opaque drawables need no alpha, so they use RGB_565 at two bytes per pixel instead of
        // four.
        if (drawable.getOpacity() != PixelFormat.OPAQUE) {
            conf = Bitmap.Config.ARGB_8888 ;
        } else {
            conf = Bitmap.Config.RGB_565;
        }

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, conf);
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);

        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the output is always size by size and the aspect
        // ratio may change: 96x48 with size 48 gives sx 0.5 and sy 1.0, and the result is 48x48.
        float sx = (float) size / intrinsicWidth;
        float sy = (float) size / intrinsicHeight;
        matrix.postScale(sx, sy);

        // The filter argument true asks for bilinear filtering while resampling, which softens
        // shrunken icons.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap,0,0,intrinsicWidth,intrinsicHeight,matrix,true);
        return new BitmapDrawable(context.getResources(), scaledBitmap);
    }

    /**
     * Walks every parse event until END_DOCUMENT and appends the att value of each p start tag,
     * whatever its nesting, so duplicates in the file become duplicates in the list. Any listed
     * exception ends parsing silently and keeps the entries added so far.
     */
    private void parseBpmXml(FileInputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the XML declaration.
            parser.setInput(inputStream, null);

            int i;
            do {
                i = parser.next();
                if ( (i == XmlPullParser.START_TAG) && ("p".equals(parser.getName()))) {
                    String str = parser.getAttributeValue(null, "att");
                    if (str != null)
                        this.bpmList.add(str);
                }
            } while (i != XmlPullParser.END_DOCUMENT);
        } catch (NullPointerException e) {
        } catch (NumberFormatException localNumberFormatException) {
        } catch (XmlPullParserException localXmlPullParserException) {
        } catch (IOException localIOException) {
        } catch (IndexOutOfBoundsException e) {
        } finally {
            // The caller closes this stream again; a second close on an already closed stream has
            // no effect.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException localIOException3) {
                }
        }
    }

    /**
     * Writes bpmList as one gs element holding a p element per name. It returns false if the
     * serializer throws IOException.
     */
    private boolean writeBpmXml(FileOutputStream outputStream) {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outputStream, "utf-8");
            // A null encoding reuses the utf-8 passed to setOutput, and true marks the document as
            // standalone.
            serializer.startDocument(null, true);
            serializer.startTag(null, "gs");
            for (int i = 0; i < this.bpmList.size(); i++) {
                String s = (String) this.bpmList.get(i);
                // Null entries are skipped, so they vanish from the file on the next load.
                if (s != null) {
                    serializer.startTag(null, "p");
                    serializer.attribute(null, "att", s);
                    serializer.endTag(null, "p");
                }
            }
            serializer.endTag(null, "gs");
            // endDocument closes any open tags and flushes the output; the caller still closes the
            // stream.
            serializer.endDocument();
            return true;
        } catch (IOException localIOException) {
        }
        return false ;
    }

    /**
     * Same layout as the bpm file but with exactly one p whose att is "true" or "false", which
     * parseLimitStateXml reads back.
     */
    private boolean writeLimitStateXml(FileOutputStream outputStream) {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outputStream, "utf-8");
            serializer.startDocument(null, true);
            serializer.startTag(null, "gs");
            String str;
            if (this.limitEnabled) {
                str = "true";
            } else {
                str = "false";
            }
            serializer.startTag(null, "p");
            serializer.attribute(null, "att", str);
            serializer.endTag(null, "p");
            serializer.endTag(null, "gs");
            serializer.endDocument();
            return true;
        } catch (IOException localIOException) {
        }
        return false ;
    }

    /**
     * Same parse loop as parseBpmXml, but it fills pkgList.
     */
    private void parsePkgXml(FileInputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);

            int i;
            do {
                i = parser.next();
                if ( (i == XmlPullParser.START_TAG) && ("p".equals(parser.getName()))) {
                    String str = parser.getAttributeValue(null, "att");
                    if (str != null)
                        this.pkgList.add(str);
                }
            } while (i != XmlPullParser.END_DOCUMENT);
        } catch (NullPointerException e) {
        } catch (NumberFormatException localNumberFormatException) {
        } catch (XmlPullParserException localXmlPullParserException) {
        } catch (IOException localIOException) {
        } catch (IndexOutOfBoundsException e) {
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException localIOException3) {
                }
        }
    }

    /**
     * Same parse loop as parseBpmXml, but it fills systemList.
     */
    private void parseSystemXml(FileInputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
          
            int i;
            do {
                i = parser.next();
                if ( (i == XmlPullParser.START_TAG) && ("p".equals(parser.getName()))) {
                    String str = parser.getAttributeValue(null, "att");
                    if (str != null)
                        this.systemList.add(str);
                }
            } while (i != XmlPullParser.END_DOCUMENT);
        } catch (NullPointerException e) {
        } catch (NumberFormatException localNumberFormatException) {
        } catch (XmlPullParserException localXmlPullParserException) {
        } catch (IOException localIOException) {
        } catch (IndexOutOfBoundsException e) {
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException localIOException3) {
                }
        }
    }

    /**
     * Every p tag overwrites the flag, so the last one wins. Any value other than exactly "true"
     * sets false, and a file with no p tag leaves the flag unchanged.
     */
    private void parseLimitStateXml(FileInputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);

            int i;
            do {
                i = parser.next();
                if ( (i == XmlPullParser.START_TAG) && ("p".equals(parser.getName()))) {
                    String str = parser.getAttributeValue(null, "att");
                    if (str != null)
                        if (str.equals("true"))
                            this.limitEnabled = true;
                        else
                            this.limitEnabled = false;
                }
            } while (i != XmlPullParser.END_DOCUMENT);
        } catch (NullPointerException e) {
        } catch (NumberFormatException localNumberFormatException) {
        } catch (XmlPullParserException localXmlPullParserException) {
        } catch (IOException localIOException) {
        } catch (IndexOutOfBoundsException e) {
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException localIOException3) {
                }
        }
    }

    /**
     * bpmList is cleared before the lock is taken. A missing file leaves it empty and is not
     * reported.
     */
    private void loadBpmList() {
        File localFile = new File("/data/data_bpm/bpm.xml");
        this.bpmList.clear();
        this.bpmLock.lock();
        try {
            FileInputStream localFileInputStream = new FileInputStream(localFile);
            parseBpmXml(localFileInputStream);
            try {
                localFileInputStream.close();
            } catch (IOException localIOException3) {
            }
        } catch (FileNotFoundException localFileNotFoundException) {
        } finally {
            this.bpmLock.unlock();
        }
    }

    /**
     * Rewrites bpm.xml from the in-memory list. Failures are only printed.
     */
    private void saveBpmList() {
        File localFile = new File("/data/data_bpm/bpm.xml");
        if (!localFile.exists()) {
            // The parent directory must exist before createNewFile, which otherwise fails with an
            // IOException.
            if (!localFile.getParentFile().exists())
                localFile.getParentFile().mkdirs();
            try {
                localFile.createNewFile();
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }
        }
        this.bpmLock.lock();
        FileOutputStream out = null;
        try {
            // Opening the stream truncates the file, so it ends up holding exactly the current
            // list.
            out = new FileOutputStream(localFile);
            this.writeBpmXml(out);
        } catch (FileNotFoundException localFileNotFoundException) {
            localFileNotFoundException.printStackTrace();
        } finally {
            this.bpmLock.unlock();
            if (out != null)
                try {
                    out.close();
                } catch (IOException localIOException3) {
                }
        }
    }

    /**
     * Reloads on every call and returns the live field, not a copy.
     */
    public final List getBpmList() {
        this.loadBpmList();
        return this.bpmList;
    }

    /**
     * Replaces the whole list without reloading from disk. For example, an old list [a, b] and a
     * new list [b, c] run verifyPackage on a, then on c; the list becomes [b, c] and is saved.
     */
    public final void setBpmList(List packages) {
        // The copy is needed when the argument is the list returned by getBpmList: without it,
        // bpmList.clear() below would also empty the argument and nothing would be re-added.
        packages = new ArrayList(packages);
        int i = packages.size();
        // The first loop covers names being removed, and the second covers names being added;
        // names in both lists are left alone.
        for (int j = 0; j < this.bpmList.size(); j++)
            if (!packages.contains(this.bpmList.get(j)))
                this.verifyPackage((String) this.bpmList.get(j));
        for (int j = 0; j < i; j++) {
            if (this.bpmList.contains(packages.get(j)))
                continue;
            this.verifyPackage((String) packages.get(j));
        }
        this.bpmList.clear();
        int k = 0;
        while (k < i) {
            this.bpmList.add(packages.get(k));
            k++;
        }
        this.saveBpmList();
    }

    /**
     * Rewrites the state file and restarts the limiter only when the requested value differs from
     * the one on disk. If the file says false, a call with true writes "true" and starts a thread,
     * and a second call with true does nothing.
     */
    public final void setLimitEnabled(boolean enabled) {
        // Refreshes bpmList before the limiter thread reads it.
        this.loadBpmList();
        this.limitEnabled = this.isLimitEnabled();
        if (this.limitEnabled != enabled) {
            this.limitEnabled = enabled;
            File localFile = new File("/data/data_bpm/bpm_sts.xml");
            if (!localFile.exists()) {
                if (!localFile.getParentFile().exists())
                    localFile.getParentFile().mkdirs();
                try {
                    localFile.createNewFile();
                } catch (IOException localIOException) {
                    localIOException.printStackTrace();
                }
            }
            stateLock.lock();

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(localFile);
                writeLimitStateXml(out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                stateLock.unlock();
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException localIOException3) {
                    }
            }

            // cancel only sets a flag, so the old thread stops before its next app and may run
            // alongside the new one briefly.
            if (this.limitTask != null)
                this.limitTask.cancel();

            this.limitTask = new BackgroundLimiter(this);
            Thread th = new Thread(this.limitTask, "set_limitbg_runnable");
            th.start();
        }
    }

    /**
     * Returns false for null or an already listed name; otherwise it appends the name, runs
     * verifyPackage, saves and returns true.
     */
    public final boolean addBpmPackage(String packageName) {
        this.loadBpmList();
        if (packageName != null) {
            boolean found = false ;
            Iterator iterator = this.bpmList.iterator();
            while (iterator.hasNext()) {
                if (packageName.equals(iterator.next())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                this.bpmList.add(packageName);
                this.verifyPackage(packageName);
                saveBpmList();
                return true;
            }
        }
        return false;
    }

    /**
     * Reads pkg.xml under pkgLock into pkgList and returns the live field; a missing file yields
     * an empty list.
     */
    public final List getPkgList() {
        File localFile = new File("/data/data_bpm/pkg.xml");
        this.pkgList.clear();
        this.pkgLock.lock();
        try {
            FileInputStream localFileInputStream = new FileInputStream(localFile);
            this.parsePkgXml(localFileInputStream);

            try {
                localFileInputStream.close();
            } catch (IOException localIOException) {
            }
        } catch (FileNotFoundException localFileNotFoundException) {
        } finally {
            this.pkgLock.unlock();
        }
        return this.pkgList;
    }

    /**
     * Searches the freshly loaded list and returns true only if the name was found, removed and
     * saved.
     */
    public final boolean removeBpmPackage(String packageName) {
        this.loadBpmList();
        int i = this.bpmList.size();
        if (packageName != null) {
            boolean found = false ;
            int k;
            for (k = 0; k < i; k++) {
                if (packageName.equals(this.bpmList.get(k))) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // remove(int) deletes by index, and the loop broke at the first match, so any
                // later duplicates stay.
                this.bpmList.remove(k);
                this.verifyPackage(packageName);
                this.saveBpmList();
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the list without any lock; a missing file yields an empty list.
     */
    public final List getSystemList() {
        File localFile = new File("/system/bpm/bpm.xml");
        this.systemList.clear();
        try {
            FileInputStream localFileInputStream = new FileInputStream(localFile);
            parseSystemXml(localFileInputStream);
            try {
                localFileInputStream.close();
            } catch (IOException localIOException) {
            }
        } catch (FileNotFoundException localFileNotFoundException) {
        }
        return this.systemList;
    }

    /**
     * Looks up the package with flags 0 and discards the result; a NameNotFoundException is
     * caught, so unknown names never throw.
     */
    public final void verifyPackage(String packageName)
    {
        try {
            this.packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        }
    }

    /**
     * Parses the state file under stateLock. If the file is missing or has no p tag, it returns
     * the cached field unchanged, which starts as false.
     */
    public final boolean isLimitEnabled() {
        stateLock.lock();
        File localFile = new File("/data/data_bpm/bpm_sts.xml");
        try {
            FileInputStream localFileInputStream = new FileInputStream(localFile);
            parseLimitStateXml(localFileInputStream);
            try {
                localFileInputStream.close();
            } catch (IOException localIOException) {
            }
        } catch (FileNotFoundException localFileNotFoundException) {
        } finally {
            stateLock.unlock();
        }
      return this.limitEnabled;
    }
}
