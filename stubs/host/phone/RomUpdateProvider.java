/*
 * Stand-in for the phone's ROM-update content provider
 * (content://com.nearme.romupdate.provider.db/update_list): rows of filtername and xml kept in
 * SQLite, answering queries as they are asked.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;

public final class RomUpdateProvider extends ContentProvider {
    public static final String AUTHORITY = "com.nearme.romupdate.provider.db";
    public static final Uri UPDATE_LIST = Uri.parse("content://" + AUTHORITY + "/update_list");

    private SQLiteOpenHelper helper;

    /** Registers a new, empty provider under its authority. */
    public static RomUpdateProvider register() {
        return Robolectric.setupContentProvider(RomUpdateProvider.class, AUTHORITY);
    }

    /** Adds a list as the ROM update delivers it. */
    public void putList(String filterName, String xml) {
        ContentValues values = new ContentValues();
        values.put("filtername", filterName);
        values.put("xml", xml);
        insert(UPDATE_LIST, values);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE update_list (filtername TEXT, xml TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("update_list", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        helper.getWritableDatabase().insert("update_list", null, values);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
