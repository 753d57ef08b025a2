/*
 * Static helpers that keep sync metadata in files under the app's private files directory and turn
 * server backup error records into business errors. saveBackupRequest2File writes a batch of
 * records as one JSON array. The two load methods read backup and recovery responses back with
 * Gson streaming and append them to lists the caller supplies. writeMetaDataBatchList builds a
 * JSON array over several calls by adding the bracket and comma text around each object. Read
 * paths and saveBackupRequest2File log IOExceptions and swallow them, while the write helpers
 * throw them to the caller.
 */
package com.heytap.cloudkit.libsync.metadata.helper;

import aldator.log.AldaTorLog;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseData;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseErrorRecord;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import appcontext.ContextProvider;

public class MetaDataFileHelper {

    /**
     * Written as raw text around Gson-serialized objects by writeMetaDataBatchList, so that a
     * series of calls yields one JSON array in the file.
     */
    private static final String LEFT_BRACKET = "[";
    private static final String RIGHT_BRACKET = "]";
    private static final String COMMA = ",";

    /**
     * Only static members are used, so instances are never created.
     */
    private MetaDataFileHelper() {
    }

    private static final String TAG = "MetaDataFileHelper";

    private static final String LOG_TAG_BACKUP_FILE_EXCEPTION = "loadBackupResponseFromFile exception = ";


    /**
     * Maps each server error record, in order, to a CloudBackupResponseError; a null list gives an
     * empty result. The code and message go into an AldaTorError formatted from
     * ERROR_SINGLE_BACKUP_RECORD. For example, a record with code 5 and message "m" gives an error
     * formatted with "5" and "m" and a sub-server code of 5.
     */
    public static List<CloudBackupResponseError> convertToBizBackupResponseError(
        List<CloudBackupResponseErrorRecord> responseRecords) {
        final List<CloudBackupResponseError> errors = new ArrayList<>();

        if (null == responseRecords) {
            return errors;
        }

        for (final CloudBackupResponseErrorRecord responseRecord : responseRecords) {
            final CloudBackupResponseError cloudBackupRequestRecord = new CloudBackupResponseError();

            final AldaTorError aldaTorError = AldaTorError.createByFormat(
                AldaTorError.ERROR_SINGLE_BACKUP_RECORD,
                String.valueOf(responseRecord.getErrorCode()),
                responseRecord.getErrorMsg()
            );
            // The numeric code is also kept apart from the formatted text, so callers can compare
            // it without parsing the message.
            aldaTorError.setSubServerErrorCode(responseRecord.getErrorCode());
            cloudBackupRequestRecord.setAldaTorError(aldaTorError);

            cloudBackupRequestRecord.setSysRecordId(responseRecord.getSysRecordId());
            cloudBackupRequestRecord.setErrorOcloudIds(responseRecord.getErrorOcloudIds());
            cloudBackupRequestRecord.setSysRecordInfo(responseRecord.getSysRecordInfo());
            cloudBackupRequestRecord.setCustomRecordInfo(responseRecord.getCustomRecordInfo());
            errors.add(cloudBackupRequestRecord);
        }

        return errors;
    }

    /**
     * An empty path does nothing, and an existing file is left as it is, not truncated. Missing
     * parent directories are created first. Because the mkdirs result is not checked, a failure
     * there shows up as the createNewFile IOException, which is only logged. A caller that then
     * opens a writer can still get its own exception.
     */
    public static void createFileIfNotExist(String pathOrFileName) {
        if (TextUtils.isEmpty(pathOrFileName)) {
            return;
        }
        File file = new File(pathOrFileName);
        if (file.exists()) {
            return;
        }
        File parentFile = file.getParentFile();
        if (null != parentFile && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            AldaTorLog.error(TAG, "createFileIfNotExist e:" + e.getMessage());
        }
    }

    /**
     * A null context or an empty name does nothing. The delete result is ignored, so a file that
     * is not there is not treated as an error.
     */
    public static void deleteFile(Context context, String fullFileName) {
        if (null == context) {
            return;
        }
        if (TextUtils.isEmpty(fullFileName)) {
            return;
        }
        File file = new File(fullFileName);
        file.delete();
    }

    /**
     * Returns an absolute path in the private files directory, or "" when the context is null or
     * the key is empty. For example, key "k" gives <filesDir>/metadata_backup_request_k.
     */
    public static String getBackupRequestFileName(Context context, String key) {
        if (null == context || TextUtils.isEmpty(key)) {
            return "";
        }
        // 拼接生成备份文件名称
        final String fileName = "metadata_backup_request_" + key;
        File file = new File(context.getFilesDir(), fileName);
        return file.getAbsolutePath();
    }

    /**
     * Takes its directory from the global ContextProvider context and does not check the key. A
     * null key ends the name in "null" through string concatenation.
     */
    public static String getBackupResponseFilePath(String key) {
        // 拼接生成备份结果文件名称
        final String fileName = "metadata_backup_response_" + key;
        File file = new File(ContextProvider.getContext().getFilesDir(), fileName);
        return file.getAbsolutePath();
    }

