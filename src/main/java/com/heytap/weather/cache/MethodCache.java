/*
 * Holds one process-wide MethodVO and a creation timestamp, reached through getInstance. Callers
 * store the value with setMethodVO, test it with isNull, and judge freshness by isExpired or by
 * comparing getCreateTime with getCacheTime.
 */
package com.heytap.weather.cache;

import com.heytap.weather.vo.MethodVO;

/**
 * methodVO缓存数据
 */
public class MethodCache {
    //methodVO内存数据缓存时间，7天
    private final long cacheTime = 7 * 24 * 3600 * 1000L;
    /**
     * Set when the singleton is built, not when a MethodVO is first stored, so age counts from
     * class initialization until setCreateTime is called.
     */
    private long createTime = System.currentTimeMillis();
    private MethodVO methodVO = null;
    private static MethodCache instance = new MethodCache();

    private MethodCache() {

    }

    public long getCacheTime() {
        return cacheTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MethodVO getMethodVO() {
        return methodVO;
    }

    /**
     * 判断methodVO数据是否过期
     *
     * @return
     */
    public Boolean isExpired() {
        // The window is 7 × 24 × 3600 × 1000 = 604,800,000 ms, and an age of exactly that is not
        // yet expired.
        if (System.currentTimeMillis() - this.createTime > cacheTime) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 判断methodVO是否为空
     *
     * @return
     */
    public Boolean isNull() {
        if (this.methodVO == null) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static MethodCache getInstance() {
        return instance;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMethodVO(MethodVO methodVO) {
        this.methodVO = methodVO;
    }
}
