/*
 * Throttles repeated cloud transfers of the same file by keeping a per-key record, in the data
 * type's database, of today's success and failure counts. After each transfer,
 * recordTransferResult inserts or bumps that record, restarting the counts when its stored
 * timestamp falls on an earlier local day. Before a transfer, intercept reads the record and
 * reports true once either count reaches its configured cap. removeExpiredRecord and removeRecords
 * prune the table. All methods are static and hold no in-memory state, so the database record is
 * the only state they share.
 */
package com.heytap.aldator.libsync.io.scheduler;

import com.heytap.aldator.libcommon.bean.io.CalraDexType;
import com.heytap.aldator.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.netrequest.error.CloudBizError;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import appcontext.ContextProvider;

import app.calradex.dao.CloudTransferRecordEntity;

public class CloudRepeatTransferInterceptor {
    private static final String TAG = "CloudTransferInterceptor";

    private CloudRepeatTransferInterceptor() {

    }

    /**
     * Caps are read from the app config on every call, so a changed config takes effect on the
     * next check.
     */
    private static int getMaxFailCount() {
        return ContextProvider.getConfig().getCloudRepeatFileConfig().getMaxFailCount();
    }

    private static int getMaxSuccessCount() {
        return ContextProvider.getConfig().getCloudRepeatFileConfig().getMaxSuccessCount();
    }

    /**
     * Midnight of the current day in the system time zone, used as the pruning cut-off.
     */
    private static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(ZoneId.systemDefault()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * First record for a key: exactly one of successCount and failCount is 1, depending on the
     * outcome, and the timestamp is now.
     */
    private static void insert(CloudDataType cloudDataType, CalraDexFile calraDexFile, AldaTorError errors) {
        long time = System.currentTimeMillis();
        boolean isSuccess = errors.isSuccess();
        int successCount = isSuccess ? 1 : 0;
        int failCount = !isSuccess ? 1 : 0;
        CloudTransferRecordEntity record = new CloudTransferRecordEntity(calraDexFile.getKey(cloudDataType), calraDexFile.getType(), calraDexFile.getFileSize(), time, successCount, failCount);
        CalraDexLogger.d(TAG, "insert " + record);
        CloudDataBase.getInstanceForType(cloudDataType).getTransferRecordDao().insert(record);
    }

    /**
     * Returns true when the file should not be transferred again today. With no record, the
     * transfer is never blocked. A record from an earlier local day is zeroed in place (time 0,
     * counts 0) and the transfer is allowed, so the next recordTransferResult sees a non-same-day
     * record and restarts counting at 1.
     */
    public static boolean intercept(CloudDataType cloudDataType, CalraDexFile calraDexFile) {
        long currentData = System.currentTimeMillis();
        List<CloudTransferRecordEntity> recordEntities = query(cloudDataType, calraDexFile);
        if (recordEntities.isEmpty()) {
            return false;
        }
        // Only the first row returned for the key is consulted.
        CloudTransferRecordEntity record = recordEntities.get(0);
        boolean isSameDay = isSameDay(currentData, record.data);
        if (!isSameDay) {
            CalraDexLogger.e(TAG, "not intercept currentData:" + currentData + ", dbRecord" + record);
            CloudDataBase.getInstanceForType(cloudDataType).getTransferRecordDao().updateRecord(0L, 0, 0, record.key);
            return false;
        }
        boolean exceedMaxCount = isExceedMaxCount(record);
        if (exceedMaxCount) {
            CalraDexLogger.e(TAG, "intercept true " + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
        }
        return exceedMaxCount;
    }

    /**
     * The success cap is checked first. With maxSuccessCount 3 and maxFailCount 5, a record of 3
     * successes and 0 failures blocks, as does 0 and 5, while 2 and 4 does not. A cap of 0 or less
     * blocks every file that has a same-day record.
     */
    private static boolean isExceedMaxCount(CloudTransferRecordEntity dbRecord) {
        int maxSuccessCount = getMaxSuccessCount();
        int maxFailCount = getMaxFailCount();
        CalraDexLogger.d(TAG, "isExceedMaxCount " + dbRecord + ", maxSuccessCount:" + maxSuccessCount + ", maxFailCount:" + maxFailCount);
        if (dbRecord.successCount >= maxSuccessCount) {
            CalraDexLogger.e(TAG, "isExceedMaxCount true successCount:" + dbRecord.successCount + ">=" + maxSuccessCount);
            return true;
        }
        boolean exceedFailCount = dbRecord.failCount >= maxFailCount;
        if (exceedFailCount) {
            CalraDexLogger.e(TAG, "isExceedMaxCount true failCount:" + dbRecord.failCount + ">=" + maxFailCount);
        }
        return exceedFailCount;
    }

    /**
     * Compares only the calendar date in the system time zone: 23:59 and 00:01 the next morning
     * differ, while 00:01 and 23:59 on the same date match.
     */
    private static boolean isSameDay(long beforeDate, long afterDate) {
        ZoneId zoneId = ZoneId.systemDefault();
        LocalDateTime beforeTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(beforeDate), zoneId);
        LocalDateTime afterTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(afterDate), zoneId);
        return beforeTime.getYear() == afterTime.getYear()
                && beforeTime.getMonthValue() == afterTime.getMonthValue()
                && beforeTime.getDayOfMonth() == afterTime.getDayOfMonth();
    }

