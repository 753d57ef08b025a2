/*
 * Holds one slice rule for file transfer as a Gson-mapped bean: a rule id, a small-file threshold,
 * an encryption flag, a timestamp, and the large-file rules both as a parsed list and as a raw
 * JSON string. It has no logic; the parser or the setters fill it and the getters read it back.
 */
package com.heytap.cloudkit.libcommon.db.io;

import com.google.gson.annotations.SerializedName;
import com.heytap.aldator.libcommon.bean.io.LargeFileRules;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Keep;

@Keep
public class CloudSliceRule {
    private boolean enableEncryption;
    private String largeFileRulesJson;
    /**
     * On a freshly built object, ruleId is the empty string rather than null, and time is 0 until
     * something sets it.
     */
    private String ruleId ="";
    private long smallFileThreshold;
    private long time =0L;

    @SerializedName("largeFileRules")
    private List<LargeFileRules> largeFileRules = new ArrayList<>();

    public List<LargeFileRules> getLargeFileRules() {
        return largeFileRules;
    }

    public String getLargeFileRulesJson() {
        return largeFileRulesJson;
    }

    public String getRuleId() {
        return ruleId;
    }

    public long getSmallFileThreshold() {
        return smallFileThreshold;
    }

    public long getTime() {
        return time;
    }

    public boolean isEnableEncryption() {
        return enableEncryption;
    }

    public void setEnableEncryption(boolean enableEncryption) {
        this.enableEncryption = enableEncryption;
    }

    public void setLargeFileRules(List<LargeFileRules> largeFileRules) {
        this.largeFileRules = largeFileRules;
    }

    public void setLargeFileRulesJson(String largeFileRulesJson) {
        this.largeFileRulesJson = largeFileRulesJson;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setSmallFileThreshold(long smallFileThreshold) {
        this.smallFileThreshold = smallFileThreshold;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // The parsed largeFileRules list is left out; only its JSON string form is printed.
        return "CloudSliceRule{" +
                "ruleId='" + ruleId + '\'' +
                ", smallFileThreshold=" + smallFileThreshold +
                ", enableEncryption=" + enableEncryption +
                ", largeFileRulesJson='" + largeFileRulesJson + '\'' +
                ", time=" + time +
                '}';
    }
}
