package com.oplus.sos.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's contacts (the contacts provider, "com.android.contacts"), which Robolectric lacks:
 * phone rows of a name and a number, kept for the test. It answers what the app asks of it: the
 * rows of a phone number (PHONE_NUMBERS_EQUAL on the data table) and the row a picker returned
 * (content://com.android.contacts/data/ID), and the rows of listed ids ("_id IN (1,2)").
 */
public class HostContacts extends ContentProvider {
    private static final List<String[]> ROWS = new ArrayList<>();

    /** Puts the contacts provider on the device, with no contacts yet. */
    public static void install() {
        ROWS.clear();
        Robolectric.setupContentProvider(HostContacts.class, "com.android.contacts");
    }

    /** Saves a contact with one phone number; returns the URI of its phone row. */
    public static Uri add(String name, String number) {
        ROWS.add(new String[]{name, number});
        return ContentUris.withAppendedId(Uri.parse("content://com.android.contacts/data"), ROWS.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String> segments = uri.getPathSegments();
        for (int id = 1; id <= ROWS.size(); id++) {
            String[] row = ROWS.get(id - 1);
            boolean picked = segments.size() == 2 && segments.get(1).equals(String.valueOf(id));
            boolean sameNumber = selection != null && selection.contains("PHONE_NUMBERS_EQUAL")
                    && PhoneNumberUtils.compare(row[1], selectionArgs[0]);
            boolean listed = selection != null && selection.startsWith("_id IN ")
                    && Arrays.asList(selection.replaceAll("[^0-9,]", "").split(",")).contains(String.valueOf(id));
            if (picked || sameNumber || listed) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = value(projection[i], row, id);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    private static Object value(String column, String[] row, int id) {
        switch (column) {
            case "display_name":
                return row[0];
            case "data1":
                return row[1];
            case "contact_id":
            case "_id":
                return id;
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/phone_v2";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app does not write contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app does not write contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app does not write contacts");
    }
}
