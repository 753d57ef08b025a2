package com.color.settingslib.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the vendor settings library's searchable-indexes provider: the system's settings
 * search queries it on the paths below (as in the platform's search-indexables contract) and
 * gets the app's preference screens (d), its raw rows (b) and the keys it keeps out of the index
 * (a). The obfuscated method names are the vendor library's.
 */
public abstract class ColorSearchIndexablesProvider extends ContentProvider {
    public static final String PATH_XML_RES = "settings/indexables_xml_res";
    public static final String PATH_RAW = "settings/indexables_raw";
    public static final String PATH_NON_INDEXABLE_KEYS = "settings/non_indexables_key";

    public abstract Cursor a(String[] projection);

    public abstract Cursor b(String[] projection);

    public abstract Cursor d(String[] projection);

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.endsWith(PATH_XML_RES)) {
            return d(projection);
        } else if (path.endsWith(PATH_RAW)) {
            return b(projection);
        } else if (path.endsWith(PATH_NON_INDEXABLE_KEYS)) {
            return a(projection);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
