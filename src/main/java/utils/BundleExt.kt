package utils

import android.os.Bundle

/** Bundle reads that answer the default (0, null) instead of throwing on a bad parcel. */
fun Bundle.getLongSafely(key: String): Long = runCatching { getLong(key) }.getOrDefault(0L)

fun Bundle.getIntSafely(key: String): Int = runCatching { getInt(key) }.getOrDefault(0)

fun Bundle.getStringSafely(key: String): String? = runCatching { getString(key) }.getOrNull()

fun Bundle.getLongArraySafely(key: String): LongArray? = runCatching { getLongArray(key) }.getOrNull()
