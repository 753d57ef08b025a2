/*
 * Builds the request bodies for the three metadata endpoints, each wrapped in a RequestParam:
 * recovery download, system version report and batch upload. Only the upload body carries real
 * content in its transparent field, a JSON form of the given version, while the other two always
 * send an empty transparent string.
 */
package com.heytap.cloudkit.libsync.metadata.repository;

import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupRequest;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupTransparent;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudRecoveryRequest;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudReportSysVersionRequest;

import java.util.List;

import util.GsonJsonParser;

public class RequestParamWrapper {

    /**
     * 获取恢复数据 参数帮助类
     * @param zone 业务空间
     * @param requestSource 请求来源
     * @param sysVersion 同步时间戳
     * @param isFullRecovery 是否全量恢复
     * @param requestDataOriginType 记录类型版本
     * @return 恢复请求参数
     */
    public static RequestParam<CloudRecoveryRequest> getDownloadBatchMetaDataParam(String zone,
                                                                                   String requestSource,
                                                                                           long sysVersion,
                                                                                           boolean isFullRecovery,
                                                                                           int requestDataOriginType) {
        // requestDataOriginType becomes the record type version, and isFullRecovery is passed
        // through unchanged.
        final CloudRecoveryRequest param = new CloudRecoveryRequest();
        param.setRequestSource(requestSource);
        param.setSysVersion(sysVersion);
        param.setTransparent("");
        param.setZone(zone);
        param.setFullRecovery(isFullRecovery);
        param.setRecordTypeVersion(requestDataOriginType);
        return new RequestParam<>(param);
    }

    /***
     * 上报元数据的系统版本号 参数帮助类
     * @param zone 业务空间
     * @param sysVersion   同步时间戳
     * @param totalCount   数据量
     * @return 上报请求参数
     */
    public static RequestParam<CloudReportSysVersionRequest> getReportMetaDataSysVersionParam(String zone, long sysVersion, long totalCount) {
        // The total count is sent with the version so the server gets both in one report.
        final CloudReportSysVersionRequest param = new CloudReportSysVersionRequest();
        param.setZone(zone);
        param.setSysVersion(sysVersion);
        param.setTotalCount(totalCount);
        param.setTransparent("");
        return new RequestParam<>(param);
    }

    /**
     * 批量上传元数据 参数帮助类
     * @param zone 业务空间
     * @param requestSource 请求来源
     * @param records 上传的元数据数据
     * @param sysVersion 同步时间戳
     * @param requestDataOriginType 记录类型版本
     * @return 备份请求参数
     */
    public static RequestParam<CloudBackupRequest> getUploadBatchMetaDataParam(String zone,
                                                                               String requestSource,
                                                                               List<CloudMetaDataRecord> records,
                                                                               long sysVersion,
                                                                               int requestDataOriginType) {
        // The records list is set on the request as given, without filtering or copying in this
        // method.
        final CloudBackupRequest param = new CloudBackupRequest();
        param.setRecords(records);
        param.setRequestSource(requestSource);
        param.setZone(zone);
        // The version is wrapped in a CloudBackupTransparent and serialized to JSON. The
        // repository passes its transparent argument here as sysVersion.
        CloudBackupTransparent transparent = new CloudBackupTransparent();
        transparent.setSysVersion(sysVersion);
        final String transparentString = GsonJsonParser.toJson(transparent);
        // Falls back to "" when serialization yields null, so the field is never null.
        param.setTransparent(null != transparentString ? transparentString : "");
        param.setRecordTypeVersion(requestDataOriginType);
        return new RequestParam<>(param);
    }
}
