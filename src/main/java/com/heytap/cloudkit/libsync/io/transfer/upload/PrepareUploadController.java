/*
 * Reserves server storage for an upload, or learns that the server already holds the file.
 * doProcess returns at once when the file already carries a space id. Otherwise prepare sends the
 * size in whole megabytes, the MD5 and the share info, and applies the returned user route and
 * slice rule. doProcess then turns a failing code into an error, or saves either the server's
 * existing-file record or the new space id on the file and in the database for the data type. Each
 * outcome is reported through CalraDexTrack and returned as a PrepareUploadResult, whose second
 * flag is true only on the existing-file branch.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload;

import android.text.TextUtils;

import netservice.ServiceFactory;

import com.heytap.cloudkit.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.report.CalraDexTrack;
import com.heytap.cloudkit.libsync.io.slicerule.CloudSliceRuleController;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import header.HeaderCrypto;

/**
 * <p>上传准备协助类，申请上传空间并处理服务端已存在的文件</p>
 */
class PrepareUploadController {

    private final static String TAG = "PrepareUploadController";
    private static final int MB = 1024 * 1024;

    /**
     * Static helper only; throwing here also blocks construction through reflection.
     */
    private PrepareUploadController() {
        throw new IllegalStateException("new PrepareUploadController");
    }

    public static PrepareUploadResult doProcess(CalraDexFile file, CloudDataType type) {
        String printLog = CalraDexLogger.getPrintLog(type, file);
        // A space id already set on the file skips the server request and reports success with no
        // existing file.
        if (!TextUtils.isEmpty(file.getSpaceId())) {
            CalraDexLogger.i(TAG, "no need prepare spaceId:" + file.getSpaceId() + ", " + printLog);
            return new PrepareUploadResult(true, false, AldaTorError.NO_ERROR);
        }
        CalraDexLogger.i(TAG, "need prepare , spaceId is empty " + printLog);
        CloudBaseResponse<PrepareUploadRspData> prepareRsp = prepare(file, type);
        // Any code other than 200 is a failure, and the response data is not read on this path.
        if (prepareRsp.code != 200) {
            CalraDexLogger.e(TAG, String.format("run prepare failed,  code:%s, error_msg:%s, %s", prepareRsp.code, prepareRsp.errmsg, printLog));
            AldaTorError aldaTorError;
            // Code 9530 maps to the no-cloud-space error and is tracked as NO_SPACE rather than as
            // a general failure.
            if (prepareRsp.code == 9530) {
                CalraDexTrack.cloudSpaceResult(file, CalraDexTrack.CloudSpaceResultType.NO_SPACE, prepareRsp.code, prepareRsp.errmsg);
                aldaTorError = AldaTorError.UPLOAD_NO_CLOUD_SPACE;
            } else {
                // The proxy's network error code gets its own error so it stays distinct from
                // server-side failures; the code and message are formatted into the error.
                if (prepareRsp.code == CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode()) {
                    CalraDexTrack.cloudSpaceResult(file, CalraDexTrack.CloudSpaceResultType.NETWORK_ERROR, prepareRsp.code, prepareRsp.errmsg);
                    aldaTorError = AldaTorError.createByFormat(AldaTorError.PREPARE_UPLOAD_NETWORK_ERROR, String.valueOf(prepareRsp.code), prepareRsp.errmsg);
                } else {
                    CalraDexTrack.cloudSpaceResult(file, CalraDexTrack.CloudSpaceResultType.FAIL, prepareRsp.code, prepareRsp.errmsg);
                    aldaTorError = AldaTorError.createByFormat(AldaTorError.PREPARE_UPLOAD_FAIL, String.valueOf(prepareRsp.code), prepareRsp.errmsg);
                }
            }
            // Copies the server response details onto the error for callers.
            AldaTorError.setServerRspInfo(aldaTorError, prepareRsp);
            return new PrepareUploadResult(false, false, aldaTorError);
        }

        CloudDataBase cloudDataBase = CloudDataBase.getInstanceForType(type);
        // An existing cloud id takes priority over any space apply, so the upload is skipped. An
        // empty check payload is only logged and is still saved.
        if (prepareRsp.data.existingFile != null && !TextUtils.isEmpty(prepareRsp.data.existingFile.ocloudId)) {
            file.setCloudId(prepareRsp.data.existingFile.ocloudId);
            if (TextUtils.isEmpty(prepareRsp.data.existingFile.checkPayload)) {
                CalraDexLogger.e(TAG, "run prepare exist checkPayload is empty " + printLog);
            }
            CalraDexTrack.fileExist(file);
            file.setCheckPayload(prepareRsp.data.existingFile.checkPayload);
            int result = cloudDataBase.getCloudDataStore().saveExistFile(file.getCloudId(), file.getCheckPayload(), file);
            CalraDexLogger.i(TAG, String.format("run prepare upload success exist in server db.result:%s, %s", result, printLog));
            return new PrepareUploadResult(true, true, AldaTorError.NO_ERROR);
        } else if (prepareRsp.data.spaceApply == null || TextUtils.isEmpty(prepareRsp.data.spaceApply.applyId)) {
            CalraDexLogger.e(TAG, String.format("run prepare failed, rsp spaceId is empty, %s", printLog));
            CalraDexTrack.cloudSpaceResult(file, CalraDexTrack.CloudSpaceResultType.FAIL, -100, "run prepare failed, rsp spaceId is empty");
            return new PrepareUploadResult(false, false, AldaTorError.RSP_SPACE_ID_EMPTY);
        } else {
            //success
            CalraDexTrack.cloudSpaceResult(file, CalraDexTrack.CloudSpaceResultType.SUCCESS, 0, "success");
            // Setting the space id on the file makes a later doProcess call on the same file take
            // the early return at the top.
            file.setSpaceId(prepareRsp.data.spaceApply.applyId);
            int result = cloudDataBase.getCloudDataStore().saveSpaceId(prepareRsp.data.spaceApply.applyId, file);
            CalraDexLogger.i(TAG, String.format("run prepare success , applyId:%s, db.result:%s, %s", file.getSpaceId(),
                    result, printLog));
            return new PrepareUploadResult(true, false, AldaTorError.NO_ERROR);
        }
    }

