/*
 * Each read creates a new view of Dispatchers.IO that runs one task at a time, and the limit holds
 * only within that view.
 */
@file:JvmName("SubscriptionUtil")

package com.oplus.sos.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val defaultSimCard: CoroutineDispatcher
    get() {
        return Dispatchers.IO.limitedParallelism(1)
    }
