/*
 * Helpers for an emergency info form. They convert stored blood type, Rh and sex values into
 * spinner indexes or numeric codes, and they pick test or production keys, URLs and SMS numbers. A
 * stored blood value is a base type with an optional trailing "+" or "-". `getSaveBloodTypeValue`
 * builds that value, and `toBaseBloodType`, `toRhTypeValue` and `getRhCode` take it apart. Every
 * test-or-production choice reads `isTestMode` again on each access, so flipping the preference
 * takes effect at once.
 */
package sos.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import androidx.preference.PreferenceManager
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.service.FloatWindowService
import com.oplus.sos.utils.AssistanceUrlUtils
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSUtils
import satellite.AppContextHolder
import satellite.ArrayRes
import satellite.ColorRes
import satellite.DimenRes

object EldeTorUtil {
    private const val TAG = "EldeTorUtil"

    /**
     * Chosen on every read from `isTestMode`; nothing is cached.
     */
    @JvmStatic
    val publicKey: String
        get() = if (isTestMode) {
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQClLo+s+stj2Gcg/LIDErAiuPbcVN+VrNyAskrYcAU6DKstwtD5g1i3bHrpu4wCecb3hpXu903Z/4Q73zhcf4OEWBH3/0PtTxCSMqLjTeOtRkqOiM58xMzDUSkcW3Xr0h6jBjz2068SWu+HJXxyieksMH5rbyQtr0BLid5uQE/W2QIDAQAB"
        } else {
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCmIWkvF5mRymdyOpd3UMDD9Ke+Rsj/qkSh3AGGg4b5g7EwRTeUl7wK7jOrazrweexrokRF76bMymm8rrJ5iR9mTj+DCQ5rMWg6X8jsJNWHmT/Sc78Z+IZzHlM5hB4y2KX0uzfxsHCd80tItyywo9m7i8zhr4IYvuy2xQsx5kvv3wIDAQAB"
        }

    @JvmStatic
    fun hideSoftInput(activity: Activity) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * Treats `values` and `strings` as parallel arrays: it finds `index` in `values` and returns
     * the entry at that position in `strings`. Example: values ["a","b"], strings ["X","Y"], index
     * "b" gives position 1, so it returns "Y". An unmatched index falls back to `defaultIndex`.
     */
    @JvmStatic
    fun getStringFromArray(
        index: String, strings: Array<String>, values: Array<String>,
        defaultIndex: Int = 0
    ): String {
        if (TextUtils.isEmpty(index) || strings.isEmpty() || values.isEmpty()) {
            return ""
        }
        val getIndex = indexOfOrDefault(index, values, defaultIndex)
        // Returns "" when the position is at or past the end of `strings`, for example when
        // `values` is longer or `defaultIndex` is too large.
        return if (getIndex >= strings.size) {
           ""
        } else {
            LogUtil.logDebugTagged(TAG, "getStringFromArray")
            strings[getIndex]
        }
    }

    /**
     * Strips the Rh suffix, then matches against the first five entries of the blood type array,
     * so that array must have at least five entries. Any other value, including "", gives 5.
     */
    @JvmStatic
    fun getBloodTypeIndex(context: Context, bloodTypeSelect: String): Int {
        val value = toBaseBloodType(bloodTypeSelect)
        val bloodTypes = context.resources.getStringArray(ArrayRes.BLOOD_TYPES)
        return when (value) {
            bloodTypes[0] -> 0
            bloodTypes[1] -> 1
            bloodTypes[2] -> 2
            bloodTypes[3] -> 3
            bloodTypes[4] -> 4
            else -> 5
        }
    }

    @JvmStatic
    fun toBaseBloodType(bloodTypeSelect: String): String {
        val bloodTypeValueFromData =
            if (bloodTypeSelect.contains("+") || bloodTypeSelect.contains("-")) {
                bloodTypeSelect.substring(0, bloodTypeSelect.length - 1)
            } else {
                bloodTypeSelect
            }
        LogUtil.logDebugTagged(
            "EldeTorUtil",
            "getSelectBloodTypeValueFromData, is bloodType change? " + TextUtils.equals(
                bloodTypeSelect, bloodTypeValueFromData
            )
        )
        return bloodTypeValueFromData
    }

