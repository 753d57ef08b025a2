package com.usertrace.cdo.usertrace.domain.dto;

/** Stand-in for the vendor log service's upload order: which trace, which time span, Wi-Fi only or not. */
public class UserTraceConfigDto {
    private long traceId;
    private long beginTime;
    private long endTime;
    private int force;

    public long getTraceId() {
        return traceId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getForce() {
        return force;
    }
}
