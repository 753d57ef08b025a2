/*
 * Holds one rule of three values, maxThreshold, sliceSize and supportParallel, which Gson reads
 * from JSON under the same key names. Keys absent from the JSON leave the field defaults -1, -1
 * and false. Rules sort by maxThreshold alone, in ascending order.
 */
package com.heytap.aldator.libcommon.bean.io;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Keep;

@Keep
//no obfuscation
public class LargeFileRules implements Comparable<LargeFileRules> {
    @SerializedName("maxThreshold")
    private long maxThreshold = -1;

    @SerializedName("sliceSize")
    private int sliceSize = -1;

    @SerializedName("supportParallel")
    private boolean supportParallel = false;

    public long getMaxThreshold() {
        return this.maxThreshold;
    }

    public int getSliceSize() {
        return this.sliceSize;
    }

    public boolean isSupportParallel() {
        return this.supportParallel;
    }

    public void setMaxThreshold(long maxThreshold) {
        this.maxThreshold = maxThreshold;
    }

    public void setSliceSize(int sliceSize) {
        this.sliceSize = sliceSize;
    }

    public void setSupportParallel(boolean supportParallel) {
        this.supportParallel = supportParallel;
    }

    /**
     * Long.compare avoids the overflow that subtracting longs could cause. Thresholds 100 and 500
     * give a negative result, and rules with equal thresholds compare as 0 whatever their other
     * fields hold.
     */
    @Override
    public int compareTo(LargeFileRules downloadRules) {
        return Long.compare(this.maxThreshold, downloadRules.getMaxThreshold());
    }
}