    public static String getRecoveryResponseFilePath(String key) {
        // 拼接生成恢复文件名称
        final String fileName = "metadata_recovery_response_" + key;
        File file = new File(ContextProvider.getContext().getFilesDir(), fileName);
        return file.getAbsolutePath();
    }

    /**
     * Expects the file to hold a JSON array of CloudBackupResponseData. Its success and error
     * records are appended to the given lists, which are not cleared first. A null argument or a
     * missing file leaves both lists unchanged.
     */
    public static void loadBackupResponseFromFile(List<CloudBackupResponseRecord> successRecords,
                                                  List<CloudBackupResponseError> errorRecords,
                                                  String filePath) {
        if (null == successRecords || null == errorRecords || null == filePath) {
            AldaTorLog.info(TAG, "loadBackupResponseFromFile input param is null");
            return;
        }

        JsonReader jsonReader;
        try {
            jsonReader = new JsonReader(new FileReader(filePath));
        } catch (FileNotFoundException e) {
            AldaTorLog.info(TAG, LOG_TAG_BACKUP_FILE_EXCEPTION + e.toString());
            return;
        }

        final Gson gson = new GsonBuilder().create();
        final List<CloudBackupResponseData> cloudBackupResponseDataList = new ArrayList<>();
        try {
            // Parsing is done one element at a time. If a syntax error occurs partway through the
            // array, the elements already parsed stay in the list and are still merged below.
            jsonReader.beginArray();
            Type type = new TypeToken<CloudBackupResponseData>() {
            }.getType();
            while (jsonReader.hasNext()) {
                final CloudBackupResponseData responseData = gson.fromJson(jsonReader, type);
                cloudBackupResponseDataList.add(responseData);
            }
            jsonReader.endArray();
        } catch (JsonSyntaxException e) {
            AldaTorLog.info(TAG, LOG_TAG_BACKUP_FILE_EXCEPTION + e.toString());
        } catch (IOException e) {
            AldaTorLog.info(TAG, LOG_TAG_BACKUP_FILE_EXCEPTION + e.toString());
        } finally {
            try {
                // Closing in finally releases the underlying FileReader even when parsing fails.
                jsonReader.close();
            } catch (IOException e) {
                AldaTorLog.info(TAG, LOG_TAG_BACKUP_FILE_EXCEPTION + e.toString());
            }
        }

        // Nothing is appended when the file held an empty array or the first element failed to
        // parse.
        if (cloudBackupResponseDataList.isEmpty()) {
            AldaTorLog.info(TAG, "backup result data is empty");
            return;
        }

        AldaTorLog.info(TAG, "backup result data size = " + cloudBackupResponseDataList.size());

        setBackupResponseList(cloudBackupResponseDataList, successRecords, errorRecords);
    }

