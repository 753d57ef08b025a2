/*
 * Connects data binding to this module by listing three other modules' mappers as dependencies and
 * answering layout-id and BR-id lookups from static tables. The tables are nearly empty, so
 * lookups resolve mainly through the dependency mappers.
 */
package com.oplus.data.oppo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray viewTagIds = new SparseIntArray(0);

    @Override
    public java.util.List<DataBinderMapper> collectDependencies() {
        // The capacity of three matches the three mappers added, so the list never has to grow.
        java.util.ArrayList<DataBinderMapper> arrayList = new java.util.ArrayList<>(3);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.oplus.sos.commonmodule.DataBinderMapperImpl());
        arrayList.add(new com.support.card.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public String convertBrIdToString(int i) {
        // Only id 0 is registered, giving "_all"; SparseArray.get returns null for any other id.
        return BrIdLookup.brIds.get(i);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // viewTagIds is empty, so get yields its default 0 for every layout id, and this check
        // returns null before the exception is reached.
        if (viewTagIds.get(layoutId) <= 0 || view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    private static class LayoutIdLookup {
        static final HashMap<String, Integer> layoutIds = new HashMap<>(0);
    }

    @Override
    public int getLayoutId(String str) {
        if (str == null) {
            return 0;
        }
        // Since layoutIds is empty, unknown and null names both resolve to 0.
        Integer num = LayoutIdLookup.layoutIds.get(str);
        if (num != null) {
            return num.intValue();
        }
        return 0;
    }

    private static class BrIdLookup {
        static final SparseArray<String> brIds = new SparseArray<>(1);

        static {
            brIds.put(0, "_all");
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] viewArr, int layoutId) {
        // The empty and null array checks come before viewArr[0] is read, so an empty array cannot
        // throw an index error.
        if (viewArr == null || viewArr.length == 0 || viewTagIds.get(layoutId) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
