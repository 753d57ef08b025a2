/*
 * Builds analytics events about file transfer activity and passes each one to the
 * CloudTrackManager singleton. Each public method is a static, fire-and-forget call. It fills one
 * CloudTrackEvent with parameters taken from a CalraDexFile and the given codes, then tracks it at
 * once, and no state is kept between calls. Most methods use the "development" event type with a
 * fixed event name. The two service transfer methods share addReportCalraDex for the common file
 * fields. stopReport instead builds a LOG-type event with its own key set.
 */
package com.heytap.cloudkit.libsync.io.report;

import android.text.TextUtils;

import com.heytap.aldator.libcommon.bean.io.CalraDexType;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import app.cloudtrack.CloudTrackEvent;
import app.cloudtrack.CloudTrackEvent.TrackEventBuilder;
import app.cloudtrack.CloudTrackManager;
import app.cloudtrack.TrackType;

public class CalraDexTrack {

    /**
     * Event type passed as the first builder argument by every method except stopReport, which
     * sets TrackType.LOG instead.
     */
    private static final String EVENT_TYPE = "development";

    private static final String KEY_MODULE = "module";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA_TYPE = "data_type";
    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_CLOUD_ID = "cloud_id";
    private static final String KEY_SHARE_INFO = "is_share";
    private static final String KEY_SUB_ERROR_CODE = "sub_error_code";
    private static final String KEY_SERVER_ERROR_CODE = "server_error_code";
    private static final String KEY_ERROR_MSG = "error_msg";
    private static final String KEY_FILE_SIZE = "file_size";
    private static final String KEY_THUMB_INFO = "is_thumb";
    private static final String KEY_RECORD_ID = "record_id";

    
    /**
     * Used only by the three count-exceed events.
     */
    private static final String KEY_COUNT = "count";

    /**
     * The keys from here down are read only by stopReport's LOG event.
     */
    private static final String KEY_EVENT = "event";

    private static final String KEY_CONTAINER = "container";

    private static final String KEY_ZONE = "zone";

    private static final String KEY_OPCODE = "opCode";

    private static final String KEY_ERRTYPE = "errType";
    private static final String KEY_BIZERRTYPE = "bizErrType";


    /**
     * Status sent by cloudSpaceResult. The int field type, not the ordinal, goes into the "status"
     * parameter, so FAIL is sent as -1 and NO_SPACE as 0.
     */
    public enum CloudSpaceResultType {
        NO_SPACE(0),
        SUCCESS(1),
        NETWORK_ERROR(2),
        FAIL(-1);

        public final int type;

        CloudSpaceResultType(int value) {
            this.type = value;
        }
    }

    /**
     * Sends the file's module, the server code and the message as given, plus type.type as status.
     * For example, NETWORK_ERROR is sent as status 2. file must be non-null because getModule is
     * called without a check.
     */
    public static void cloudSpaceResult(CalraDexFile file, CloudSpaceResultType type, int serverErrorCode, String msg) {
        CloudTrackEvent event = new CloudTrackEvent.TrackEventBuilder(EVENT_TYPE, "cloud_space", true)
                .addParam(KEY_MODULE, file.getModule())
                .addParam(KEY_SERVER_ERROR_CODE, serverErrorCode)
                .addParam(KEY_ERROR_MSG, msg)
                .addParam("status", type.type)
                .build();
        CloudTrackManager.getInstance().track(event);
    }

    public static void fileTimeExpire(CalraDexFile file) {
        CloudTrackEvent event = new CloudTrackEvent.TrackEventBuilder(EVENT_TYPE, "file_time_expire", true)
                .addParam(KEY_MODULE, file.getModule())
                .addParam(KEY_TYPE, file.getType())
                .addParam(KEY_FILE_SIZE, file.getFileSize())
                .build();
        CloudTrackManager.getInstance().track(event);
    }

    /**
     * The three count-exceed events carry only the given count. No file fields are attached, so a
     * receiver cannot tell which file triggered them.
     */
    public static void fileDownloadFileCountExceed(int taskSize) {
        CloudTrackEvent event = new CloudTrackEvent.TrackEventBuilder(EVENT_TYPE, "file_download_count_exceed", true)
                .addParam(KEY_COUNT, taskSize)
                .build();
        CloudTrackManager.getInstance().track(event);
    }

    public static void fileTaskCountExceed(int taskSize) {
        CloudTrackEvent event = new CloudTrackEvent.TrackEventBuilder(EVENT_TYPE, "file_task_count_exceed", true)
                .addParam(KEY_COUNT, taskSize)
                .build();
        CloudTrackManager.getInstance().track(event);
    }

    public static void fileSliceRecordCountExceed(int taskSize) {
        CloudTrackEvent event = new CloudTrackEvent.TrackEventBuilder(EVENT_TYPE, "file_slice_record_count_exceed", true)
                .addParam(KEY_COUNT, taskSize)
                .build();
        CloudTrackManager.getInstance().track(event);
    }

    public static void fileExist(CalraDexFile file) {
        CloudTrackEvent event = new CloudTrackEvent.TrackEventBuilder(EVENT_TYPE, "file_exist", true)
                .addParam(KEY_MODULE, file.getModule())
                .addParam(KEY_FILE_SIZE, file.getFileSize())
                .build();
        CloudTrackManager.getInstance().track(event);
    }

