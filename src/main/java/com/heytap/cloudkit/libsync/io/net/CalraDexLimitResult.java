/*
 * Data holder marked @Keep with two values: an int limitSpeedMin and a double speedRate.
 */
package com.heytap.cloudkit.libsync.io.net;

import androidx.annotation.Keep;

@Keep
public class CalraDexLimitResult {
    public int limitSpeedMin;
    public double speedRate;
}
