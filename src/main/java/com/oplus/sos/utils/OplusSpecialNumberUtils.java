/*
 * Checks whether a phone number is listed in the contacts provider's special_contacts table and,
 * on a match, keeps its display name. The name's language is chosen once, at construction, from
 * the default locale's country. isSpecialNumber stores the matching name, and getSpecialName
 * returns it afterwards.
 */
package com.oplus.sos.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Locale;

public class OplusSpecialNumberUtils {
    private static final String[] PROJECTION = {"number", "en_name", "cn_name", "tw_name", "photo_data"};
    private final Context context;
    /**
     * Set only when a lookup matches. A miss leaves the earlier value in place, so read it only
     * after isSpecialNumber has returned true.
     */
    private String specialName = null;
    // 1: English name, 2: simplified Chinese name, 3: traditional Chinese name
    private int languageIndex = 1;

    public OplusSpecialNumberUtils(Context context) {
        this.context = context;
        initLanguageIndex();
    }

    private void initLanguageIndex() {
        String iso3 = Locale.getDefault().getISO3Country();
        // Any country other than these three keeps the initial value 1, which selects English.
        switch (iso3) {
            case "USA":
                languageIndex = 1;
                break;
            case "CHN":
                languageIndex = 2;
                break;
            case "TWN":
                languageIndex = 3;
                break;
            default:
                break;
        }
        LogUtil.logDebugTagged("OplusSpecialNumberUtils", "mLanguageInt = " + languageIndex);
    }

    public String getSpecialName() {
        return this.specialName;
    }

    @SuppressLint({"Range"})
    public boolean isSpecialNumber(String number) {
        boolean found = false;
        if (number == null || "".equals(number)) {
            return false;
        }
        // Dashes and spaces are removed before the exact-match query. For example, "110 - 12"
        // becomes "11012".
        String normalized = number.replace("-", "").replace(" ", "");
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "special_contacts");
            cursor = this.context.getContentResolver().query(uri, PROJECTION, "number=?", new String[]{normalized}, null);
            if (cursor != null) {
                // Only the first matching row is read. A row is reported as found even if its name
                // column is null.
                if (cursor.moveToFirst()) {
                    if (this.languageIndex == 1) {
                        this.specialName = cursor.getString(cursor.getColumnIndex("en_name"));
                    } else if (this.languageIndex == 2) {
                        this.specialName = cursor.getString(cursor.getColumnIndex("cn_name"));
                    } else if (this.languageIndex == 3) {
                        this.specialName = cursor.getString(cursor.getColumnIndex("tw_name"));
                    }
                    found = true;
                }
            }
        } catch (Exception e) {
            // Query failures are logged and reported as "not special". The finally block closes
            // the cursor on every path.
            LogUtil.logErrorTagged("OplusSpecialNumberUtils", "isSpecialNumber error, " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }
}
