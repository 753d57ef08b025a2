/*
 * Bean for a user's route, holding its address list plus the payload data and key for encrypting
 * and decrypting IO interface data.
 */
package com.heytap.aldator.libcommon.netrequest.bean;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Keep;

/**
 * Fields start as an empty list and empty strings, so they are non-null until a setter stores
 * null.
 */
@Keep
public class CalraDexRoute {
    /**
     * user关联的地址
     */
    private List<String> address = new ArrayList<>();
    /**
     * 用于加解密IO接口的数据
     */
    private String payloadData = "";
    /**
     * 用于加解密IO接口的密钥
     */
    private String payloadDek = "";

    public List<String> getAddress() {
        return address;
    }

    public String getPayloadData() {
        return payloadData;
    }

    public String getPayloadDek() {
        return payloadDek;
    }

    /**
     * Stores the given list reference as-is, with no null check.
     */
    public void setAddress(List<String> address) {
        this.address = address;
    }

    public void setPayloadData(String payloadData) {
        this.payloadData = payloadData;
    }

    public void setPayloadDek(String payloadDek) {
        this.payloadDek = payloadDek;
    }

    @Override
    public String toString() {
        // Logs only the address list, so payloadData and payloadDek stay out of log output; the
        // label reads CloudUserRoute.
        return "CloudUserRoute{" +
                "address=" + address +
                '}';
    }
}
