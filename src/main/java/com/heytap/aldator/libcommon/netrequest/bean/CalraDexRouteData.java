/*
 * Pairs a user route with a slice rule; both stay null until assigned.
 */
package com.heytap.aldator.libcommon.netrequest.bean;

import com.heytap.cloudkit.libcommon.db.io.CloudSliceRule;

import androidx.annotation.Keep;

@Keep
public class CalraDexRouteData {
    public CalraDexRoute userRoute = null;
    public CloudSliceRule sliceRule = null;

}
