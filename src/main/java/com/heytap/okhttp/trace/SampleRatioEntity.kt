/*
 * Immutable data class of three fields tagged with indexes 1 to 3; the defaults allow construction
 * with no arguments.
 */
package com.heytap.okhttp.trace

import cloudconfig.adapter.FieldIndex
import config.ConfigEntity

@ConfigEntity
data class SampleRatioEntity(@FieldIndex(index = 1) val sampleRatio: Int = 0,
                             @FieldIndex(index = 2) val updatePeriod: Int = 0,
                             @FieldIndex(index = 3) val uploadUrl: String = "")
