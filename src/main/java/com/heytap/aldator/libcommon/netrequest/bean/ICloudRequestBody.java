package com.heytap.aldator.libcommon.netrequest.bean;

import androidx.annotation.Keep;

/**
 * Lets the caller say whether the body writes a header first and how long that header is.
 */
@Keep
public interface ICloudRequestBody {


    /**
     * 设置是否写文件头
     *
     * @param writeForHead 是否写文件头
     */
    void setWriteForHead(boolean writeForHead);


    /**
     * 设置写文件头时文件头的长度
     *
     * @param writeLengthForHead 写文件头时需要的数据长度
     */
    void setWriteLengthForHead(int writeLengthForHead);

}
