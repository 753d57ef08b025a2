/*
 * Preferences object backed by its named file. It reports whether the stored test-environment flag
 * equals 1.
 */
package sos.prefs

import com.oplus.sos.utils.BasePrefs

object BrivitorPrefs : BasePrefs() {

    private val PREF_NAME = "brivitor_config"
    private const val KEY_TEST_ENVIRONMENT = "test_environment_key"
    private const val TEST_ENVIRONMENT_ENABLED = 1

    /**
     * The value is read once, lazily, so later changes to the stored value are not reflected here.
     * A missing key defaults to 0, which means disabled.
     */
    private val testEnvironment by lazy {
        getInt(KEY_TEST_ENVIRONMENT, 0) == TEST_ENVIRONMENT_ENABLED
    }

    @JvmStatic
    fun isTestEnvironment(): Boolean = testEnvironment

    override fun getSharedPreferencesName(): String = PREF_NAME
}
