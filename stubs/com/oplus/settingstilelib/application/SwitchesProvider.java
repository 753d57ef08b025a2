package com.oplus.settingstilelib.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor settings-tile library's switches provider: the content provider through
 * which the settings app lists the app's tile switches and reads and toggles them with
 * ContentResolver.call. The switch key is the call's arg; the checked state travels under
 * {@link #EXTRA_CHECKED}.
 */
public abstract class SwitchesProvider extends ContentProvider {
    public static final String METHOD_GET_SWITCH_DATA = "getSwitchData";
    public static final String METHOD_IS_CHECKED = "isChecked";
    public static final String METHOD_ON_CHECKED_CHANGED = "onCheckedChanged";
    public static final String METHOD_GET_SUMMARY = "getDynamicSummary";
    public static final String EXTRA_KEYS = "com.oplus.settings.switch_keys";
    public static final String EXTRA_CATEGORIES = "com.oplus.settings.switch_categories";
    public static final String EXTRA_CHECKED = "com.oplus.settings.switch_checked_state";
    public static final String EXTRA_SET_CHECKED_ERROR = "com.oplus.settings.set_checked_error";
    public static final String EXTRA_SUMMARY = "com.oplus.settings.summary";

    private Map<String, a_2> controllers;

    /** The app's tile controllers; asked for once. */
    protected abstract List<a_2> b();

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized Map<String, a_2> controllers() {
        if (controllers == null) {
            controllers = new LinkedHashMap<>();
            for (a_2 controller : b()) {
                controllers.put(controller.getKey(), controller);
            }
        }
        return controllers;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        if (METHOD_GET_SWITCH_DATA.equals(method)) {
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> categories = new ArrayList<>();
            for (a_2 controller : controllers().values()) {
                if (controller instanceof SwitchController) {
                    keys.add(controller.getKey());
                    categories.add(((SwitchController) controller).getCategory().name);
                }
            }
            bundle.putStringArrayList(EXTRA_KEYS, keys);
            bundle.putStringArrayList(EXTRA_CATEGORIES, categories);
            return bundle;
        }
        a_2 controller = controllers().get(arg);
        if (!(controller instanceof SwitchController)) {
            return null;
        }
        SwitchController switchController = (SwitchController) controller;
        switch (method) {
            case METHOD_IS_CHECKED:
                bundle.putBoolean(EXTRA_CHECKED, switchController.isChecked());
                return bundle;
            case METHOD_ON_CHECKED_CHANGED:
                boolean checked = extras != null && extras.getBoolean(EXTRA_CHECKED);
                bundle.putBoolean(EXTRA_SET_CHECKED_ERROR, !switchController.onCheckedChanged(checked));
                return bundle;
            case METHOD_GET_SUMMARY:
                bundle.putString(EXTRA_SUMMARY, switchController.getSummary(switchController.isChecked()));
                return bundle;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