    /**
     * The int type argument is sent as net_type, which is separate from the file's own type sent
     * under the type key. No speed is computed here: the raw cost and transfer_size go out
     * unchanged.
     */
    public static void fileTransferSpeed(CalraDexFile file, CloudDataType dataType, int type, long timeCost, long fileSize) {
        CloudTrackEvent event = new CloudTrackEvent.TrackEventBuilder(EVENT_TYPE, "file_transfer_speed", true)
                .addParam(KEY_MODULE, file.getModule())
                .addParam(KEY_TYPE, file.getType())
                .addParam(KEY_DATA_TYPE, dataType.getType())
                .addParam("net_type", type)
                .addParam("cost", timeCost)
                .addParam("transfer_size", fileSize)
                .build();
        CloudTrackManager.getInstance().track(event);
    }

    public static void serviceStartTransferFile(CalraDexFile file, CloudDataType dataType) {
        //service 上报
        TrackEventBuilder trackEventBuilder = new TrackEventBuilder(
                EVENT_TYPE, "service_start_transferfile", true);
        // The shared file fields are added first, so the start and finish events carry the same
        // base parameters for the same file.
        addReportCalraDex(trackEventBuilder, file, dataType);

        CloudTrackManager.getInstance().track(trackEventBuilder.build());

    }

    /**
     * error must be non-null, because its three codes are read without a check. The error message,
     * however, is taken from the file rather than from error.
     */
    public static void serviceFinishTransferFile(CalraDexFile file, CloudDataType dataType, AldaTorError error) {
        //service 上报
        TrackEventBuilder trackEventBuilder = new TrackEventBuilder(
                EVENT_TYPE, "service_finish_transferfile", true);
        addReportCalraDex(trackEventBuilder, file, dataType);

        //track ErrorCode
        trackEventBuilder.addParam(KEY_ERROR_CODE, error.getInnerErrorCode());
        //subErrorCode
        trackEventBuilder.addParam(KEY_SUB_ERROR_CODE, error.getBizSubErrorCode());
        //server ErrorCode
        trackEventBuilder.addParam(KEY_SERVER_ERROR_CODE, error.getSubServerErrorCode());
        //msg Detail
        trackEventBuilder.addParam(KEY_ERROR_MSG, file.getErrorMsg());

        CloudTrackManager.getInstance().track(trackEventBuilder.build());
    }


    /**
     * Adds the fields shared by both service events. record_id, md5 and cloud_id are added only
     * when non-empty. data_type, type and module are always added. is_share and is_thumb are
     * always added as 0 or 1 flags. file_size is added only when positive. For example, a file
     * with a cloud id, no thumb info and size 0 yields is_share=1, is_thumb=0 and no file_size
     * key.
     */
    private static void addReportCalraDex(TrackEventBuilder trackEventBuilder, CalraDexFile file, CloudDataType dataType) {
        //add base info
        if(!TextUtils.isEmpty(file.getRecordId())) {
            trackEventBuilder.addParam(KEY_RECORD_ID, file.getRecordId());
        }
        trackEventBuilder.addParam(KEY_DATA_TYPE, dataType.getType());
        trackEventBuilder.addParam(KEY_TYPE, file.getType());
        trackEventBuilder.addParam(KEY_MODULE, file.getModule());
        if(!TextUtils.isEmpty(file.getMd5())) {
            trackEventBuilder.addParam(KEY_MD5, file.getMd5());
        }
        if(!TextUtils.isEmpty(file.getCloudId())) {
            trackEventBuilder.addParam(KEY_CLOUD_ID, file.getCloudId());
        }
        // is_share is derived from the cloud id, so any file with a non-empty cloud id reports 1
        // and any other file reports 0.
        if(!TextUtils.isEmpty(file.getCloudId())) {
            trackEventBuilder.addParam(KEY_SHARE_INFO, 1);
        } else {
            trackEventBuilder.addParam(KEY_SHARE_INFO, 0);
        }
        if(!TextUtils.isEmpty(file.getCloudThumbInfo())) {
            trackEventBuilder.addParam(KEY_THUMB_INFO, 1);
        } else {
            trackEventBuilder.addParam(KEY_THUMB_INFO, 0);
        }
        // A size of zero or below is left out rather than sent as 0.
        if(file.getFileSize() > 0) {
            trackEventBuilder.addParam(KEY_FILE_SIZE, file.getFileSize());
        }
    }


    /**
     * Sends an ioStop log event keyed by container (the file's module) and zone. opCode is 5010
     * when the file's type equals CalraDexType.UPLOAD's type and 5020 for any other type. innerErr
     * and bizErr are sent as given.
     */
    public static void stopReport(CalraDexFile file,int innerErr,int bizErr){
        int type = file.getType();
        CloudTrackEvent trackEvent = new TrackEventBuilder()
                .setType(TrackType.LOG)
                .addParam(KEY_EVENT, "ioStop")
                .addParam(KEY_CONTAINER, file.getModule())
                .addParam(KEY_ZONE, file.getZone())
                .addParam(KEY_OPCODE, type == CalraDexType.UPLOAD.getType() ? 5010 : 5020)
                .addParam(KEY_ERRTYPE, innerErr)
                .addParam(KEY_BIZERRTYPE, bizErr)
                .build();
        CloudTrackManager.getInstance().track(trackEvent);
    }
}
