/*
 * Reports platform and vendor OS version facts that other code uses to choose behavior. Platform
 * checks compare Build.VERSION.SDK_INT with release codes on each call. Vendor OS checks read the
 * build's OS version number; three of them are cached through lazy values and the rest recompute
 * on every call. Every vendor OS check logs an exception and returns false. The ROM version string
 * is read once from system properties through AddonSupportApiManager and then cached.
 */
package com.oplus.sos.utils

import android.os.Build
import android.text.TextUtils
import com.oplus.os.OplusBuild

/**
 * operating system version
 */
object OsVersionUtils {
    /**
     * Each lazy runs its compute function at most once, so a read that threw is remembered as
     * false for the rest of the process.
     */
    private val os24OrLater = lazy { computeOs24OrLater() }
    private val os23OrLater = lazy { computeOs23OrLater() }
    private val os22OrLater = lazy { computeOs22OrLater() }

    /**
     * Read from Build on every access, not cached.
     */
    @JvmStatic
    val sdkInt: Int get() = Build.VERSION.SDK_INT
    /**
     * Filled on the first getRomVersion call. getFirstNonEmptyProperty never returns null, so the
     * later !! cannot fail, and an empty result is cached as well and never read again.
     */
    private var romVersion: String? = null

    @JvmStatic
    fun getRomVersion(): String {
        if (romVersion == null) {
            // OEM build prop, falling back to the opporom key
            romVersion = getFirstNonEmptyProperty("ro.build.version.oplusrom", "ro.build.version.opporom")
        }
        return romVersion!!
    }

    // Reads a system property value; returns empty string when absent.
    private fun getSystemProperty(key: String): String {
        // AddonSupportApiManager.getSystemPropertyString picks the wrapper or the legacy API.
        return AddonSupportApiManager.getSystemPropertyString(key)
    }

    // Returns the first non-empty property value between two keys.
    private fun getFirstNonEmptyProperty(primary: String, fallback: String): String {
        // The primary value wins unless it is empty. With the primary unset and the fallback set,
        // the fallback value is returned; with both unset, the result is empty.
        val primaryValue = getSystemProperty(primary)
        return if (TextUtils.isEmpty(primaryValue)) {
            getSystemProperty(fallback)
        } else {
            primaryValue
        }
    }

    /**
     * Each check uses a strict greater-than against the previous release code, which means at
     * least the named release. For example, SDK 35 passes isAndroid15Plus but not isAndroid16Plus.
     */
    @JvmStatic
    fun isAndroid16Plus(): Boolean = Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM

    @JvmStatic
    fun isAndroid14Plus(): Boolean = Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU

    @JvmStatic
    fun isAndroid15Plus(): Boolean = Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    /**
     * These flags, like isSupported, are constant true, so any branch guarded by them always takes
     * the enabled path.
     */
    @JvmStatic
    fun isFlagEnabledS(): Boolean = true
    @JvmStatic
    fun isFlagEnabledM(): Boolean = true
    @JvmStatic
    fun isFlagEnabledL(): Boolean = true

    /**
     * Strictly greater: a vendor OS version of 24 gives false and 25 gives true. As in the other
     * checks, an exception is logged under the top stack frame's class name and mapped to null,
     * which the elvis operator turns into false.
     */
    @JvmStatic
    fun isOplusOsVersionAbove24(): Boolean {
        return try {
            OplusBuild.getOplusOSVERSION() > 24
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${e.message}")
            null
        } ?: false
    }

    @JvmStatic
    fun isOplusOsVersionAtLeast29(): Boolean {
        return try {
            OplusBuild.getOplusOSVERSION() >= 29
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${e.message}")
            null
        } ?: false
    }

    @JvmStatic
    fun isOplusOsVersionAtLeast31(): Boolean {
        return try {
            OplusBuild.getOplusOSVERSION() >= 31
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${e.message}")
            null
        } ?: false
    }

    /**
     * A failed read also returns false here, so a failure is not treated as an old version.
     */
    @JvmStatic
    fun isOplusOsVersionAtMost23(): Boolean {
        return try {
            OplusBuild.getOplusOSVERSION() <= 23
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${e.message}")
            null
        } ?: false
    }

    @JvmStatic
    fun isOplusOsVersionIs24(): Boolean {
        return try {
            OplusBuild.getOplusOSVERSION() == 24
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${e.message}")
            null
        } ?: false
    }

    @JvmStatic
    fun isSupported(): Boolean = true
    fun isOs24OrLater(): Boolean = os24OrLater.value

    @JvmStatic
    private fun computeOs24OrLater(): Boolean {
        return try {
            OplusBuild.getOplusOSVERSION() >= 24
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${e.message}")
            null
        } ?: false
    }

    fun isOs22OrLater(): Boolean = os22OrLater.value

    @JvmStatic
    private fun computeOs22OrLater(): Boolean {
        return try {
            // Greater than 21 is the same as at least 22 for integer versions.
            OplusBuild.getOplusOSVERSION() > 21
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${e.message}")
            null
        } ?: false
    }

    fun isOs23OrLater(): Boolean = os23OrLater.value

    @JvmStatic
    private fun computeOs23OrLater(): Boolean {
        return try {
            OplusBuild.getOplusOSVERSION() >= 23
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${e.message}")
            null
        } ?: false
    }
}
