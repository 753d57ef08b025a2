/*
 * Resolves SOS feature settings for the rest of the app. Each value comes first from
 * BuildFlags.specialFunctionBean. When that bean or its field is null, a fallback is chosen by the
 * India special-function flag. The flag is read once, lazily, through the application context,
 * while the bean is read again on every access. isUsePowerBtnOn is the one value that can stay
 * null, when neither the config nor the India flag supplies it.
 */
package com.oplus.sos.feature

import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.OsVersionUtils
import satellite.AppContextHolder
import satellite.BuildFlags

object SpecialFunction {
    /**
     * Computed on first access and cached for the process, so later changes to the setting are not
     * seen. It defaults to false.
     */
    private val INDIA_SOS_SPECIAL_FUNCTION: Boolean by lazy {
        AppContextHolder.applicationContext.let {
            BuildFlags.getBooleanSetting(
                it,
                "oppo.common_center.india.sos.special.function",
                "com.oplus.sos.india_special_function",
                false,
            )
        }
    }

    val isIndiaVersion: Boolean
        get() = INDIA_SOS_SPECIAL_FUNCTION.also {
            LogUtil.logDebugTagged(TAG, "isIndia = $it")
        }

    val isSupportLowBattery: Boolean
        /**
         * 当前版本是否需要添加低电量提醒
         */
        get() = BuildFlags.supportLowBattery

    /**
     * 从 feature 获取配置
     * @param switchName
     * @return
     */
    fun getSwitch(switchName: String): BaseSwitchBean? {
        return when (switchName) {
            SWITCH_AUTO_CALL -> autoCallSwitch
            SWITCH_USE_POWER_BTN -> usePowerBtnSwitch
            // Any other name yields null, which sends callers to their India-based fallback.
            SWITCH_PLAY_TONE -> playToneSwitch
            else -> null
        }
    }

    /**
     * 获取某个 switch 的默认值
     * @param switchName
     * @return
     */
    private fun getSwitchDefaultValue(switchName: String): Boolean {
        // Example: with no config, or a null defaultValue, India gives true and other regions
        // false.
        return getSwitch(switchName)?.getDefaultValue() ?: isIndiaVersion
    }

    /**
     * SwitchBean 是否支持phoneClone
     * @param switchName
     * @return
     */
    fun isSwitchSupportPhoneClone(switchName: String): Boolean {
        // The fallback is the reverse of the default value: India gives false, other regions true.
        return getSwitch(switchName)?.isSupportPhoneClone() ?: !isIndiaVersion
    }

    /* 自动拨号 Start ***********************************************************************************************************/
    val autoCallSwitch: AutoCallSwitchBean?
        get() = BuildFlags.specialFunctionBean?.autoCallSwitch

    fun getAutoCallSwitchDefaultValue(): Boolean {
        return getSwitchDefaultValue(SWITCH_AUTO_CALL)
    }

    /* 自动拨号 End *************************************************************************************************************/

    /* 播放提示音 Start ********************************************************************************************************/
    val playToneSwitch: PlayToneSwitchBean?
        get() = BuildFlags.specialFunctionBean?.playToneSwitch

    fun getPlayToneSwitchDefaultValue(): Boolean {
        return getSwitchDefaultValue(SWITCH_PLAY_TONE)
    }
    /* 播放提示音 End **********************************************************************************************************/

    /* 一键电话呼救 Start ******************************************************************************************************/
    /**
     * 一键电话呼救按键开关是否打开
     */
    val isUsePowerBtnOn: Boolean?
        get() = usePowerBtnSwitch?.isSwitchOn ?: if (isIndiaVersion) true else null

    /**
     * 一键拨打电话呼救功能开关是否显示并可用
     */
    val isUsePowerBtnEnabled: Boolean
        get() = usePowerBtnSwitch?.isClickable ?: !isIndiaVersion

    /**
     * 一键拨打电话呼救按键功能开关
     * @return SwitchBean
     */
    val usePowerBtnSwitch: UsePowerBtnSwitchBean?
        get() = BuildFlags.specialFunctionBean?.usePowerBtnSwitch

    /**
     * 触发呼救的默认按键次数
     * @return 5 或者 3
     */
    val pressTimesToLaunchSOS: Int
        /**
         * 获取触发呼救功能的按键次数
         * @return
         */
        get() = usePowerBtnSwitch?.pressTimesToLaunchSOS ?: if (isIndiaVersion) PRESS_TIMES_INDIA else PRESS_TIMES_DEFAULT
    /* 一键电话呼救 End ********************************************************************************************************/
    const val DEFAULT_EMERGENCY_NUMBER_INDIA: String = "112"
    private const val TAG = "SpecialFunction"
    private const val SWITCH_OFF = false
    private const val SWITCH_ON = true

    /**
     * 一键拨号开关
     */
    const val SWITCH_AUTO_CALL: String = "auto_call"

    /**
     * 电话呼救开关
     */
    const val SWITCH_USE_POWER_BTN: String = "use_power_btn"

    /**
     * 播放提示音开关
     */
    const val SWITCH_PLAY_TONE: String = "play_tone"
    /**
     * pressTimesToLaunchSOS uses these only when the config has no count: 3 presses for India, 5
     * elsewhere.
     */
    const val PRESS_TIMES_DEFAULT: Int = 5
    const val PRESS_TIMES_INDIA: Int = 3
    /**
     * maxEmergencyContactsSize fallbacks: 5 contacts for India, 3 elsewhere.
     */
    private const val MAX_CONTACTS_INDIA = 5
    private const val MAX_CONTACTS_COMMON = 3

    val isSupportIntentToPermissionCenter by lazy {
        // Lazy, so evaluated once. The feature must not be disabled and
        // OsVersionUtils.isOplusOsVersionAtLeast31 must hold.
        !BuildFlags.isFeatureDisabled && OsVersionUtils.isOplusOsVersionAtLeast31()
    }

    /**
     * Without a configured number, India gets "112" at position 0 and other regions get null.
     */
    val defaultEmergencyNumber: DefaultEmergencyNumberBean?
        /**
         * 从 config 中获取默认的紧急联系人
         * @return
         */
        get() = BuildFlags.specialFunctionBean?.defaultEmergencyNumber
            ?: if (isIndiaVersion) DefaultEmergencyNumberBean(DEFAULT_EMERGENCY_NUMBER_INDIA, 0) else null
    /**
     * A configured value, even 0, is kept as is. Only a null value falls back.
     */
    val maxEmergencyContactsSize: Int
        /**
         * 从 config 中获取最大紧急联系人数量
         * @return 5 或者 3
         */
        get() = BuildFlags.specialFunctionBean?.maxContactsSize
            ?: if (isIndiaVersion) MAX_CONTACTS_INDIA else MAX_CONTACTS_COMMON
}
