@file:JvmName("SubscriptionUtil")

package com.oplus.sos.utils

import lj.h0_2
import lj.y0_2

/**
 * Evaluated on every read; nothing is cached between calls.
 */
val defaultSimCard: h0_2
    get() {
        return y0_2.a().V0(1)
    }
