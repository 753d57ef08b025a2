/*
 * Response wrapper that holds one CalraDexLimitResult through a plain getter and setter, marked
 * @Keep so code shrinking leaves its members in place.
 */
package com.heytap.cloudkit.libsync.io.net;

import androidx.annotation.Keep;

@Keep
public class CalraDexLimitRsp {

    private CalraDexLimitResult limitSpeedMin;

    public CalraDexLimitResult getLimitSpeedMin() {
        return limitSpeedMin;
    }

    public void setLimitSpeedMin(CalraDexLimitResult limitSpeedMin) {
        this.limitSpeedMin = limitSpeedMin;
    }
}
