/*
 * Slice rules decide whether a file is sent whole or in slices, and how large the slices are.
 * saveSliceRule stores rules in the public database with their large-file tiers serialized as
 * JSON. getLastSliceRuleId picks the latest stored rule and calls HeaderCrypto.refresh when none
 * is usable. getSliceSize, getSliceCount and getChunkSize then turn a rule and a file size into a
 * per-slice byte count, a number of slices and each slice's length.
 */
package com.heytap.aldator.libsync.io.slicerule;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.heytap.aldator.libcommon.bean.io.LargeFileRules;
import com.heytap.aldator.libcommon.db.CloudDataBase;
import com.heytap.aldator.libcommon.db.CloudDbType;
import com.heytap.aldator.libcommon.db.CloudPublicBase;
import com.heytap.cloudkit.libcommon.db.io.CloudSliceRule;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.util.Collections;
import java.util.List;

import util.GsonJsonParser;
import crypto.HeaderCrypto;

/**
 * Slice Rule Controller
 */
public class CloudSliceRuleController {
    private static final String TAG = "CloudSliceRuleController";
    /**
     * 4 MiB, used when the stored rule has no positive small-file threshold.
     */
    private static final long DEFAULT_SMALLFILE_THRESHOLD = 4 * 1024 * 1024;

    private CloudSliceRuleController() {
        throw new IllegalStateException("forbid new CloudSliceRuleController ");
    }

    /**
     * Every slice but the last is sliceSize, and the last gets what remains after partsTotal - 1
     * full slices. For fileSize 10, sliceSize 4 and partsTotal 3, the last slice is 10 - 8 = 2.
     * partsTotal must match fileSize and sliceSize, or the result can be zero or negative.
     */
    public static long getChunkSize(boolean isLastPart, long sliceSize, int partsTotal, long fileSize) {
        if (!isLastPart) {
            return sliceSize;
        }
        return fileSize - (partsTotal - 1) * sliceSize;
    }

    /**
     * The cast relies on the PUBLIC instance being a CloudPublicBase.
     */
    private static CloudPublicBase getCloudDataBase() {
        return (CloudPublicBase) CloudDataBase.getInstance(CloudDbType.PUBLIC);
    }

    /**
     * A stored rule is usable only if both its id and its tier JSON are non-empty. Otherwise
     * HeaderCrypto.refresh runs and the latest rule is queried again, and that second result is
     * taken without the JSON check. Returns an empty string rather than null when nothing is
     * found.
     */
    public static String getLastSliceRuleId(String requestRuleId, CloudDataType cloudDataType) {
        String lastRuleID = "";
        CloudSliceRule cloudSliceRule = getCloudDataBase().getSliceRuleDao().queryLatest();
        if (cloudSliceRule != null && !TextUtils.isEmpty(cloudSliceRule.getRuleId()) && !TextUtils.isEmpty(cloudSliceRule.getLargeFileRulesJson())) {
            lastRuleID = cloudSliceRule.getRuleId();
            CalraDexLogger.i(TAG, "getLastSliceRuleId lastRuleID:" + lastRuleID);
        } else {
            // 本地没有可用的切片规则，先刷新再重新查询
            HeaderCrypto.refresh(requestRuleId, cloudDataType);
            CloudSliceRule refreshRule = getCloudDataBase().getSliceRuleDao().queryLatest();
            if (refreshRule != null) {
                lastRuleID = refreshRule.getRuleId();
                CalraDexLogger.w(TAG, "getLastSliceRuleId refresh lastRuleID:" + lastRuleID);
            } else {
                CalraDexLogger.e(TAG, "");
            }
        }
        return lastRuleID != null ? lastRuleID : "";
    }

    public static int getSliceCount(long fileSize, long sliceSize) {
        // Ceiling division: 10 / 4 gives 2 with remainder 2, so 3 slices, while 8 / 4 gives
        // exactly 2. sliceSize must be non-zero, or the division throws ArithmeticException.
        return (int) (fileSize / sliceSize + (fileSize % sliceSize > 0 ? 1 : 0));
    }

