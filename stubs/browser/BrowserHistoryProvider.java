package browser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.Browser;

/**
 * Stand-in of the browser's history provider (authority "browser"), which these machines lack and
 * the SDK the app runs on no longer has. It keeps visited pages (url, date, bookmark) in SQLite,
 * answers queries with their selection and sort order, and notifies Browser.BOOKMARKS_URI on each
 * insert, as the browser does when a page is visited. The start class and the tests register it
 * with Robolectric; a visit is an insert of a row dated now.
 */
public class BrowserHistoryProvider extends ContentProvider {
    public static final String AUTHORITY = "browser";
    private static final String TABLE = "bookmarks";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "browser-history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " url TEXT, date INTEGER, bookmark INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int from, int to) {
            }
        };
        return true;
    }

    /** Records a visit of url dated now, as the browser does when it opens a page. */
    public static Uri visit(Context context, String url) {
        ContentValues values = new ContentValues();
        values.put(Browser.BookmarkColumns.URL, url);
        values.put(Browser.BookmarkColumns.DATE, System.currentTimeMillis());
        values.put(Browser.BookmarkColumns.BOOKMARK, 0);
        return context.getContentResolver().insert(Browser.BOOKMARKS_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(Browser.BOOKMARKS_URI, null);
        return ContentUris.withAppendedId(Browser.BOOKMARKS_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/bookmark";
    }
}
