package com.oppo.purebackground;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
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
    List bpmList = new ArrayList();
    private BackgroundLimiter limitTask;
    private List pkgList = new ArrayList();
    private List systemList = new ArrayList();
    boolean limitEnabled = false;
    Context context;
    PackageManager packageManager;
    private ReentrantLock stateLock = new ReentrantLock();
    private ReentrantLock bpmLock = new ReentrantLock();
    final ReentrantLock pkgLock = new ReentrantLock();

    public AppBackgroundManager(Context paramContext) {
        if ( paramContext != null) {
            this.context = paramContext;
            NetworkPolicyManager.from(this.context);
            this.packageManager = this.context.getPackageManager();
        }

    }

    public static Drawable scaleDrawable(Context paramContext, Drawable paramDrawable) {
        int size = (int)paramContext.getResources().getDimension(R.dimen.sys_appwidget_appsicon_size);
        int width = paramDrawable.getIntrinsicWidth();
        int height = paramDrawable.getIntrinsicHeight();
        int intrinsicWidth = paramDrawable.getIntrinsicWidth();
        int intrinsicHeight = paramDrawable.getIntrinsicHeight();
        Bitmap.Config conf;

        if (paramDrawable.getOpacity() != -1) {
            conf = Bitmap.Config.ARGB_8888 ;
        } else {
            conf = Bitmap.Config.RGB_565;
        }

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, conf);
        Canvas canvas = new Canvas(bitmap);

        paramDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        paramDrawable.draw(canvas);

        Matrix matrix = new Matrix();
        float sx = (float) size / width;
        float sy = (float) size / height;
        matrix.postScale(sx, sy);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
        return new BitmapDrawable(paramContext.getResources(), scaledBitmap);
    }

    private void parseBpmXml(FileInputStream paramFileInputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(paramFileInputStream, null);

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
            if (paramFileInputStream != null)
                try {
                    paramFileInputStream.close();
                } catch (IOException localIOException3) {
                }
        }
    }

    private boolean writeBpmXml(FileOutputStream paramFileOutputStream) {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(paramFileOutputStream, "utf-8");
            serializer.startDocument(null, true);
            serializer.startTag(null, "gs");
            for (int i = 0; i < this.bpmList.size(); i++) {
                String s = (String) this.bpmList.get(i);
                if (s != null) {
                    serializer.startTag(null, "p");
                    serializer.attribute(null, "att", s);
                    serializer.endTag(null, "p");
                }
            }
            serializer.endTag(null, "gs");
            serializer.endDocument();
            return true;
        } catch (IOException localIOException) {
        }
        return false ;
    }

    private boolean writeLimitStateXml(FileOutputStream paramFileOutputStream) {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(paramFileOutputStream, "utf-8");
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

    private void parsePkgXml(FileInputStream paramFileInputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(paramFileInputStream, null);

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
            if (paramFileInputStream != null)
                try {
                    paramFileInputStream.close();
                } catch (IOException localIOException3) {
                }
        }
    }

    private void parseSystemXml(FileInputStream paramFileInputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(paramFileInputStream, null);
          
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
            if (paramFileInputStream != null)
                try {
                    paramFileInputStream.close();
                } catch (IOException localIOException3) {
                }
        }
    }

    private void parseLimitStateXml(FileInputStream paramFileInputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(paramFileInputStream, null);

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
            if (paramFileInputStream != null)
                try {
                    paramFileInputStream.close();
                } catch (IOException localIOException3) {
                }
        }
    }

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

    private void saveBpmList() {
        File localFile = new File("/data/data_bpm/bpm.xml");
        if (!localFile.exists()) {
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

    public final List getBpmList() {
        this.loadBpmList();
        return this.bpmList;
    }

    public final void setBpmList(List paramList) {
        paramList = new ArrayList(paramList);
        int i = paramList.size();
        for (int j = 0; j < this.bpmList.size(); j++)
            if (!paramList.contains(this.bpmList.get(j)))
                this.verifyPackage((String) this.bpmList.get(j));
        for (int j = 0; j < i; j++) {
            if (this.bpmList.contains(paramList.get(j)))
                continue;
            this.verifyPackage((String) paramList.get(j));
        }
        this.bpmList.clear();
        int k = 0;
        while (k < i) {
            this.bpmList.add(paramList.get(k));
            k++;
        }
        this.saveBpmList();
    }

    public final void setLimitEnabled(boolean paramBoolean) {
        this.loadBpmList();
        this.limitEnabled = this.isLimitEnabled();
        if (this.limitEnabled != paramBoolean) {
            this.limitEnabled = paramBoolean;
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

            if (this.limitTask != null)
                this.limitTask.cancel();

            this.limitTask = new BackgroundLimiter(this);
            Thread th = new Thread(this.limitTask, "set_limitbg_runnable");
            th.start();
        }
    }

    public final boolean addBpmPackage(String paramString) {
        this.loadBpmList();
        if (paramString != null) {
            boolean s = false ;
            Iterator ite = this.bpmList.iterator();
            while (ite.hasNext()) {
                if (paramString.equals(ite.next())) {
                    s = true;
                    break;
                }
            }
            if (!s) {
                this.bpmList.add(paramString);
                this.verifyPackage(paramString);
                saveBpmList();
                return true;
            }
        }
        return false;
    }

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

    public final boolean removeBpmPackage(String paramString) {
        this.loadBpmList();
        int i = this.bpmList.size();
        if (paramString != null) {
            boolean j = false ;
            int k;
            for (k = 0; k < i; k++) {
                if (paramString.equals(this.bpmList.get(k))) {
                    j = true;
                    break;
                }
            }
            if (j == true) {
                this.bpmList.remove(k);
                this.verifyPackage(paramString);
                this.saveBpmList();
                return true;
            }
        }
        return false;
    }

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

    public final void verifyPackage(String paramString)
    {
        try {
            ApplicationInfo applicationinfo = this.packageManager.getApplicationInfo(paramString, 0);
            int j = applicationinfo.uid;
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        }
    }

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
