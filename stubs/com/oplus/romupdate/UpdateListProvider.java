package com.oplus.romupdate;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the system ROM update app's content provider (authority
 * com.oplus.romupdate.provider.db, com.nearme.romupdate.provider.db before OS 22): its update_list
 * table holds one row per config file that the update service has downloaded (filterName, the
 * file's version and its xml text). The app queries it by filterName. Here a host puts rows in
 * with insert(), as the update service would after a download; the table lives in memory.
 */
public class UpdateListProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE update_list (_id INTEGER PRIMARY KEY, filterName TEXT UNIQUE,"
                + " version INTEGER, xml TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query("update_list", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A newer download of a config replaces the row of the same filterName. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertWithOnConflict("update_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("update_list", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("update_list", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
