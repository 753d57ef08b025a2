/*
 * Defines the error value that the cloud backup, recovery, file transfer and switch code pass
 * around, and that can cross process boundaries as a Parcelable. Each value pairs a broad category
 * code from CloudBizError with a negative inner code and a message. It also carries a sub
 * category, the server's own response code and a retry delay. The static constants are message
 * templates: callers fill their %s placeholders through createByFormat, which returns a new
 * instance, and attach server details with setServerRspInfo. writeToParcel and the Parcel
 * constructor must handle the six fields in the same order for a value to survive transfer.
 */
package com.heytap.aldator.libcommon.netrequest.error;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode.BizFocusServerCode;
import com.heytap.cloudkit.libcommon.netrequest.error.CloudBizError;

import androidx.annotation.Keep;

@Keep
public class AldaTorError implements Parcelable {
    /**
     * Every constant below uses the (inner code, message, CloudBizError) constructor, so its
     * bizSubErrorCode and subServerErrorCode start at 0. These are shared static instances, so
     * calling setSubServerErrorCode or setDelayRetryTime on one changes it for every later user;
     * create and createByFormat return separate instances.
     */
    public static final AldaTorError NO_ERROR = new AldaTorError(0, "success", CloudBizError.SUCCESS);

    /**
     * Codes -1 to -3 cover call setup: bad parameters, a failed service bind and a server
     * shutdown. Each has its own category, so callers can branch on getBizErrorCode without
     * knowing the inner codes.
     */
    public static final AldaTorError ERROR_INPUT_PARAM = new AldaTorError(
            -1, "invalid input param error", CloudBizError.INVALID_PARAM);
    public static final AldaTorError ERROR_BIND_SERVICE = new AldaTorError(
            -2, "bind service error", CloudBizError.BIND_SERVICE);
    public static final AldaTorError ERROR_SERVER_SHUTDOWN = new AldaTorError(
            -3, "server shutdown error", CloudBizError.SERVER_SHUTDOWN);

