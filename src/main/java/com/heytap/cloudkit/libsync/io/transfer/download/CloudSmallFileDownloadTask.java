/*
 * Downloads one small file in a single HTTP request and writes it to a local cache file. run
 * checks for a stop, creates the cache file, and executes a Retrofit call. It then hands the
 * response to isDownloadRspError, which checks the HTTP status and decodes a Base64 JSON header
 * carrying the business result and expected MD5. After that it streams the body into the cache
 * file while reporting progress. Results are reported through onFinish, which stamps the error
 * onto the file and notifies the listener. The call field is shared between the worker thread and
 * onStop, guarded by this object's monitor, so a stop can cancel a request in flight.
 */
package com.heytap.cloudkit.libsync.io.transfer.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import netservice.ServiceFactory;

import aldator.log.AldaTorLog;

import com.google.gson.reflect.TypeToken;
import com.heytap.cloudkit.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.CloudNetworkException;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.limit.CloudSpeedLimitController;
import com.heytap.cloudkit.libsync.io.net.LimitFileProgressHelper;
import com.heytap.cloudkit.libsync.io.transfer.CloudIOTransferListener;
import com.heytap.cloudkit.libsync.io.transfer.ICloudIOTransferTask;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudIStopListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.TransferContext;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jsonutil.GsonJsonParser;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class CloudSmallFileDownloadTask implements ICloudIOTransferTask, CloudIStopListener {
    private static final String TAG = "CloudSmallFileDownloadTask";
    private final CloudDataType cloudDataType;
    private final CalraDexFile calraDexFile;
    private final CloudIOTransferListener calraDexFileListener;
    private final TransferContext transferContext;
    private final LimitFileProgressHelper limitFileProgressHelper = new LimitFileProgressHelper(TAG);
    /**
     * The request currently in flight. run sets it under the monitor, releaseCall clears it, and
     * onStop reads it to cancel. It is null before the request is created and after run finishes.
     */
    private Call<ResponseBody> call;

    public CloudSmallFileDownloadTask(Context context, CalraDexFile ioFile, CloudDataType cloudDataType, CloudIOTransferListener calraDexFileListener) {
        this(new TransferContext(context), ioFile, cloudDataType, calraDexFileListener);
    }

    public CloudSmallFileDownloadTask(TransferContext transferContext, CalraDexFile ioFile, CloudDataType cloudDataType, CloudIOTransferListener calraDexFileListener) {
        this.calraDexFile = ioFile;
        this.calraDexFileListener = calraDexFileListener;
        this.cloudDataType = cloudDataType;
        this.transferContext = transferContext;
        // Registering in the constructor means a stop on the shared context reaches onStop even
        // before run starts; onStop then does nothing because call is null, and run relies on
        // checkStop instead.
        this.transferContext.addCloudIStopListener(this);
    }

    /**
     * On true, a stop error has already been reported through onFinish, so every caller just
     * returns and must not report again.
     */
    private boolean checkStop(String msg) {
        if (transferContext.isStop()) {
            AldaTorLog.info(TAG, "download small file checkStop stop success, from:" + msg + getLogMsg());
            onFinish(CalraDexDownloadTask.getDownloadStopError(calraDexFile, transferContext.getStopType(),transferContext.getLimitErrorCode()));
            return true;
        }
        return false;
    }

    /**
     * Stop is checked first because cancelling the call from onStop makes execute throw; that
     * exception is then reported as a stop rather than as a network failure.
     */
    private void doException(Exception exception) {
        CalraDexLogger.i(TAG, "download small file response onFailure " + exception.getMessage() + getLogMsg());
        if (checkStop("download small file stop in exception")) {
            return;
        }
        // Only the network-error code gets its own error kind; any other code becomes a generic
        // response failure carrying the exception message.
        int errorCode = CloudNetworkException.doException(exception);
        if(errorCode == CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode()) {
            AldaTorError error = AldaTorError.createByFormat(AldaTorError.DOWNLOAD_SMALL_FILE_RSP_NETWORK_ERROR, String.valueOf(errorCode), exception.getMessage());
            AldaTorLog.error(TAG, "download small file response fail network error" + getLogMsg());
            onFinish(error);
            return;
        }
        onFinish(AldaTorError.createByFormat(AldaTorError.DOWNLOAD_SMALL_FILE_RSP_FAIL, "", "rsp exception " + exception.getMessage()));
    }

    /**
     * An MD5 mismatch keeps the save util's message; every other save failure maps to one fixed
     * error.
     */
    private AldaTorError doSaveFileFail(CloudDownloadSaveUtil.CloudDownloadSaveResult result) {
        if (result.isMd5NotMatchError) {
            AldaTorError error = AldaTorError.createByFormat(AldaTorError.DOWNLOAD_SMALL_FILE_MD5_FAIL, result.errorMsg);
            CalraDexLogger.e(TAG, error.getErrorMsg() + getLogMsg());
            return error;
        } else {
            CalraDexLogger.i(TAG, "download small file save fail " + getLogMsg());
            return AldaTorError.DOWNLOAD_SMALL_FILE_SAVE_FAIL;
        }
    }

    private CloudDataBase getCloudDataBase() {
        return CloudDataBase.getInstanceForType(cloudDataType);
    }

    /**
     * The share header is added only when share info is non-empty; otherwise the map is empty and
     * no extra header is sent.
     */
    private Map<String, String> getHeaders(CalraDexFile ioFile) {
        Map<String, String> bizRequestInfo = new HashMap<>();
        if (!TextUtils.isEmpty(ioFile.getShareInfo())) {
            bizRequestInfo.put("CLOUD-KIT-OOS-SHARE", ioFile.getShareInfo());
        }
        return bizRequestInfo;
    }

    private String getLogMsg() {
        return CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
    }

    private String getThumbInfo(CalraDexFile ioFile) {
        return ioFile.getCloudThumbInfo();
    }

    /**
     * Returns true when the download has ended and onFinish has already been called; returns false
     * only when the body was saved and verified, leaving run to record success. An IOException
     * propagates to run's catch.
     */
    private boolean isDownloadRspError(Response<ResponseBody> rsp, GetDownloadCacheFileResult downloadCacheFileResult) throws IOException {
        if (checkStop("download small file after rsp real stop ")) {
            return true;
        }
        if (rsp.code() != 200) {
            AldaTorError error = AldaTorError.createByFormat(AldaTorError.DOWNLOAD_SMALL_FILE_RSP_FAIL, String.valueOf(rsp.code()), "HttpStatus Error " + rsp.message());
            error.setSubServerErrorCode(rsp.code());
            CalraDexLogger.e(TAG, "download small file rsp fail " + error.getErrorMsg() + " " + getLogMsg());
            onFinish(error);
            return true;
        }
        // The business result travels in this response header as Base64 JSON, while the body
        // carries the file bytes.
        String headerStr = rsp.headers().get("CLOUD-KIT-OOS-DOWNLOAD");
        if (headerStr == null || TextUtils.isEmpty(headerStr)) {
            CalraDexLogger.i(TAG, "download small file response header CLOUD-KIT-OOS-DOWNLOAD is null " + getLogMsg());
            // The body is closed on these early exits so the unread stream is released.
            closeBody(rsp);
            onFinish(AldaTorError.DOWNLOAD_SMALL_FILE_RSP_HEAD_ERROR);
            return true;
        }

        String responseStr = new String(Base64.decode(headerStr, Base64.NO_WRAP));
        CloudBaseResponse<CloudSmallFileDownloadData> baseResponse = GsonJsonParser.fromJson(responseStr, new TypeToken<CloudBaseResponse<CloudSmallFileDownloadData>>() {
        }.getType());
        CalraDexLogger.i(TAG, "download small file response " + responseStr + " " + getLogMsg());
        if (baseResponse.code != 200) {
            AldaTorError error = AldaTorError.createByFormat(AldaTorError.DOWNLOAD_SMALL_FILE_RSP_FAIL, String.valueOf(baseResponse.code), "biz Error " + baseResponse.errmsg);
            AldaTorError.setServerRspInfo(error, baseResponse);
            CalraDexLogger.e(TAG, "download small file rsp biz fail " + error.getErrorMsg() + " " + getLogMsg());
            closeBody(rsp);
            onFinish(error);
            return true;
        }
        //服务端设置限速
        CloudSpeedLimitController.getInstance().setServerLimitConfig(baseResponse.data.getLimitSpeedMin());
        // A missing data or bizResult throws NullPointerException here, which run's catch passes
        // to doException.
        String md5FromRsp = baseResponse.data.bizResult.fileMd5;
        // The MD5 is required because save verifies the written bytes against it.
        if (TextUtils.isEmpty(md5FromRsp)) {
            CalraDexLogger.i(TAG, "download small file response md5 is null " + getLogMsg());
            closeBody(rsp);
            onFinish(AldaTorError.DOWNLOAD_SMALL_FILE_RSP_MD5_NULL);
            return true;
        }
        if (rsp.body() == null) {
            CalraDexLogger.i(TAG, "download small file response is null " + getLogMsg());
            onFinish(AldaTorError.DOWNLOAD_SMALL_FILE_RSP_BODY_NULL);
            return true;
        }

        // save writes the stream into the cache file and checks the MD5. The progress callback
        // forwards only the running byte count to limitFileProgressHelper, which reports to the
        // listener; totalBytes is not used.
        CloudDownloadSaveUtil.CloudDownloadSaveResult saveResult = CloudDownloadSaveUtil.save(downloadCacheFileResult.file, md5FromRsp,
                rsp.body().byteStream(), rsp.body().contentLength(),
                (readBytes, totalBytes) -> {
                    limitFileProgressHelper.onNormalFileTotalProcess(calraDexFile, cloudDataType, readBytes, calraDexFileListener);
                });
        // A stop that arrives while saving takes precedence over the save result, so a cancelled
        // stream is reported as a stop rather than as a save failure.
        if (checkStop("download small file after save real stop ")) {
            return true;
        }
        if (!saveResult.isSuccess) {
            onFinish(doSaveFileFail(saveResult));
            return true;
        }
        return false;

    }

    /**
     * The inner code and message are set on the file before the listener runs, so the listener
     * sees them on the file it receives.
     */
    private void onFinish(AldaTorError error) {
        String msg = error.getErrorMsg();
        calraDexFile.setErrorCode(error.getInnerErrorCode());
        calraDexFile.setErrorMsg(msg);
        calraDexFileListener.onFinish(calraDexFile, cloudDataType, error);
    }

    /**
     * Maps the cache-file result to an error: lack of space gets its own error, any other failure
     * carries the util's message, and success gives NO_ERROR.
     */
    private AldaTorError parseGetDownloadCacheFileResult(GetDownloadCacheFileResult result) {
        AldaTorError error;
        if (!result.isSuccess) {
            if (result.isNoSpace) {
                error = AldaTorError.DOWNLOAD_SMALL_FILE_NO_LOCAL_SPACE;
            } else {
                error = AldaTorError.createByFormat(AldaTorError.DOWNLOAD_SMALL_FILE_CACHE_DIR_FAIL, result.errorMsg);
            }
            CalraDexLogger.e(TAG, error.getErrorMsg() + getLogMsg());
            return error;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Synchronized with onStop, so a cancel cannot interleave with clearing the reference.
     */
    private synchronized void releaseCall() {
        call = null;
    }

    private void closeBody(Response<ResponseBody> rsp) {
        if (rsp.body() != null) {
            rsp.body().close();
        }
    }

    @Override
    public CloudDataType getCloudDataType() {
        return cloudDataType;
    }

    @Override
    public CalraDexFile getCalraDexFile() {
        return calraDexFile;
    }

    @Override
    public synchronized void onStop(int stopType, int limitErrorCode) {
        if (call != null) {
            CalraDexLogger.i(TAG, "onStop stopType:" + stopType + " limitErrorCode:" + limitErrorCode + " " + getLogMsg());
            call.cancel();
        }
    }

    @Override
    public void run() {
        // Checking here avoids creating a cache file for a task that was already stopped.
        if (checkStop("download small file first stop ")) {
            return;
        }
        CalraDexLogger.i(TAG, "start download small file " + getLogMsg());
        GetDownloadCacheFileResult downloadCacheFileResult = CloudDownloadCacheUtil.newDownloadCacheFile(transferContext.getContext(), calraDexFile);
        AldaTorError error = parseGetDownloadCacheFileResult(downloadCacheFileResult);
        if (!error.isSuccess()) {
            CalraDexLogger.e(TAG, error.getErrorMsg() + getLogMsg());
            onFinish(error);
            return;
        }
        CalraDexLogger.i(TAG, "download small file start download, savePath:" + downloadCacheFileResult.file.getAbsolutePath() + getLogMsg());
        // Checked again because creating the cache file takes time and a stop may have arrived
        // meanwhile.
        if (checkStop("download small file second stop ")) {
            return;
        }
        Map<String, String> headers = getHeaders(calraDexFile);
        // Empty thumb info is passed as null.
        String thumbInfo = TextUtils.isEmpty(getThumbInfo(calraDexFile)) ? null : getThumbInfo(calraDexFile);
        try {
            Call<ResponseBody> tempCall = ServiceFactory.create(CloudHostService.class, calraDexFile.getLimitType())
                    .downloadFile(calraDexFile.getIoUrl(), headers, thumbInfo);
            // A stop landing between the second check and this assignment finds call null and
            // cancels nothing; the checkStop after the response still catches it.
            synchronized (this) {
                call = tempCall;
            }
            Response<ResponseBody> rsp = tempCall.execute();
            if (isDownloadRspError(rsp, downloadCacheFileResult)) {
                return;
            }
            // The cache URI is set on the file and persisted in the data store only after a
            // verified save, and before success is reported.
            calraDexFile.setCacheUri(downloadCacheFileResult.file.toURI().toString());
            getCloudDataBase().getCloudDataStore().updateCacheUri(calraDexFile.getCacheUri(), calraDexFile);
            CalraDexLogger.i(TAG, "download small file and save success " + getLogMsg());
            onFinish(AldaTorError.NO_ERROR);
        } catch (Exception exception) {
            doException(exception);
            return;
        } finally {
            // Clearing the call on every exit means a later onStop does not cancel a finished
            // request.
            releaseCall();
        }
    }

    @Override
    public void stop(int stopType, int limitErrorCode) {
        // Stopping goes through the shared transfer context rather than cancelling here; checkStop
        // reads its state, and this task is registered on it as a stop listener.
        transferContext.stop(stopType, limitErrorCode);
    }

}
