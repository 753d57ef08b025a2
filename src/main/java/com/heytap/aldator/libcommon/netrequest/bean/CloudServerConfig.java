/*
 * Server-delivered client config covering limits, forbidden windows, report thresholds, gzip,
 * slicing and service shutdown switches; nested objects stay null when absent.
 */
package com.heytap.aldator.libcommon.netrequest.bean;

import androidx.annotation.Keep;

@Keep
public class CloudServerConfig {
    /**
     * Default minimum record count, 300, before a report is triggered.
     */
    public static final int REPORT_MIN_COUNT = 300;

    /**
     * PAY H5 页面URL
     */
    public String payH5Url;

    /**
     * ALBUM DNS
     */
    public String albumDNS;

    /**
     * 探测后切域名重试次数
     */
    public int switchRecheckSize;

    /**
     * 探测后切域名重试避免时间
     */
    public int switchRecheckTime;

    /**
     * 客户端请求限流
     */
    public ClientQps clientQps;

    /**
     * 日志上报限流
     */
    public ClientQps clientLogQps;

    /**
     * 禁止请求的时间段
     */
    public ClientForbidden clientForbidden;

    /**
     * Reporting is on unless the config turns it off.
     */
    public boolean isReport = true;

    /**
     * 最小条数(满足一定数量再触发上报)
     */
    public int minUploadCount = REPORT_MIN_COUNT;

    /**
     * 一次上传数据量
     */
    public int batchUploadCount;

    /**
     * 是否打开 GZIP 压缩
     */
    public Gzip gzip;

    /**
     * 并行分片的数量
     */
    public int parallelSliceCount;

    /**
     * IO连接池最大空闲连接数
     */
    public int maxIoIdleConnections;

    /**
     * 是否关闭同步服务
     */
    public boolean shutdownSyncService = false;

    /**
     * 是否暂时下架服务
     */
    public boolean temporaryShutDown = false;

    /**
     * Printed by toString as null whatever it holds.
     */
    public TokenChecker tokenChecker;

    /**
     * Rate limit made of a time window and a request count.
     */
    @Keep
    public static class ClientQps {
        /**
         * 限流时间
         */
        public long time;
        /**
         * 请求总数限制
         */
        public int count;

        @Override
        public String toString() {
            return "ClientQps{" +
                    "time=" + time +
                    ", count=" + count +
                    '}';
        }
    }

    /**
     * Forbidden request window given by start and end timestamps.
     */
    @Keep
    public static class ClientForbidden {
        /**
         * 开始时间戳
         */
        public long startTime;

        /**
         * 结束时间戳
         */
        public long endTime;

        @Override
        public String toString() {
            return "ClientForbidden{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    /**
     * Gzip switch plus the length above which uploaded data is compressed.
     */
    @Keep
    public static class Gzip {
        /**
         * 是否开启GZIP压缩
         */
        public boolean enable;

        /**
         * 当上传的数据长度超过它时,对数据进行压缩上传
         */
        public long size;

        @Override
        public String toString() {
            return "Gzip{" +
                    "enable=" + enable +
                    ", size=" + size +
                    '}';
        }
    }

    /**
     * Has no fields.
     */
    public static class TokenChecker {

    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, and null ones print as null.
        return "CloudServerConfig{" +
                "payH5Url='" + payH5Url + '\'' +
                ", albumDNS='" + albumDNS + '\'' +
                ", switchRecheckSize=" + switchRecheckSize +
                ", switchRecheckTime=" + switchRecheckTime +
                ", clientQps=" + clientQps +
                ", clientLogQps=" + clientLogQps +
                ", clientForbidden=" + clientForbidden +
                ", isReport=" + isReport +
                ", minUploadCount=" + minUploadCount +
                ", batchUploadCount=" + batchUploadCount +
                ", gzip=" + gzip +
                ", parallelSliceCount=" + parallelSliceCount +
                ", maxIoIdleConnections=" + maxIoIdleConnections +
                ", shutdownSyncService=" + shutdownSyncService +
                ", temporaryShutDown=" + temporaryShutDown +
                ", tokenChecker=" + null +
                '}';
    }
}