    /**
     * Example: "A" with "positive" gives "A+". "H/H" and "not_set" never get a suffix, and an
     * rhType other than "positive" or "negative" returns `bloodType` unchanged.
     */
    @JvmStatic
    fun getSaveBloodTypeValue(bloodType: String, rhType: String): String {
        LogUtil.logDebugTagged(TAG, "getSaveBloodTypeValueFromBloodAndRhType")
        var result = bloodType
        if (bloodType.isEmpty()) {
            return ""
        }

        if ("H/H" != bloodType && "not_set" != bloodType) {
            if (rhType == "positive") {
                result = "$bloodType+"
            } else if (rhType == "negative") {
                result = "$bloodType-"
            }
        }
        return result
    }

    /**
     * Needs an exact match with the first two array entries; anything else gives 2.
     */
    @JvmStatic
    fun getRhTypeIndex(context: Context, rhType: String): Int {
        val rhTypes = context.resources.getStringArray(ArrayRes.RH_TYPES)
        return when (rhType) {
            rhTypes[0] -> 0
            rhTypes[1] -> 1
            else -> 2
        }
    }

    /**
     * "+" is checked before "-", so a value containing both gives "positive".
     */
    @JvmStatic
    fun toRhTypeValue(rhType: String): String {
        if (TextUtils.isEmpty(rhType)) return "not_set"
        return if (rhType.contains("+")) {
            "positive"
        } else if (rhType.contains("-")) {
            "negative"
        } else {
            "not_set"
        }
    }

    /**
     * The code order differs from the array order: entry 0 gives 4, entries 1 to 3 keep their
     * position, entry 4 gives 5, and no match gives 0.
     */
    @JvmStatic
    fun getBloodGroupCode(context: Context, bloodTypeSelect: String): Int {
        val selectTypeValue = toBaseBloodType(bloodTypeSelect)
        var bloodType = 0
        val bloodTypes = context.resources.getStringArray(ArrayRes.BLOOD_TYPES)
        if (selectTypeValue == bloodTypes[0]) {
            bloodType = 4
        } else if (selectTypeValue == bloodTypes[1]) {
            bloodType = 1
        } else if (selectTypeValue == bloodTypes[2]) {
            bloodType = 2
        } else if (selectTypeValue == bloodTypes[3]) {
            bloodType = 3
        } else if (selectTypeValue == bloodTypes[4]) {
            bloodType = 5
        }
        return bloodType
    }

    /**
     * Returns the Rh word of a combined value, so "B-" gives "negative". Empty values and values
     * containing "H/H" give "".
     */
    @JvmStatic
    fun getBloodTypeValue(bloodTypeSelect: String): String {
        return if (bloodTypeSelect.isEmpty() || bloodTypeSelect.contains("H/H")) {
            ""
        } else {
            toRhTypeValue(bloodTypeSelect)
        }
    }

    /**
     * Matches `toRhTypeValue`: "+" gives 1, "-" gives 2, and anything else gives 0. "+" wins when
     * both signs are present.
     */
    @JvmStatic
    fun getRhCode(rhTypeSelect: String): Int {
        return if (rhTypeSelect.contains("+")) {
            1
        } else if (rhTypeSelect.contains("-")) {
            2
        } else {
            0
        }
    }

    /**
     * Swaps the first two positions compared with `getSexIndex`: entry 0 gives 2, entry 1 gives 1,
     * and no match gives 0.
     */
    @JvmStatic
    fun getSexCode(context: Context, sexSelect: String): Int {
        val sexes = context.resources.getStringArray(ArrayRes.SEXES)
        return if (sexSelect == sexes[0]) {
            2
        } else if (sexSelect == sexes[1]) {
            1
        } else {
            0
        }
    }