    /**
     * Tiers are sorted by LargeFileRules' own ordering, and the first tier whose maxThreshold
     * exceeds fileSize supplies the slice size. If smaller thresholds sort first, tiers of under
     * 100 MB to 4 MB and under 1 GB to 8 MB give a 200 MB file 8 MB. A file at or above every
     * threshold, null parse output, or any exception gives 0.
     */
    public static long getSliceSize(String ruleSliceId, long fileSize) {
        CloudSliceRule querySliceRule = getCloudDataBase().getSliceRuleDao().queryById(ruleSliceId);
        try {
            CalraDexLogger.i(TAG, "getSliceSize querySliceRule:" + querySliceRule);
            List<LargeFileRules> largeFileRulesList = (List<LargeFileRules>) GsonJsonParser.fromJson(querySliceRule.getLargeFileRulesJson(), new TypeToken<List<LargeFileRules>>() {
            }.getType());
            if (largeFileRulesList == null) {
                CalraDexLogger.e(TAG, "getSliceSize parseJson largeFileRulesList is null, sliceRuleId:" + ruleSliceId);
                return 0;
            }
            Collections.sort(largeFileRulesList);
            for (LargeFileRules largeFileRules : largeFileRulesList) {
                if (fileSize < largeFileRules.getMaxThreshold()) {
                    return largeFileRules.getSliceSize();
                }
            }
        } catch (Exception e) {
            CalraDexLogger.e(TAG, "getSliceSize e:" + e.getMessage());
        }
        return 0;
    }

    /**
     * A stored threshold of 0 or less falls back to the 4 MiB default. The comparison is
     * inclusive, so a file exactly at the threshold counts as small.
     */
    public static boolean isSmallFile(String requestRuleId, long fileSize) {
        CloudSliceRule cloudSliceRule = getCloudDataBase().getSliceRuleDao().queryById(requestRuleId);
        CalraDexLogger.i(TAG, "isSmallFile fileSize:" + fileSize + ", smallFileThreshold:" + cloudSliceRule.getSmallFileThreshold() +
                ", DEFAULT_SMALLFILE_THRESHOLD:" + DEFAULT_SMALLFILE_THRESHOLD);
        if (cloudSliceRule.getSmallFileThreshold() <= 0) {
            return fileSize <= DEFAULT_SMALLFILE_THRESHOLD;
        } else {
            return fileSize <= cloudSliceRule.getSmallFileThreshold();
        }
    }

    /**
     * A rule is only logged, not stored, if it has no tiers, no id, or a non-positive small-file
     * threshold. Accepted rules are stamped with the current time, and their tiers are serialized
     * to the JSON that getLastSliceRuleId checks for and getSliceSize parses.
     */
    public static void saveSliceRule(CloudSliceRule cloudSliceRule) {
        if (cloudSliceRule.getLargeFileRules().isEmpty() || TextUtils.isEmpty(cloudSliceRule.getRuleId()) || cloudSliceRule.getSmallFileThreshold() <= 0) {
            CalraDexLogger.e(TAG, "saveSliceRule fail error cloudSliceRule:" + cloudSliceRule);
            return;
        }
        cloudSliceRule.setTime(System.currentTimeMillis());
        String largeFileRulesJson = GsonJsonParser.toJson(cloudSliceRule.getLargeFileRules());
        cloudSliceRule.setLargeFileRulesJson(largeFileRulesJson);
        CloudPublicBase sliceRuleDaoDb = getCloudDataBase();
        Long cloudSliceRuleId = sliceRuleDaoDb.getSliceRuleDao().save(cloudSliceRule);
        CalraDexLogger.i(TAG, "saveSliceRule result:" + cloudSliceRuleId + " " + cloudSliceRule);
    }

    /**
     * Works like the four-argument overload but derives the count from fileSize, so the count
     * cannot mismatch. fileSize 10 with sliceSize 4 gives a last slice of 2, and fileSize 8 gives
     * 4.
     */
    public static long getChunkSize(boolean isLastSlice, long sliceSize, long fileSize) {
        if (!isLastSlice) {
            return sliceSize;
        }
        int partsCount = getSliceCount(fileSize, sliceSize);
        return fileSize - (partsCount - 1) * sliceSize;
    }
}
