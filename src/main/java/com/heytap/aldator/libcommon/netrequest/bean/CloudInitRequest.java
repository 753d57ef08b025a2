/*
 * Init request body carrying the push registration id.
 */
package com.heytap.aldator.libcommon.netrequest.bean;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Keep;

@Keep
public class CloudInitRequest {

    /**
     * Pins the JSON key so renaming the field keeps the wire format.
     */
    @SerializedName("pushRegId")
    public String pushRegId;


}
