/*
 * Downloads one byte range (slice) of a cloud file over HTTP and writes it into the local cache
 * file at that slice's offset. call() checks the shared TransferContext for a stop or an earlier
 * failure, then sends a Range request and checks the HTTP status. It decodes a Base64 JSON header
 * that carries a server code, a speed limit and the range MD5, then hands the body stream and that
 * MD5 to CloudDownloadSaveUtil.writeSlice. Each return path goes through setDownloadSliceResult,
 * which records the outcome on the slice, in the database and in the shared context. Because the
 * constructor registers the task as a stop listener, onStop can cancel the in-flight request from
 * another thread.
 */
package com.heytap.cloudkit.libsync.io.transfer.download;

import aldator.log.AldaTorLog;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import network.ServiceFactory;

import com.google.gson.reflect.TypeToken;
import com.heytap.cloudkit.libcommon.bean.io.CloudSliceStatus;
import com.heytap.cloudkit.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.CloudNetworkException;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.limit.CloudSpeedLimitController;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudIStopListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudSliceFileListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.TransferContext;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CloudSliceFileResult;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import json.GsonJsonParser;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import app.calradex.dao.CloudSliceFile;

class CloudSliceFileDownloadTask implements Callable<CloudSliceFileResult>, CloudIStopListener {
    private static final String TAG = "CloudSliceFileDownloadTask";

    private final CloudSliceFile cloudSliceFile;
    private final CalraDexFile calraDexFile;
    private final CloudDataType cloudDataType;
    private final CloudSliceFileListener cloudSliceFileListener;
    /**
     * Set in call() just before execute, cleared by releaseCall and read by the synchronized
     * onStop, so a stop cancels only a request that is actually in flight.
     */
    private volatile Call<ResponseBody> downloadSliceCall;
    private final TransferContext transferContext;

    public CloudSliceFileDownloadTask(TransferContext transferContext, CloudSliceFile cloudBigFileSlice, CalraDexFile calraDexFile, CloudDataType cloudDataType,
                                      CloudSliceFileListener cloudSliceFileListener) {
        this.cloudSliceFile = cloudBigFileSlice;
        this.calraDexFile = calraDexFile;
        this.cloudDataType = cloudDataType;
        this.cloudSliceFileListener = cloudSliceFileListener;
        this.transferContext = transferContext;
        // Registering here means a stop reaches the task even before call() runs; onStop then
        // finds no call and does nothing, and isAllowCall reports the stop instead.
        this.transferContext.addCloudIStopListener(this);
    }

    private boolean checkStop() {
        return transferContext.isStop();
    }

    /**
     * An MD5 mismatch gets a formatted error carrying the save message plus the range; any other
     * save failure maps to one fixed error; success maps to NO_ERROR.
     */
    private AldaTorError doDownloadStreamSuccess(CloudDownloadSaveUtil.CloudDownloadSaveResult saveResult, String range) {
        AldaTorError error;
        if (!saveResult.isSuccess) {
            if (saveResult.isMd5NotMatchError) {
                error = AldaTorError.createByFormat(AldaTorError.DOWNLOAD_BIG_FILE_SLICE_MD5_FAIL, saveResult.errorMsg + " " + range);
            } else {
                error = AldaTorError.DOWNLOAD_BIG_FILE_SAVE_SLICE_FAIL;
            }
        } else {
            error = AldaTorError.NO_ERROR;
        }

        return error;
    }

    /**
     * Stop is checked first because onStop cancels the call, which makes execute or the stream
     * read throw; such an exception is then reported as a stop, not a network failure.
     */
    private AldaTorError doExceptionError(Exception e) {
        if (checkStop()) {
            return AldaTorError.createByFormat(AldaTorError.DOWNLOAD_BIG_FILE_STOP_SLICE, "download run stop request ");
        }

        AldaTorError error;
        AldaTorLog.error(TAG, "download slice file downloadSlices fail exception :" + e.getMessage());
        if (CloudNetworkException.doException(e) == CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode()) {
            error = AldaTorError.DOWNLOAD_BIG_FILE_SAVE_SLICE_NETWORK_ERROR;
        } else {
            error = AldaTorError.DOWNLOAD_BIG_FILE_SAVE_SLICE_EXCEPTION;
        }

        return error;
    }

    private CloudDataBase getCloudDataBase() {
        return CloudDataBase.getInstanceForType(cloudDataType);
    }

    /**
     * The share header is added only when share info is non-empty; call() then puts Range into the
     * same map.
     */
    private Map<String, String> getHeaders(CalraDexFile oosFile) {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(oosFile.getShareInfo())) {
            headers.put("CLOUD-KIT-OOS-SHARE", oosFile.getShareInfo());
        }

