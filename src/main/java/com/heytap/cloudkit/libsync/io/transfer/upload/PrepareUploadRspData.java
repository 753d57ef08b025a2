package com.heytap.cloudkit.libsync.io.transfer.upload;

import com.heytap.cloudkit.libcommon.db.io.CloudSliceRule;
import com.heytap.aldator.libcommon.netrequest.bean.CalraDexRoute;

import androidx.annotation.Keep;

/**
 * <p>Prepare返回实体</p>
 */
@Keep
public class PrepareUploadRspData {

    /**
     * 用户路由
     */
    public CalraDexRoute userRoute;

    /**
     * 申请的空间信息
     */
    public CloudSpaceApplyResult spaceApply;

    /**
     * 存在旧数据,跳过后续流程
     */
    public CloudFileExistResult existingFile;

    /**
     * 分片规则
     */
    public CloudSliceRule sliceRule;

}