    /**
     * Integer division plus one, so a size on an exact MB boundary still gains a whole MB:
     * 1,572,864 bytes gives 1 + 1 = 2, 1,048,576 bytes gives 2, and 0 bytes gives 1.
     */
    private static int getSizeByM(long fileSize) {
        return (int) (fileSize / MB + 1);
    }

    private static CloudBaseResponse<PrepareUploadRspData> prepare(CalraDexFile file, CloudDataType type) {
        int sizeByM = getSizeByM(file.getFileSize());
        // When this is reached from doProcess, the file's space id is empty, because a non-empty
        // one returns earlier.
        PrepareUploadRequest uploadParams = new PrepareUploadRequest(sizeByM, file.getSpaceId(), file.getMd5(),
                file.getShareInfo());
        CloudBaseResponse<PrepareUploadRspData> response = CloudHttpProxy.execute(ServiceFactory.create(CloudHostService.class).prepareUpload(
                file.getModule(), type.getType(), uploadParams));
        // The route and slice rule are stored only on code 200 and before doProcess reads the
        // body. A missing route or rule is logged but does not fail the call.
        if (response.code == 200) {
            if (response.data.userRoute != null) {
                HeaderCrypto.applyUserRoute(response.data.userRoute, "prepare");
            } else {
                CalraDexLogger.e(TAG, "prepare get userRoute null " + CalraDexLogger.getPrintLog(type, file));
            }
            if (response.data.sliceRule != null) {
                CloudSliceRuleController.saveSliceRule(response.data.sliceRule);
            } else {
                CalraDexLogger.e(TAG, "prepare get sliceRule null " + CalraDexLogger.getPrintLog(type, file));
            }
        }
        return response;
    }

}