    /**
     * Uses the same getKey as insert, so all lookups and writes for a file and data type meet on
     * one key.
     */
    private static List<CloudTransferRecordEntity> query(CloudDataType cloudDataType, CalraDexFile calraDexFile) {
        String key = calraDexFile.getKey(cloudDataType);
        return CloudDataBase.getInstanceForType(cloudDataType).getTransferRecordDao().getByKey(key);
    }

    /**
     * Limit and manual stops are ignored, so halting a transfer never counts against the caps.
     * Failed uploads are skipped too, so for uploads only successes are counted, while any other
     * type counts both outcomes.
     */
    public static void recordTransferResult(CloudDataType cloudDataType, CalraDexFile calraDexFile, AldaTorError error) {
        if (error.getBizErrorCode() == CloudBizError.LIMIT_STOP.getCode() || error.getBizErrorCode() == CloudBizError.MANUAL_STOP.getCode()) {
            return;
        }
        if (calraDexFile.getType() == CalraDexType.UPLOAD.getType() && !error.isSuccess()) {
            return;
        }
        List<CloudTransferRecordEntity> list = query(cloudDataType, calraDexFile);
        if (list.isEmpty()) {
            insert(cloudDataType, calraDexFile, error);
        } else {
            updateRecord(list.get(0), cloudDataType, error);
        }

    }

    /**
     * The cut-off is today's local midnight, matching the same-day rule that intercept and
     * updateRecord apply.
     */
    public static void removeExpiredRecord(CloudDataType cloudDataType) {
        long todayStartTime = getTodayStartTime();
        int count = CloudDataBase.getInstanceForType(cloudDataType).getTransferRecordDao().deleteOlderThan(todayStartTime);
        CalraDexLogger.i(TAG, "removeExpiredRecord todayStartTime:" + todayStartTime + ", count:" + count);
    }

    /**
     * Clears every transfer record for this data type, which lifts all caps at once.
     */
    public static void removeRecords(CloudDataType cloudDataType) {
        int count = CloudDataBase.getInstanceForType(cloudDataType).getTransferRecordDao().deleteAll();
        CalraDexLogger.i(TAG, "removeRecords count:" + count);
    }

    /**
     * On the same day, the matching counter grows by one, so two successes and a failure today
     * give 2 and 1. On a different day, the counts restart at 1/0 or 0/1. In both cases the
     * timestamp moves to now, and the write is keyed by dbRecord.key.
     */
    private static void updateRecord(CloudTransferRecordEntity dbRecord, CloudDataType cloudDataType, AldaTorError error) {
        long currentTime = System.currentTimeMillis();
        boolean isSameDay = isSameDay(currentTime, dbRecord.data);
        if (isSameDay) {
            if (error.isSuccess()) {
                dbRecord.successCount += 1;
            } else {
                dbRecord.failCount += 1;
            }
            dbRecord.data = currentTime;
            CalraDexLogger.d(TAG, "updateRecord same day " + dbRecord);
        } else {
            dbRecord.successCount = error.isSuccess() ? 1 : 0;
            dbRecord.failCount = !error.isSuccess() ? 1 : 0;
            dbRecord.data = currentTime;
            CalraDexLogger.d(TAG, "updateRecord not same day dbRecord" + dbRecord);
        }
        // The DAO's result is logged but not checked.
        int result = CloudDataBase.getInstanceForType(cloudDataType).getTransferRecordDao().updateRecord(dbRecord.data, dbRecord.successCount, dbRecord.failCount, dbRecord.key);
        CalraDexLogger.d(TAG, "result:" + result + ", update:" + dbRecord);
    }
}
