/*
 * Static entry point for the earthquake test hooks: each public method forwards to one strategy
 * chosen once per process. That strategy is the preference-driven hooks when testing is enabled,
 * or the pass-through default otherwise. Test enablement and the strategy are both lazy, so the
 * first call fixes them and later preference changes do not switch strategy. The preference-driven
 * hooks still re-read their numbers on every call. Several methods take a flag or inspect a
 * location's provider to choose between two hooks.
 */
package app.earthquake2

import android.app.NotificationManager
import android.location.Location
import com.brivitor.sdk.utils.PreferencesHelper
import com.oplus.earthquake.data.EarthquakeAddress
import com.oplus.earthquake.data.EarthquakeInfoData
import com.oplus.sos.utils.AssistanceUrlUtils
import satellite.AppContextHolder

object EarthquakeTestManager {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
     * strategy.
     */
    private val hookLazy = lazy { createStrategy() }

    /**
     * Computed on first use and cached; turning the preference off later has no effect until the
     * process restarts.
     */
    private val testEnabledLazy = lazy { computeTestEnabled() }

    private fun getStrategy(): EarthquakeTestHook = hookLazy.value

    private fun readTestEnabledPref(): Boolean {
        PreferencesHelper.init(AppContextHolder.getApplicationContext())
        return PreferencesHelper.getBoolean("test_key_for_earthquake", false)
    }

    @JvmStatic
    fun resetTestNumbers() {
        // Acts only when testing is enabled and the reset_retry preference is 1. It then stores 0
        // and an empty list, after which the hooks see the numbers [0].
        if (isTestEnabled()) {
            if (PreferencesHelper.getInt("reset_retry", 0) == 1) {
                PreferencesHelper.init(AppContextHolder.getApplicationContext())
                PreferencesHelper.putInt("eq_test_number", 0)
                PreferencesHelper.putString("eq_test_numbers", "")
            }
        }
    }

    @JvmStatic
    fun isTestEnabled(): Boolean = testEnabledLazy.value

    /**
     * Either source enables testing; the preference is read only if the first check returns false.
     */
    private fun computeTestEnabled(): Boolean =
        AssistanceUrlUtils.isTestKeyEnabled() || readTestEnabledPref()

    /**
     * Calling isTestEnabled here forces the enablement lazy first, so strategy creation always
     * follows the cached flag.
     */
    private fun createStrategy(): EarthquakeTestHook =
        if (isTestEnabled()) {
            EarthquakeTestHooks()
        } else {
            DefaultEarthquakeTestHooks()
        }

    @JvmStatic
    fun resolveBooleanFlag(defaultValue: Boolean): Boolean = getStrategy().resolveBooleanFlag(defaultValue)

    @JvmStatic
    fun applyDataBeanFilter(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean? = getStrategy().filterDataBean(source)

    @JvmStatic
    fun filterEarthquakeInfo(source: EarthquakeInfoData?): EarthquakeInfoData? = getStrategy().filterEarthquakeInfo(source)

    @JvmStatic
    fun filterStringValue(source: String?): String? = getStrategy().filterStringValue(source)

    @JvmStatic
    fun resolveIntValue(defaultValue: Int): Int = getStrategy().resolveIntValue(defaultValue)

    @JvmStatic
    fun resolveGovTypeName(defaultGovType: String): String = getStrategy().resolveGovType(defaultGovType)

    /**
     * Dispatches by provider name: a null location has a null provider and comes back as null, and
     * providers other than gps or network pass through untouched.
     */
    @JvmStatic
    fun filterProviderLocation(source: Location?): Location? =
        when (source?.provider) {
            "gps" -> getStrategy().adjustGpsLocation(source)
            "network" -> getStrategy().adjustNetworkLocation(source)
            else -> source
        }

    @JvmStatic
    fun triggerLocationManagerRuntimeError() {
        getStrategy().throwLocationManagerRuntimeError()
    }

    @JvmStatic
    fun triggerLocationManagerSecurityError() {
        getStrategy().throwLocationManagerSecurityError()
    }

    @JvmStatic
    fun triggerLocationUpdatesRuntimeError() {
        getStrategy().throwLocationUpdatesRuntimeError()
    }

    @JvmStatic
    fun triggerLocationUpdatesSecurityError() {
        getStrategy().throwLocationUpdatesSecurityError()
    }

    /**
     * isSpeed picks the speed hook, otherwise the accuracy hook, each keyed to its own test
     * number.
     */
    @JvmStatic
    fun resolveFloatValue(
        defaultValue: Float,
        isSpeed: Boolean,
    ): Float =
        if (isSpeed) {
            getStrategy().resolveSpeedFloat(defaultValue)
        } else {
            getStrategy().resolveAccuracyFloat(defaultValue)
        }

    /**
     * useAlt picks between two filters that check different numbers.
     */
    @JvmStatic
    fun filterEarthquakeInfoChoice(
        source: EarthquakeInfoData?,
        useAlt: Boolean,
    ): EarthquakeInfoData? =
        if (useAlt) {
            getStrategy().filterEarthquakeInfoByAlt(source)
        } else {
            getStrategy().filterEarthquakeInfoByMode(source)
        }

    @JvmStatic
    fun selectNotificationManager(
        source: NotificationManager?,
        useAlt: Boolean,
    ): NotificationManager? =
        if (useAlt) {
            getStrategy().filterNotificationManagerAlt(source)
        } else {
            getStrategy().filterNotificationManager(source)
        }

    @JvmStatic
    fun selectDataBean(
        source: EarthquakeInfoData.DataBean?,
        useAlt: Boolean,
    ): EarthquakeInfoData.DataBean? =
        if (useAlt) {
            getStrategy().filterDataBeanByAlt(source)
        } else {
            getStrategy().filterDataBeanByMode(source)
        }

    @JvmStatic
    fun resolveEnabledFlag(defaultValue: Boolean): Boolean = getStrategy().resolveEnabledFlag(defaultValue)

    @JvmStatic
    fun applySecondaryDataBeanFilter(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean? = getStrategy().filterDataBeanSecondary(source)

    /**
     * Same dispatch as filterProviderLocation, but to the filter hooks, which drop locations
     * without changing their time.
     */
    @JvmStatic
    fun filterProviderLocationAlt(source: Location?): Location? =
        when (source?.provider) {
            "gps" -> getStrategy().filterGpsLocation(source)
            "network" -> getStrategy().filterNetworkLocation(source)
            else -> source
        }

    @JvmStatic
    fun resolveSignatureType(defaultType: String): String = getStrategy().resolveSignatureType(defaultType)

    /**
     * May throw when testing is enabled, since the preference-driven address hook can raise an
     * Exception.
     */
    @JvmStatic
    fun resolveAddress(source: EarthquakeAddress?): EarthquakeAddress? = getStrategy().filterAddress(source)

    @JvmStatic
    fun resolveSampleInterval(defaultInterval: Int): Int = getStrategy().resolveSampleInterval(defaultInterval)

    @JvmStatic
    fun resolveUnknownType(defaultName: String): String = getStrategy().resolveUnknownTypeName(defaultName)
}
