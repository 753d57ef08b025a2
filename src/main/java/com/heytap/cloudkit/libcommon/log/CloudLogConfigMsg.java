/*
 * Plain bean carrying a log-upload configuration: a time window, device and account identifiers, a
 * trace id and package, and a force value, each a String with a getter and setter. CloudPushLogMsg
 * holds it as its content.
 */
package com.heytap.cloudkit.libcommon.log;

import androidx.annotation.Keep;

@Keep
public class CloudLogConfigMsg {
    /**
     * Begin and end times are raw strings; nothing here parses them or checks that begin precedes
     * end.
     */
    private String beginTime;
    private String endTime;
    private String imei;
    private String openId;
    private String traceId;
    /**
     * force is a String, not a boolean, so this class imposes no format on its value.
     */
    private String force;
    private String registrationId;
    private String tracePkg;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getForce() {
        return force;
    }

    public String getImei() {
        return imei;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getTracePkg() {
        return tracePkg;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setTracePkg(String tracePkg) {
        this.tracePkg = tracePkg;
    }
}