    /**
     * Parses the whole file as a single List of CloudMetaDataRecord in one Gson call and appends
     * it to the caller's list. A null parse result adds nothing, and a missing file only logs.
     */
    public static void loadRecoveryResponseFromFile(List<CloudMetaDataRecord> cloudMetaDataRecords,
                                                    String filePath) {
        if (null == cloudMetaDataRecords || null == filePath) {
            AldaTorLog.info(TAG, "loadRecoveryResponseFromFile input param is null");
            return;
        }

        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new FileReader(filePath));
            final Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<List<CloudMetaDataRecord>>() {
            }.getType();
            final List<CloudMetaDataRecord> recoveryResult = gson.fromJson(jsonReader, type);
            if (null != recoveryResult) {
                cloudMetaDataRecords.addAll(recoveryResult);
            }
        } catch (FileNotFoundException e) {
            AldaTorLog.error(TAG, "loadRecoveryResponseFromFile e:" + e.getMessage());
        } catch (IOException e) {
            AldaTorLog.error(TAG, "JsonReader close:" + e.getMessage());
        } finally {
            if (null != jsonReader) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    AldaTorLog.error(TAG, "JsonReader close:" + e.getMessage());
                }
            }
        }

    }

    /**
     * 把备份的数据写入本地json文件
     *
     * @param context                业务上下文
     * @param containerId            目标空间Id
     * @param zone                   目标空间名称
     * @param requestDataList        写入数据
     * @param cloudDataTypeAnnotation 用于拼接生成文件名称的扩展
     * @return 生成的本地文件路径以及名称，失败时为空字符串
     */
    public static String saveBackupRequest2File(Context context,
                                                String containerId,
                                                String zone,
                                                List<CloudMetaDataRecord> requestDataList,
                                                CloudDataType cloudDataTypeAnnotation) {
        // "" stands for failure: it stays the result when any precondition fails or the write
        // throws.
        String result = "";
        // Every argument must be present and the record list non-empty; otherwise no file is
        // touched.
        if (null != context
            && !(TextUtils.isEmpty(containerId))
            && !(TextUtils.isEmpty(zone))
            && null != requestDataList
            && requestDataList.isEmpty() == false
            && null != cloudDataTypeAnnotation) {
            // 生成本次请求文件路径以及名称
            final String key = Utils.getKey(cloudDataTypeAnnotation, containerId, zone);
            // The path comes from the same key that CloudMetaDataRepository uses for its call
            // maps, under the metadata_backup_request_ prefix.
            final String fileName = getBackupRequestFileName(context, key);
            // 删除上次生成的请求文件
            deleteFile(context, fileName);
            // 创建本次空的请求文件
            createFileIfNotExist(fileName);
            final Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<CloudMetaDataRecord>() {
            }.getType();
            try {
                // JsonWriter adds the commas between array elements, so two records come out as
                // [{...},{...}]. Each record is serialized with the CloudMetaDataRecord type.
                try (JsonWriter writer = new JsonWriter(new FileWriter(fileName))) {
                    writer.beginArray();
                    for (final CloudMetaDataRecord uiBackupRequestRecord : requestDataList) {
                        gson.toJson(uiBackupRequestRecord, type, writer);
                    }
                    writer.endArray();
                    writer.flush();
                }
                // Reached only after try-with-resources has closed the writer without an
                // exception, so the returned path points to a complete array.
                result = fileName;
            } catch (IOException e) {
                AldaTorLog.error(TAG, "saveBackupRequest2File e:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Null entries are skipped. Success records are copied straight across. Error records from all
     * entries are gathered first and then converted in one call, so their order follows the file.
     */
    private static void setBackupResponseList(List<CloudBackupResponseData> cloudBackupResponseDataList,
                                              List<CloudBackupResponseRecord> successRecords,
                                              List<CloudBackupResponseError> errorRecords) {
        List<CloudBackupResponseErrorRecord> sdkBackupResponseErrorDataList = new ArrayList<>();
        for (final CloudBackupResponseData responseData : cloudBackupResponseDataList) {
            if (null == responseData) {
                continue;
            }

            if (null != responseData.getSuccessRecords() && !responseData.getSuccessRecords().isEmpty()) {
                successRecords.addAll(responseData.getSuccessRecords());
            }

            if (null != responseData.getErrorRecords() && !responseData.getErrorRecords().isEmpty()) {
                sdkBackupResponseErrorDataList.addAll(responseData.getErrorRecords());
            }
        }

        errorRecords.addAll(convertToBizBackupResponseError(sdkBackupResponseErrorDataList));
    }

    /**
     * Writes a single JSON value. A null object or type writes nothing and does not create the
     * file. With append false the file is overwritten; with true the value is added after any
     * existing content.
     */
    public static void writeMetaData(String fileName, Object ob, Type typeOfObj, boolean append)
        throws IOException {
        if (null == ob || null == typeOfObj) {
            return;
        }
        createFileIfNotExist(fileName);
        writeObject(fileName, ob, typeOfObj, append);
    }

    /**
     * Callers need append true for the pieces to build up, because with false each bracket, comma
     * and object write replaces the file. For example, calls with (isFirst, isEnd) = (true,false),
     * (false,false), (false,true) for objects a, b, c give [a,b,c]. A single call with both flags
     * true gives [a].
     */
    public static void writeMetaDataBatchList(String fileName, Object ob, Type typeOfObj,
                                              boolean isFirst, boolean isEnd, boolean append)
        throws IOException {
        if (null == ob || null == typeOfObj) {
            return;
        }
        createFileIfNotExist(fileName);
        if (isFirst) {
            writeString(fileName, LEFT_BRACKET, append);
        } else {
            writeString(fileName, COMMA, append);
        }
        writeObject(fileName, ob, typeOfObj, append);
        if (isEnd) {
            writeString(fileName, RIGHT_BRACKET, append);
        }
    }

    /**
     * A new Gson is built on each call. try-with-resources closes the FileWriter after every
     * object, so each piece is on disk before the next write opens the file again.
     */
    private static void writeObject(String fileName, Object obj, Type type, boolean append)
        throws IOException {
        if (null == obj || null == type) {
            return;
        }
        createFileIfNotExist(fileName);
        final Gson gson = new GsonBuilder().create();
        try (JsonWriter writer = new JsonWriter(new FileWriter(fileName, append))) {
            gson.toJson(obj, type, writer);
            writer.flush();
        }
    }

    /**
     * The content is written as plain text, with no JSON escaping, so only the structural bracket
     * and comma strings are passed here.
     */
    private static void writeString(String fileName, String content, boolean append)
        throws IOException {
        createFileIfNotExist(fileName);
        try (Writer writer = new FileWriter(fileName, append)) {
            writer.write(content);
            writer.flush();
        }
    }
}