        return headers;
    }

    private String getLogMsg(String suffix) {
        return " " + suffix + " " + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
    }

    /**
     * The HTTP range is inclusive at both ends, so offset 1000 with size 500 gives
     * "bytes=1000-1499".
     */
    private String getRange() {
        return "bytes=" + cloudSliceFile.getOffset() + "-" + (cloudSliceFile.getOffset() + cloudSliceFile.getSize() - 1);
    }

    /**
     * Stop is tested before failure, so a stopped transfer reports a stop even if another slice
     * has already failed it.
     */
    private AldaTorError isAllowCall() {
        if (checkStop()) {
            return AldaTorError.createByFormat(AldaTorError.DOWNLOAD_BIG_FILE_STOP_SLICE, "download slice file call start stop");
        }

        if (transferContext.isFail()) {
            return AldaTorError.DOWNLOAD_BIG_FILE_ABORT_SLICE;
        }

        return AldaTorError.NO_ERROR;
    }

    /**
     * Only status 200 counts as success; any other code, for example 404, becomes a formatted
     * error with code and message, and the code is also kept as the sub server error code.
     */
    private AldaTorError isDownloadSliceRspSuccess(Response<ResponseBody> response) {

        AldaTorError error;
        if (response.code() != 200) {
            error = AldaTorError.createByFormat(AldaTorError.DOWNLOAD_BIG_FILE_SLICE_RSP_FAIL, String.valueOf(response.code()), response.message());
            error.setSubServerErrorCode(response.code());
        } else if (response.body() == null) {
            error = AldaTorError.DOWNLOAD_BIG_FILE_SLICE_RSP_BODY_NULL;
        } else {
            error = AldaTorError.NO_ERROR;
        }

        return error;
    }

    /**
     * Synchronized with onStop so clearing the call cannot interleave with a cancel.
     */
    private synchronized void releaseCall() {
        downloadSliceCall = null;
    }

    /**
     * Stores the error on the slice entity; any inner code other than NO_ERROR's also fails the
     * whole shared context, so later slices get the abort error from isAllowCall. The slice's row,
     * keyed by task id, file id, slice index and slice key, is set to FAIL or SUCCESS, then the
     * listener is told and the same error is returned.
     */
    private CloudSliceFileResult setDownloadSliceResult(AldaTorError error, String range) {
        int result;
        String errorMsg = error.getErrorMsg();
        cloudSliceFile.setErrorCode(error.getInnerErrorCode());
        cloudSliceFile.setErrorMsg(errorMsg);
        if (error.getInnerErrorCode() != AldaTorError.NO_ERROR.getInnerErrorCode()) {
            transferContext.setFail(error.getInnerErrorCode(), errorMsg);
            result = getCloudDataBase().cloudSliceFileDao().updateSliceStatus(CloudSliceStatus.FAIL.getStatus(), cloudSliceFile.getTaskId(), cloudSliceFile.getFileId(),
                    cloudSliceFile.getSliceIndex(), cloudSliceFile.getSliceKey());
            CalraDexLogger.i(TAG, "download slice file fail setDownloadSliceResult fileTaskId:" + calraDexFile.getId() + " db.result:" + result + " " +
                    (error.getErrorMsg() + getLogMsg(range)));
        } else {
            result = getCloudDataBase().cloudSliceFileDao().updateSliceStatus(CloudSliceStatus.SUCCESS.getStatus(), cloudSliceFile.getTaskId(), cloudSliceFile.getFileId(),
                    cloudSliceFile.getSliceIndex(), cloudSliceFile.getSliceKey());
            CalraDexLogger.i(TAG, "download slice file success setDownloadSliceResult fileTaskId:" + calraDexFile.getId() + " db.result:" + result + getLogMsg(range));
        }

        cloudSliceFileListener.onFinish(calraDexFile, cloudSliceFile, error);
        return new CloudSliceFileResult(calraDexFile, cloudSliceFile, error);
    }

    /**
     * Runs on the stopping thread; cancelling makes the blocked call() throw, and doExceptionError
     * turns that into a stop error.
     */
    @Override
    public synchronized void onStop(int stopType, int limitErrorCode) {
        if (downloadSliceCall != null) {
            String range = getRange();
            CalraDexLogger.i(TAG, "onStop download slice stopType:" + stopType + " limitErrorCode:" + limitErrorCode + " " + getLogMsg(range));
            downloadSliceCall.cancel();
        }
    }

    @Override
    public CloudSliceFileResult call() throws Exception {
        // Computed once and reused in every log line and result.
        String range = getRange();
        AldaTorError error = isAllowCall();
        if (!error.isSuccess()) {
            return setDownloadSliceResult(error, range);
        }

        CalraDexLogger.i(TAG, "download slice file call start size:" + calraDexFile.getFileSize() + getLogMsg(range));
        Map<String, String> headers = getHeaders(calraDexFile);
        Response<ResponseBody> responseBodyResponse = null;
        try {
            headers.put("Range", range);
            // The service is built for the file's limit type, and the call is stored before
            // execute so onStop can cancel it.
            downloadSliceCall = ServiceFactory.createService(CloudHostService.class, calraDexFile.getLimitType()).downloadFile(calraDexFile.getIoUrl(), headers, null);
            responseBodyResponse = downloadSliceCall.execute();

            // A stop can arrive while execute is returning without causing an exception, so it is
            // checked again here.
            if (checkStop()) {
                return setDownloadSliceResult(AldaTorError.createByFormat(AldaTorError.DOWNLOAD_BIG_FILE_STOP_SLICE, "download slice after rsp stop "), range);
            }

            error = isDownloadSliceRspSuccess(responseBodyResponse);
            if (!error.isSuccess()) {
                return setDownloadSliceResult(error, range);
            }

            // The server status travels in this header as Base64 JSON; a missing or empty header
            // fails the slice before the body is read.
            String head = responseBodyResponse.headers().get("CLOUD-KIT-OOS-DOWNLOAD");
            if (head == null || TextUtils.isEmpty(head)) {
                return setDownloadSliceResult(AldaTorError.DOWNLOAD_BIG_FILE_SLICE_RSP_HEAD_ERROR, range);
            }

            // Decoded with NO_WRAP and parsed into CloudBaseResponse of
            // CloudSmallFileDownloadData.
            String responseJson = new String(Base64.decode(head, Base64.NO_WRAP));
            Type type = new TypeToken<CloudBaseResponse<CloudSmallFileDownloadData>>() {
            }.getType();

            CloudBaseResponse<CloudSmallFileDownloadData> downloadRsp = GsonJsonParser.fromJson(responseJson, type);
            CalraDexLogger.i(TAG, "download slice file size:" + calraDexFile.getFileSize() + ",response " + responseJson + " " + getLogMsg(range));
            // This JSON code is separate from the HTTP status; any value other than 200 becomes an
            // error carrying the code, errmsg and server response info.
            if (downloadRsp.code != 200) {
                error = AldaTorError.createByFormat(AldaTorError.DOWNLOAD_BIG_FILE_CODE_RSP_FAIL, String.valueOf(downloadRsp.code), downloadRsp.errmsg);
                AldaTorError.setServerRspInfo(error, downloadRsp);
                return setDownloadSliceResult(error, range);
            } else {
                // Hands the server's minimum limit speed to the shared speed limit controller
                // before the body is written.
                CloudSpeedLimitController.getInstance().setServerLimitConfig(downloadRsp.data.getLimitSpeedMin());

                String md5 = downloadRsp.data.bizResult.rangeMd5;
                // Without a range MD5 the slice cannot be verified, so nothing is written.
                if (TextUtils.isEmpty(md5)) {
                    return setDownloadSliceResult(AldaTorError.DOWNLOAD_BIG_FILE_SLICE_RSP_MD5_NULL, range);
                }

                Uri uri = Uri.parse(calraDexFile.getCacheUri());
                // Every slice of the file writes into this same cache file, each at its own
                // offset.
                File file = new File(uri.getPath());

                long offset = cloudSliceFile.getOffset();
                InputStream inputStream = responseBodyResponse.body().byteStream();
                long fileSize = responseBodyResponse.body().contentLength();
                // Writes the stream at the slice offset, checks it against the range MD5 and
                // forwards progress to the listener through the lambda.
                CloudDownloadSaveUtil.CloudDownloadSaveResult saveResult = CloudDownloadSaveUtil.writeSlice(file,
                        offset,
                        md5, inputStream,
                        fileSize,
                        (totalRead, total) -> {
                            cloudSliceFileListener.onProgress(calraDexFile, cloudSliceFile, totalRead, total);
                        });

                // A stop during the save overrides whatever the save returned.
                if (checkStop()) {
                    return setDownloadSliceResult(AldaTorError.createByFormat(AldaTorError.DOWNLOAD_BIG_FILE_STOP_SLICE, "download slice file after save stop"), range);
                }

                return setDownloadSliceResult(doDownloadStreamSuccess(saveResult, range), range);
            }
        } catch (Exception e) {
            return setDownloadSliceResult(doExceptionError(e), range);
        } finally {
            // Clearing the call keeps a later onStop from cancelling a finished request, and the
            // body is closed on every path, errors included.
            releaseCall();
            if (responseBodyResponse != null && responseBodyResponse.body() != null) {
                responseBodyResponse.body().close();
            }
        }
    }
}
