/*
 * Stand-in for the smartwatch host app's notification provider (the host app itself is not
 * rebuilt). It keeps the registered extensions, their sources and the sources' events in SQLite
 * under Notification.AUTHORITY. Tests and the start register it with Robolectric, as the
 * installed host would.
 */
package com.sonyericsson.extras.liveware.aef.notification;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class HostNotificationProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("extension", "source", "event");
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "liveware_host.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE extension (_id INTEGER PRIMARY KEY, packageName TEXT, "
                        + "extension_key TEXT, name TEXT, configurationActivity TEXT, "
                        + "configurationText TEXT, iconLargeUri TEXT, extensionIconUri TEXT)");
                db.execSQL("CREATE TABLE source (_id INTEGER PRIMARY KEY, packageName TEXT, "
                        + "extension_specific_id TEXT, name TEXT, iconUri1 TEXT, iconUri2 TEXT, "
                        + "textToSpeech TEXT, action1 TEXT, action2 TEXT, action3 TEXT)");
                db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY, sourceId INTEGER, "
                        + "title TEXT, message TEXT, display_name TEXT, personal INTEGER, "
                        + "profile_image_uri TEXT, publishedTime INTEGER, readStatus INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri,
                mHelper.getWritableDatabase().insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