    @JvmStatic
    fun getSexIndex(context: Context, sexSelect: String): Int {
        val sexes = context.resources.getStringArray(ArrayRes.SEXES)
        return if (sexSelect == sexes[0]) {
            0
        } else if (sexSelect == sexes[1]) {
            1
        } else {
            2
        }
    }

    @JvmStatic
    val coverUrl: String
        get() = if (isTestMode) {
            "http://aid-test.example/aidCard/getCover"
        } else {
            "https://aid.example/aidCard/getCover"
        }

    /**
     * The eight radii are x/y pairs for the four corners, so every corner gets the same rounding.
     */
    @JvmStatic
    fun createRoundedBackground(ctx: Context): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(ctx.getColor(ColorRes.ROUNDED_BACKGROUND))
        val radius = ctx.resources.getDimensionPixelSize(DimenRes.CORNER_RADIUS).toFloat()
        val cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        drawable.cornerRadii = cornerRadii
        return drawable
    }

    /**
     * In test mode it returns a fixed number instead of asking `SOSUtils` for the platform number.
     */
    @JvmStatic
    fun getSmsNumber(context: Context): String {
        return if (isTestMode) "1069000000000" else SOSUtils.getSmsPlatformNumber(context)
    }


    @JvmStatic
    val uploadUrl: String
        get() = if (isTestMode) "http://aid-test.example/aidCard/upload" else "https://aid.example/aidCard/upload"

    /**
     * Reads the default shared preferences on every access; either the preference flag or the
     * assistance test key turns test mode on.
     */
    @JvmStatic
    val isTestMode: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(SOSHelperApp.getInstance())
            .getBoolean("test_key_for_first_aid_info", false) || AssistanceUrlUtils.isTestKeyEnabled()

    /**
     * Caps a numeric string at 255: "300" gives 255 and "42" gives 42. A non-numeric string makes
     * `parseInt` throw `NumberFormatException`.
     */
    @JvmStatic
    fun getIntLength(string: String): Short {
        if (string.isEmpty()) return 0
        val valueInt = Integer.parseInt(string)
        return if (valueInt >= 255) 255.toShort() else string.toShort()
    }

    /**
     * Uses the same 255 cap as `getIntLength` but returns text; "" stays "".
     */
    @JvmStatic
    fun limitTo255(string: String): String {
        if (string.isEmpty()) return ""
        val valueInt = Integer.parseInt(string)
        return if (valueInt >= 255) "255" else string
    }

    /**
     * The Rh choice is hidden only for "", "not_set" and "H/H".
     */
    @JvmStatic
    fun isNeedShowBloodTypeRhPref(bloodSelect: String): Boolean {
        val isNeedShow = when (bloodSelect) {
            "",
            "not_set",
            "H/H" -> false
            else -> {
                true
            }
        }
        LogUtil.logDebugTagged(TAG, "isNeedShowBloodTypeRhPref = $isNeedShow")
        return isNeedShow
    }

    /**
     * The first match wins when `values` holds duplicates. A null or empty item or array returns
     * `defaultIndex` at once, without the debug log.
     */
    @JvmStatic
    fun indexOfOrDefault(item: String?, values: Array<String>?, defaultIndex: Int): Int {
        if (TextUtils.isEmpty(item) || values.isNullOrEmpty()) {
            return defaultIndex
        }
        var getIndex = defaultIndex
        for (i in values.indices) {
            if (item == values[i]) {
                getIndex = i
                break
            }
        }
        LogUtil.logDebugTagged(TAG, "getIndexFromArray: defaultIndex: $defaultIndex, index: $getIndex")
        return getIndex
    }

    /**
     * A failure to stop the service is logged under the class and method of the top stack frame,
     * not this object's TAG.
     */
    @JvmStatic
    fun stopFloatWindow() {
        try {
            val intent = Intent(AppContextHolder.getContext(), FloatWindowService::class.java)
            AppContextHolder.getContext().stopService(intent)
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            val lineNumber = element.lineNumber
            val methodName = element.methodName
            LogUtil.logErrorTagged(element.className, "line:$lineNumber $methodName ${e.message}")
        }

    }
}
