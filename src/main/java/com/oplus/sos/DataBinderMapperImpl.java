/*
 * Resolves data-binding layouts and binding property ids for this module to their generated
 * bindings. getLayoutId turns a view's layout tag string into a resource id. getDataBinder turns a
 * resource id plus a tagged root view into the binding for one of the two registered layouts.
 * convertBrIdToString turns a property index into its name, and collectDependencies lists the
 * mappers of eleven other modules.
 */
package com.oplus.sos;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import firstaid.EmergencyPrefItemBindingImpl;
import app.firstaid.FirstAidInfoBindingImpl;

import satellite.LayoutRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps each registered layout resource to a local index, 1 or 2; SparseIntArray.get returns 0
     * for absent keys, which getDataBinder treats as unknown.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(2);

    private static class BindingNameMap {
        /**
         * Index-to-name table for binding properties; index 0 is "_all", and any index outside 0
         * to 8 gives null from convertBrIdToString.
         */
        static final SparseArray<String> bindingNameMap = new SparseArray<>(9);

        static {
            bindingNameMap.put(0, "_all");
            bindingNameMap.put(1, "basicCardBackground");
            bindingNameMap.put(2, "cardName");
            bindingNameMap.put(3, "eldeTorBean");
            bindingNameMap.put(4, "hasName");
            bindingNameMap.put(5, "isEyeVisible");
            bindingNameMap.put(6, "isParentChildHierarchy");
            bindingNameMap.put(7, "prefBean");
            bindingNameMap.put(8, "sexAndAge");
        }
    }

    private static class LayoutIdMap {
        /**
         * Keys are the layout name plus a "_0" suffix, the same string form getDataBinder compares
         * against the root view's tag.
         */
        static final HashMap<String, Integer> layoutIdMap = new HashMap<>(2);

        static {
            layoutIdMap.put("layout/activity_first_aid_information_display_0", LayoutRes.ACTIVITY_FIRST_AID_INFORMATION_DISPLAY);
            layoutIdMap.put("layout/emergency_pref_item_0", LayoutRes.EMERGENCY_PREF_ITEM);
        }
    }

    static {
        layoutIds.put(LayoutRes.ACTIVITY_FIRST_AID_INFORMATION_DISPLAY, 1);
        layoutIds.put(LayoutRes.EMERGENCY_PREF_ITEM, 2);
    }

    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(11);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.brivitor.sdk.DataBinderMapperImpl());
        result.add(new com.oplus.data.oppo.DataBinderMapperImpl());
        result.add(new com.oplus.sdk.DataBinderMapperImpl());
        result.add(new com.oplus.sos.cloudsync.DataBinderMapperImpl());
        result.add(new com.oplus.sos.commonmodule.DataBinderMapperImpl());
        result.add(new com.oplus.sos.satellite.bd.DataBinderMapperImpl());
        result.add(new com.oplus.sos.satellite.tt.DataBinderMapperImpl());
        result.add(new com.oplus.sos.voicecapability.DataBinderMapperImpl());
        result.add(new com.oppo.earthquake.DataBinderMapperImpl());
        result.add(new com.support.card.DataBinderMapperImpl());
        return result;
    }

    public String convertBrIdToString(int localId) {
        return BindingNameMap.bindingNameMap.get(localId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, EMERGENCY_PREF_ITEM yields 2 and reaches the emergency item branch; an
        // unregistered id yields 0 and falls through to return null without reading the tag.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                // A registered layout whose root view has no tag cannot be matched, so this throws
                // instead of returning null.
                throw new RuntimeException("view must have a tag");
            }
            if (localizedLayoutId == 1) {
                if ("layout/activity_first_aid_information_display_0".equals(tag)) {
                    return new FirstAidInfoBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_first_aid_information_display is invalid. Received: " + tag);
            } else if (localizedLayoutId == 2) {
                if ("layout/emergency_pref_item_0".equals(tag)) {
                    return new EmergencyPrefItemBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for emergency_pref_item is invalid. Received: " + tag);
            }
        }
        return null;
    }

    public int getLayoutId(String tag) {
        Integer tmpVal;
        // A null tag and an unknown tag both give 0, the same no-layout value that layoutIds uses.
        if (tag == null || (tmpVal = LayoutIdMap.layoutIdMap.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // No multi-root layout is registered here, so this overload returns null in every
        // non-throwing case. It only checks that the first view of a registered layout is tagged;
        // a null or empty array skips the check.
        if (views != null && views.length != 0 && layoutIds.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
}