    /**
     * Codes -100 to -131 cover whole backup and recovery runs. The backup and recovery variants of
     * one failure share a category and differ only in inner code; for example -100 and -101 both
     * map to MANUAL_STOP. Templates ending in "reason: %s" take one argument and those with "error
     * code: %s, error msg: %s" take two, matching the two createByFormat overloads.
     */
    public static final AldaTorError ERROR_BACKUP_STOPPED_MANUAL = new AldaTorError(
            -100, "backup manual stopped error", CloudBizError.MANUAL_STOP);
    public static final AldaTorError ERROR_RECOVERY_STOPPED_MANUAL = new AldaTorError(
            -101, "recovery manual stopped error", CloudBizError.MANUAL_STOP);
    public static final AldaTorError ERROR_BACKUP_IMPL_ALREADY_RUNNING = new AldaTorError(
            -102, "backup impl already running error", CloudBizError.ALREADY_RUNNING);
    public static final AldaTorError ERROR_RECOVERY_IMPL_ALREADY_RUNNING = new AldaTorError(
            -103, "recovery impl already running error", CloudBizError.ALREADY_RUNNING);
    public static final AldaTorError ERROR_BACKUP_FILE_URI_EMPTY = new AldaTorError(
            -104, "backup file uri is empty error", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_FILE_NOT_EXIST = new AldaTorError(
            -105, "backup file not exist error", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_FILE_IS_DIRECTORY = new AldaTorError(
            -106, "backup file is directory error", CloudBizError.FAIL);
    /**
     * Filled through the one-argument createByFormat; a reason of "permission denied" yields
     * "backup file not found or inaccessible error, reason: permission denied" with inner code
     * -107.
     */
    public static final AldaTorError ERROR_BACKUP_FILE_NOT_FOUND_OR_INACCESSIBLE = new AldaTorError(
            -107, "backup file not found or inaccessible error, reason: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_FILE_CONTENT_EMPTY = new AldaTorError(
            -108, "backup file content is empty error", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_FILE_CONTENT_PARSE = new AldaTorError(
            -109, "backup file content parse error, reason: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_FILE_IO_EXCEPTION = new AldaTorError(
            -110, "backup file io exception error, reason: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_RESPONSE_NULL = new AldaTorError(
            -111, "backup response is null error", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_RESPONSE_DATA_NULL = new AldaTorError(
            -112, "backup response data is null error", CloudBizError.FAIL);
    public static final AldaTorError ERROR_RECOVERY_RESPONSE_NULL = new AldaTorError(
            -113, "recovery response is null error", CloudBizError.FAIL);
    public static final AldaTorError ERROR_RECOVERY_RESPONSE_DATA_NULL = new AldaTorError(
            -114, "recovery response data is null error", CloudBizError.FAIL);
    public static final AldaTorError ERROR_RECOVERY_RESPONSE_FILE_IO_EXCEPTION = new AldaTorError(
            -115, "recovery response file io exception error, reason: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_RESPONSE_FILE_IO_EXCEPTION = new AldaTorError(
            -116, "backup response file io exception error, reason: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_MANAGER_ALREADY_RUNNING = new AldaTorError(
            -117, "backup manager already running error", CloudBizError.ALREADY_RUNNING);
    public static final AldaTorError ERROR_RECOVERY_MANAGER_ALREADY_RUNNING = new AldaTorError(
            -118, "recovery manager already running error", CloudBizError.ALREADY_RUNNING);
    /**
     * Status code and server code templates take two arguments. Passing one to the one-argument
     * createByFormat makes String.format throw MissingFormatArgumentException, because the second
     * %s has no value.
     */
    public static final AldaTorError ERROR_BACKUP_RESPONSE_STATUS_CODE = new AldaTorError(
            -119, "backup response status code error, status code: %s, error msg: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_RESPONSE_SERVER_CODE = new AldaTorError(
            -120, "backup response server code error, error code: %s, error msg: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_RECOVERY_RESPONSE_STATUS_CODE = new AldaTorError(
            -121, "recovery response status code error, status code: %s, error msg: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_RECOVERY_RESPONSE_SERVER_CODE = new AldaTorError(
            -122, "recovery response server code error, error code: %s, error msg: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_RESPONSE = new AldaTorError(
            -123, "backup response error, error code: %s, error msg: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_RECOVERY_RESPONSE = new AldaTorError(
            -124, "recovery response error, error code: %s, error msg: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_CONTEXT_NULL = new AldaTorError(
            -125, "context is null error", CloudBizError.FAIL);
    public static final AldaTorError ERROR_SINGLE_BACKUP_RECORD = new AldaTorError(
            -126, "single backup record error, error code: %s, error msg: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_REQUEST_FILE_URI_EMPTY = new AldaTorError(
            -127, "backup request file uri empty error", CloudBizError.FAIL);
    public static final AldaTorError ERROR_CALL_SERVICE = new AldaTorError(
            -128, "call service error", CloudBizError.CALL_SERVICE);
    public static final AldaTorError ERROR_GET_SERVER_COUNT = new AldaTorError(
            -129, "get server count error, error code: %s, error msg: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_STOPPED_LIMIT = new AldaTorError(
            -130, "backup limit stopped error", CloudBizError.LIMIT_STOP);
    public static final AldaTorError ERROR_RECOVERY_STOPPED_LIMIT = new AldaTorError(
            -131, "recovery limit stopped error", CloudBizError.LIMIT_STOP);

    /**
     * -132 is grouped under the SERVER_SHUTDOWN category, so a caller that branches only on the
     * category treats it like -3. SWITCH_REGION_NOT_SUPPORT_FAIL (-2013) uses REGION_NOT_SUPPORTED
     * instead.
     */
    public static final AldaTorError ERROR_REGION_NOT_SUPPORTED = new AldaTorError(
            -132, "region not supported error", CloudBizError.SERVER_SHUTDOWN);

    /**
     * -133 to -135 use the NETWORK category while their counterparts elsewhere in this block use
     * FAIL. This lets a caller tell connectivity failures from server rejections by category
     * alone.
     */
    public static final AldaTorError ERROR_BACKUP_NETWORK_EXCEPTION = new AldaTorError(
            -133, "backup network exception error, error code: %s, error msg: %s", CloudBizError.NETWORK);
    public static final AldaTorError ERROR_RECOVERY_NETWORK_EXCEPTION = new AldaTorError(
            -134, "recovery network exception error, error code: %s, error msg: %s", CloudBizError.NETWORK);
    public static final AldaTorError ERROR_GET_SERVER_COUNT_NETWORK_EXCEPTION = new AldaTorError(
            -135, "get server count network exception error, error code: %s, error msg: %s", CloudBizError.NETWORK);

    /**
     * Catch-all codes for the run-level block. -997 takes a code and a message, while the backup
     * and recovery variants take a single reason.
     */
    public static final AldaTorError ERROR_OTHER = new AldaTorError(-997, "other error, error code: %s, error msg: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_BACKUP_OTHER = new AldaTorError(-998, "backup other error, reason: %s", CloudBizError.FAIL);
    public static final AldaTorError ERROR_RECOVERY_OTHER = new AldaTorError(-999, "recovery other error, reason: %s", CloudBizError.FAIL);

    /**
     * Codes -1000 to -1062 describe file transfer steps: preparing an upload, small files sent in
     * one request, big files moved in slices, MD5 checks, and local space, cloud space and queue
     * limits. Most map to FAIL. The network variants map to NETWORK, and the space and queue-count
     * failures have their own categories.
     */
    public static final AldaTorError READ_FILE_SIZE = new AldaTorError(-1000, "read file size fail", CloudBizError.FAIL);
    public static final AldaTorError PREPARE_UPLOAD_FAIL = new AldaTorError(-1001, "prepare upload fail, code:%s msg:%s", CloudBizError.FAIL);
    public static final AldaTorError PREPARE_UPLOAD_NETWORK_ERROR = new AldaTorError(-1002, "prepare upload network error, msg:%s", CloudBizError.NETWORK);
    public static final AldaTorError RSP_SPACE_ID_EMPTY = new AldaTorError(-1003, "rsp spaceId is empty", CloudBizError.FAIL);
    public static final AldaTorError GET_LAST_SLICE_RULE_FAIL = new AldaTorError(-1004, "get get last slice rule id fail", CloudBizError.FAIL);
    public static final AldaTorError READ_SMALL_FILE_FAIL = new AldaTorError(-1005, "read small file fail", CloudBizError.FAIL);
    public static final AldaTorError GET_SMALL_FILE_MD5_FAIL = new AldaTorError(-1006, "get small file md5 fail", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_SMALL_FILE_RSP_FAIL = new AldaTorError(-1007, "upload small file rsp fail code:%s, msg:%s ", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_SMALL_FILE_RSP_NETWORK_ERROR = new AldaTorError(-1008, "upload small file rsp network error code:%s, msg:%s ", CloudBizError.NETWORK);
    public static final AldaTorError UPLOAD_SMALL_FILE_RSP_ID_EMPTY = new AldaTorError(-1009, "upload small file rsp ocloud is empty ", CloudBizError.FAIL);
    public static final AldaTorError GET_FILE_RSP_FAIL = new AldaTorError(-1010, "get file rsp file code:%s, msg:%s ", CloudBizError.FAIL);
    public static final AldaTorError GET_FILE_RSP_NETWORK_ERROR = new AldaTorError(-1011, "get file rsp file code:%s, msg:%s ", CloudBizError.NETWORK);
    public static final AldaTorError GET_FILE_RSP_NULL = new AldaTorError(-1012, "get file rsp is null ", CloudBizError.FAIL);
    public static final AldaTorError GET_FILE_RSP_DOWNLOAD_URL_NULL = new AldaTorError(-1013, "get file rsp download url is null ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_SMALL_FILE_CACHE_DIR_FAIL = new AldaTorError(-1014, "download small file mk cache dir fail, msg:%s ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_SMALL_FILE_RSP_FAIL = new AldaTorError(-1015, "download small file rsp fail code:%s, msg:%s ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_SMALL_FILE_RSP_NETWORK_ERROR = new AldaTorError(-1016, "download small file rsp network error code:%s, msg:%s ", CloudBizError.NETWORK);
    public static final AldaTorError DOWNLOAD_SMALL_FILE_RSP_HEAD_ERROR = new AldaTorError(-1017, "download small file rsp head error ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_SMALL_FILE_RSP_MD5_NULL = new AldaTorError(-1018, "download small file rsp md5 is null ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_SMALL_FILE_RSP_BODY_NULL = new AldaTorError(-1019, "download small file rsp body is null ", CloudBizError.FAIL);
    /**
     * Takes one argument, the MD5 from the response. A call to the two-argument createByFormat
     * also works, because String.format ignores surplus arguments.
     */
    public static final AldaTorError DOWNLOAD_SMALL_FILE_MD5_FAIL = new AldaTorError(-1020, "download small file md5 not match download.md5, rsp.md5:%s ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_SMALL_FILE_SAVE_FAIL = new AldaTorError(-1021, "download small file save fail ", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_INIT_FAIL = new AldaTorError(-1022, "upload big file init code:%s, msg:%s", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_INIT_NETWORK_ERROR = new AldaTorError(-1023, "upload big file init code:%s, msg:%s", CloudBizError.NETWORK);
    public static final AldaTorError UPLOAD_BIG_FILE_INIT_RSP_EMPTY = new AldaTorError(-1024, "upload big file init rsp is empty", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_IO_URL_EMPTY = new AldaTorError(-1025, "upload big file io url is empty", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_COMPLETE_URL_EMPTY = new AldaTorError(-1026, "upload big file complete url is empty", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_READ_SLICE_FAIL = new AldaTorError(-1027, "upload big file read slice file fail %s", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_ABORT_SLICE = new AldaTorError(-1028, "upload big file abort upload slice file", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_STOP_SLICE = new AldaTorError(-1029, "upload big file stop upload slice file %s", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_SLICE_MD5_FAIL = new AldaTorError(-1030, "upload big file get slice file md5 fail", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_SLICE_SIZE_FAIL = new AldaTorError(-1031, "upload big file get slice file size fail", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_SLICE_FUTURE_FAIL = new AldaTorError(-1032, "upload big file slice future get fail", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_SLICE_FAIL = new AldaTorError(-1033, "upload big file slice rsp fail code:%s, msg:%s ", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_SLICE_NETWORK_ERROR = new AldaTorError(-1034, "upload big file slice rsp network error code:%s, msg:%s ", CloudBizError.NETWORK);
    public static final AldaTorError UPLOAD_BIG_FILE_LAST_SLICE_FUTURE_FAIL = new AldaTorError(-1035, "upload big file last slice future get fail", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_GET_MD5_FAIL = new AldaTorError(-1036, "upload big file get file md5 fail", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_COMPLETE_FAIL = new AldaTorError(-1037, "upload big file complete rsp fail code:%s, msg:%s ", CloudBizError.FAIL);
    public static final AldaTorError UPLOAD_BIG_FILE_COMPLETE_NETWORK_ERROR = new AldaTorError(-1038, "upload big file complete rsp network error code:%s, msg:%s ", CloudBizError.NETWORK);
    public static final AldaTorError UPLOAD_BIG_FILE_COMPLETE_RSP_NULL = new AldaTorError(-1039, "upload big file complete rsp is null", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_ABORT_SLICE = new AldaTorError(-1040, "download big file abort upload slice file", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_CACHE_DIR_FAIL = new AldaTorError(-1041, "download small file mk cache dir fail, msg:%s ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_GET_SIZE_FAIL = new AldaTorError(-1042, "download big file get file size fail", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_SLICE_FUTURE_FAIL = new AldaTorError(-1043, "upload big file slice future get fail", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_STOP_SLICE = new AldaTorError(-1044, "download big file stop upload slice file %s", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_SLICE_RSP_FAIL = new AldaTorError(-1045, "download big slice file rsp fail code:%s, msg:%s ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_SLICE_RSP_HEAD_ERROR = new AldaTorError(-1046, "download big slice file rsp head error ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_CODE_RSP_FAIL = new AldaTorError(-1047, "download big file rsp fail code:%s, msg:%s ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_SLICE_RSP_MD5_NULL = new AldaTorError(-1048, "download big file rsp md5 is null ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_SLICE_RSP_BODY_NULL = new AldaTorError(-1049, "download big file rsp body is null ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_SLICE_MD5_FAIL = new AldaTorError(-1050, "download big slice file fail md5 not match,%s ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_SAVE_SLICE_FAIL = new AldaTorError(-1051, "download big slice file save fail ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_SAVE_SLICE_EXCEPTION = new AldaTorError(-1052, "download big slice file exception ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_SAVE_SLICE_NETWORK_ERROR = new AldaTorError(-1053, "download big slice file network error ", CloudBizError.NETWORK);
    public static final AldaTorError DOWNLOAD_BIG_FILE_GET_MD5_NULL = new AldaTorError(-1054, "download big file rsp md5 is null ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_BIG_FILE_NOT_MATCH_MD5 = new AldaTorError(-1055, "download big file not match md5 ", CloudBizError.FAIL);
    /**
     * Takes the available storage and the local space limit as two String arguments, so callers
     * convert the numbers to text before calling createByFormat.
     */
    public static final AldaTorError DOWNLOAD_NOT_LOCAL_SPACE = new AldaTorError(-1056, "download file no local space, availableStorage:%s, getMaxLocalSpace:%s ", CloudBizError.NO_LOCAL_SPACE);
    public static final AldaTorError DOWNLOAD_EXCEED_LIMIT = new AldaTorError(-1057, "download upload file count exceed limit, maxWaitFileCount:%s  ", CloudBizError.EXCEED_LIMIT);
    public static final AldaTorError UPLOAD_EXCEED_LIMIT = new AldaTorError(-1058, "upload download file count exceed limit, maxWaitFileCount:%s  ", CloudBizError.EXCEED_LIMIT);
    public static final AldaTorError UPLOAD_NO_CLOUD_SPACE = new AldaTorError(-1059, "upload no cloud space ", CloudBizError.FAIL);
    public static final AldaTorError DOWNLOAD_SMALL_FILE_NO_LOCAL_SPACE = new AldaTorError(-1060, "download small file mk cache file fail no local space", CloudBizError.NO_LOCAL_SPACE);
    public static final AldaTorError DOWNLOAD_BIG_FILE_NO_LOCAL_SPACE = new AldaTorError(-1061, "download small file mk cache file fail no local space", CloudBizError.NO_LOCAL_SPACE);
    public static final AldaTorError UPLOAD_NOT_FIND_LOCAL_FILE = new AldaTorError(-1062, "not find local file", CloudBizError.NO_FIND_LOCAL_FILE);

    /**
     * -1080 to -1083 record why a single file transfer stopped. They reuse the MANUAL_STOP and
     * LIMIT_STOP categories of the whole-run stops -100, -101, -130 and -131.
     */
    public static final AldaTorError STOP_UPLOAD_MANUAL = new AldaTorError(-1080, "stop upload file by manual", CloudBizError.MANUAL_STOP);
    public static final AldaTorError STOP_UPLOAD_LIMIT = new AldaTorError(-1081, "stop upload file by limit", CloudBizError.LIMIT_STOP);
    public static final AldaTorError STOP_DOWNLOAD_MANUAL = new AldaTorError(-1082, "stop download file by manual", CloudBizError.MANUAL_STOP);
    public static final AldaTorError STOP_DOWNLOAD_LIMIT = new AldaTorError(-1083, "stop download file by limit", CloudBizError.LIMIT_STOP);

    /**
     * -1084 to -1086 mirror -1, -2 and -128 for the file transfer service, sharing their
     * INVALID_PARAM, BIND_SERVICE and CALL_SERVICE categories. -1087 has its own
     * REPEAT_FILE_TRANSFER category.
     */
    public static final AldaTorError IO_INPUT_PARAM = new AldaTorError(-1084, "io invalid input param error", CloudBizError.INVALID_PARAM);
    public static final AldaTorError IO_BINDER_SERVICE_ERROR = new AldaTorError(-1085, "io binder service error", CloudBizError.BIND_SERVICE);
    public static final AldaTorError IO_CALL_SERVICE_ERROR = new AldaTorError(-1086, "io call service error", CloudBizError.CALL_SERVICE);
    public static final AldaTorError IO_REPEAT_FILE_TRANSFER_ERROR = new AldaTorError(-1087, "io repeat file transfer in one day", CloudBizError.REPEAT_FILE_TRANSFER);

    /**
     * -2000 to -2014 cover reading and setting switches, sync state and last sync time. Only
     * -2000, -2013 and -2014 get a category other than FAIL.
     */
    public static final AldaTorError SWITCH_NOT_SUPPORT_FAIL = new AldaTorError(-2000, "switch not support, reason: %s", CloudBizError.SWITCH_NOT_SUPPORT);
    public static final AldaTorError SET_SWITCH_FAIL = new AldaTorError(-2001, "set switch fail", CloudBizError.FAIL);
    public static final AldaTorError SET_SECOND_SWITCH_PRAM_FAIL = new AldaTorError(-2002, "set second switch is empty", CloudBizError.FAIL);
    public static final AldaTorError SET_SECOND_SWITCH_NOT_SUPPORT_FAIL = new AldaTorError(-2003, "set second switch not support %s", CloudBizError.FAIL);
    public static final AldaTorError SET_SECOND_SWITCH_FAIL = new AldaTorError(-2004, "set second switch fail", CloudBizError.FAIL);
    public static final AldaTorError GET_SECOND_SWITCH_FAIL = new AldaTorError(-2005, "get second switch fail %s", CloudBizError.FAIL);
    public static final AldaTorError SWITCH_GET_VERSION_FAIL = new AldaTorError(-2006, "switch get cloud version fail msg:%s", CloudBizError.FAIL);
    public static final AldaTorError SWITCH_GET_SWITCH_FAIL = new AldaTorError(-2007, "get switch fail msg:%s", CloudBizError.FAIL);
    public static final AldaTorError SWITCH_RESPONSE_FAIL = new AldaTorError(-2008, "switch response fail code:%s, msg:%s", CloudBizError.FAIL);
    public static final AldaTorError SET_SYNC_STATE_FAIL = new AldaTorError(-2009, "set sync state fail", CloudBizError.FAIL);
    public static final AldaTorError GET_SYNC_STATE_FAIL = new AldaTorError(-2010, "get sync state fail %s", CloudBizError.FAIL);
    public static final AldaTorError SET_LAST_SYNC_TIME_FAIL = new AldaTorError(-2011, "set last sync time fail", CloudBizError.FAIL);
    public static final AldaTorError GET_LAST_SYNC_TIME_FAIL = new AldaTorError(-2012, "get last sync time %s", CloudBizError.FAIL);
    public static final AldaTorError SWITCH_REGION_NOT_SUPPORT_FAIL = new AldaTorError(-2013, "switch region not support", CloudBizError.REGION_NOT_SUPPORTED);
    public static final AldaTorError SWITCH_CLOUD_DISABLE_FAIL = new AldaTorError(-2014, "switch not support, reason cloud app disable", CloudBizError.OLD_CLOUD_APP_DISABLE);

    /**
     * -3001 and -3002 cover space info queries; -3002 takes the server code and message as its two
     * arguments.
     */
    public static final AldaTorError GET_SPACE_INFO_IS_NULL = new AldaTorError(-3001, "get space info is null", CloudBizError.FAIL);
    public static final AldaTorError GET_SPACE_INFO_ERROR = new AldaTorError(-3002, "get space info error code:%s , msg:%s", CloudBizError.FAIL);

    /**
     * Broad category from CloudBizError.getCode(); isSuccess looks only at this value.
     */
    private final int bizErrorCode;
    /**
     * Set only through the two constructors that take it, or through create; every static constant
     * holds 0.
     */
    private final int bizSubErrorCode;
    /**
     * Holds unfilled %s placeholders when the instance is a constant that has not been passed
     * through createByFormat.
     */
    private final String errorMsg;
    /**
     * Negative code naming the exact failure. createNotLoginError and createSuccess use 0.
     */
    private final int innerErrorCode;
    /**
     * Not final because setServerRspInfo writes the server's response code after construction.
     * create and createByFormat carry it over into their copies.
     */
    private int subServerErrorCode;
    /**
     * Server-requested retry delay, set by setServerRspInfo only for the two throttling codes and
     * otherwise 0. It is not copied by create or createByFormat and not shown by toString.
     */
    private long delayRetryTime;

    /**
     * The argument order differs between overloads. Here the first int is the inner code and the
     * category comes from the CloudBizError, while the int-only overloads take the category first
     * and the inner code third. For example, new AldaTorError(-104, msg, CloudBizError.FAIL) gives
     * inner code -104 with the FAIL category.
     */
    public AldaTorError(int innerCode, String errorMsg, CloudBizError bizError) {
        this(bizError.getCode(), 0, errorMsg, innerCode, 0);
    }

    /**
     * Sub category and server code default to 0.
     */
    public AldaTorError(int bizErrorCode, String errorMsg, int innerErrorCode) {
        this(bizErrorCode, 0, errorMsg, innerErrorCode);
    }

    /**
     * Server code defaults to 0.
     */
    public AldaTorError(int bizErrorCode, int bizSubErrorCode, String errorMsg, int innerErrorCode) {
        this(bizErrorCode, bizSubErrorCode, errorMsg, innerErrorCode, 0);
    }

    /**
     * Sub category defaults to 0; createByFormat and createNotLoginError build through this form.
     */
    public AldaTorError(int bizErrorCode, String errorMsg, int innerErrorCode, int subServerErrorCode) {
        this(bizErrorCode, 0, errorMsg, innerErrorCode, subServerErrorCode);
    }

    /**
     * Every other constructor ends here, and delayRetryTime keeps its default of 0.
     */
    public AldaTorError(int bizErrorCode, int bizSubErrorCode, String errorMsg, int innerErrorCode, int subServerErrorCode) {
        this.bizErrorCode = bizErrorCode;
        this.bizSubErrorCode = bizSubErrorCode;
        this.errorMsg = errorMsg;
        this.innerErrorCode = innerErrorCode;
        this.subServerErrorCode = subServerErrorCode;
    }

    /**
     * Copies the category, message, inner code and server code, and replaces the sub category. The
     * copy starts with delayRetryTime 0, and the source, even a shared constant, is left
     * unchanged.
     */
    public static AldaTorError create(AldaTorError aldaTorError, int bizSubErrorCode) {
        return new AldaTorError(aldaTorError.getBizErrorCode(), bizSubErrorCode, aldaTorError.getErrorMsg(), aldaTorError.getInnerErrorCode(), aldaTorError.getSubServerErrorCode());
    }

    /**
     * Fills two %s slots. A null error gives null, and an empty message returns the same instance
     * rather than a copy. For example, ERROR_BACKUP_RESPONSE_SERVER_CODE with "500" and "busy"
     * gives "backup response server code error, error code: 500, error msg: busy" with inner code
     * -120 and category FAIL.
     */
    public static AldaTorError createByFormat(AldaTorError aldaTorError, String firstFormatString, String secondFormatString) {
        if (aldaTorError == null) {
            return null;
        }
        // Skips formatting an empty or null message. The caller gets the original object back, so
        // setters on the result change it too.
        if (TextUtils.isEmpty(aldaTorError.getErrorMsg())) {
            return aldaTorError;
        }
        // A null argument prints as "null"; a template with more %s than the two supplied would
        // throw.
        String errorMsg = String.format(aldaTorError.getErrorMsg(), firstFormatString, secondFormatString);
        // This form resets bizSubErrorCode to 0 and the copy starts with delayRetryTime 0. A sub
        // category therefore survives only if create is applied after formatting, not before.
        return new AldaTorError(aldaTorError.getBizErrorCode(), errorMsg, aldaTorError.getInnerErrorCode(), aldaTorError.getSubServerErrorCode());
    }

    /**
     * One-argument form for "reason: %s" style templates, with the same null and empty-message
     * handling as the two-argument form.
     */
    public static AldaTorError createByFormat(AldaTorError aldaTorError, String formatString) {
        if (aldaTorError == null) {
            return null;
        }
        if (TextUtils.isEmpty(aldaTorError.getErrorMsg())) {
            return aldaTorError;
        }
        // On a template with two %s this throws MissingFormatArgumentException. On one with no %s
        // the message is copied unchanged into a new instance.
        String errorMsg = String.format(aldaTorError.getErrorMsg(), formatString);
        return new AldaTorError(aldaTorError.getBizErrorCode(), errorMsg, aldaTorError.getInnerErrorCode(), aldaTorError.getSubServerErrorCode());
    }

    /**
     * Builds a fresh instance on each call with category FAIL, inner code 0 and the
     * client-not-logged-in server code. Callers detect this case through getSubServerErrorCode
     * rather than the inner code.
     */
    public static AldaTorError createNotLoginError() {
        return new AldaTorError(CloudBizError.FAIL.getCode(), "not login operate, please check and relogin", 0, BizFocusServerCode.HTTP_CLIENT_NOT_LOGIN_IN);
    }

    /**
     * Returns a new instance rather than NO_ERROR, so setters on it touch nothing shared. Its
     * empty message makes createByFormat return it unchanged.
     */
    public static AldaTorError createSuccess() {
        return new AldaTorError(CloudBizError.SUCCESS.getCode(), "", 0);
    }

    /**
     * Writes the server's response code into the given error. Only for the too-frequent and
     * limit-duration codes does it also copy the retry delay; for other codes any earlier delay
     * stays. It mutates in place, so passing a shared constant changes it for all users. Either
     * argument being null throws NullPointerException.
     */
    public static void setServerRspInfo(AldaTorError error, CloudBaseResponse<?> cloudBaseResponse) {
        error.setSubServerErrorCode(cloudBaseResponse.code);
        if (cloudBaseResponse.code == BizFocusServerCode.HTTP_REQUEST_TOO_FREQUENT || cloudBaseResponse.code == BizFocusServerCode.HTTP_SERVER_LIMIT_DURATION) {
            error.setDelayRetryTime(cloudBaseResponse.delayRetryTime);
        }
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Here subServerErrorCode comes
     * before innerErrorCode, although the constructors take them the other way round. Changing one
     * side without the other misreads every later field.
     */
    protected AldaTorError(Parcel in) {
        bizErrorCode = in.readInt();
        bizSubErrorCode = in.readInt();
        subServerErrorCode = in.readInt();
        innerErrorCode = in.readInt();
        errorMsg = in.readString();
        delayRetryTime = in.readLong();
    }

    @Keep
    public static final Creator<AldaTorError> CREATOR = new Creator<AldaTorError>() {
        @Override
        public AldaTorError createFromParcel(Parcel in) {
            return new AldaTorError(in);
        }

        @Override
        public AldaTorError[] newArray(int size) {
            return new AldaTorError[size];
        }
    };

    public int getSubServerErrorCode() {
        return subServerErrorCode;
    }

    public void setSubServerErrorCode(int subServerErrorCode) {
        this.subServerErrorCode = subServerErrorCode;
    }

    /**
     * True whenever the category is SUCCESS, whatever the inner code, sub category or message;
     * NO_ERROR and createSuccess both qualify.
     */
    public boolean isSuccess() {
        return bizErrorCode == CloudBizError.SUCCESS.getCode();
    }

    public long getDelayRetryTime() {
        return delayRetryTime;
    }

    public void setDelayRetryTime(long delayRetryTime) {
        this.delayRetryTime = delayRetryTime;
    }

    public int getBizErrorCode() {
        return bizErrorCode;
    }

    public int getBizSubErrorCode() {
        return bizSubErrorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getInnerErrorCode() {
        return innerErrorCode;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves out delayRetryTime, so logged errors do not show a server-requested retry delay.
     */
    @Override
    public String toString() {
        return " AldaTorError{" +
                "bizErrorCode=" + bizErrorCode +
                ", bizSubErrorCode=" + bizSubErrorCode +
                ", subServerErrorCode=" + subServerErrorCode +
                ", innerErrorCode=" + innerErrorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /**
     * This order, ending with delayRetryTime, is the format the Parcel constructor reads back. A
     * field added on one side only shifts every read after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bizErrorCode);
        dest.writeInt(bizSubErrorCode);
        dest.writeInt(subServerErrorCode);
        dest.writeInt(innerErrorCode);
        // Parcel.writeString accepts null, and readString in the Parcel constructor returns it as
        // null.
        dest.writeString(errorMsg);
        dest.writeLong(delayRetryTime);
    }
}
