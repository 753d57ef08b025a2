/*
 * Shows and edits one emergency medical-information record (name, height, weight, address, sex,
 * blood type, Rh type, birth date, conditions, medication, allergies, remarks) as a preference
 * screen backed by a shared view model. onViewCreated binds the preferences, fills the three menus
 * from the view model and observes the view model's bean to copy its values into the fields. Text
 * watchers, menu listeners and the birth-date dialog write every edit into
 * viewModel.getBeanCopy(), and comparing that copy with viewModel.getOriginalBean() decides
 * whether a system back callback is registered and whether leaving shows a discard-or-save dialog.
 * Saving requires a non-blank name, hands the copy to the view model and then opens the display
 * activity. An inner insets callback pads the activity content view's bottom so the fields stay
 * above the soft keyboard.
 */
package com.oplus.sos.eldetor

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.picker.COUIDatePicker
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.sos.eldetor.customview.AccessibleCOUIMenuPreference
import com.oplus.sos.eldetor.data.EldeTorBean
import com.oplus.sos.ui.BasePreferenceFragment
import com.oplus.sos.utils.CustomAlertDialogBuilder
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ClickFilter

import sos.ui.EldeTorUtil
import firstaid.HighLightAdapter
import sos.report.FirstAidCardReporter
import sos.R
import app.tracking.EmergencyTrackReporter
import eldetor.viewmodel.EldeTorEditViewModel

import java.util.ArrayList

/**
 * Acts as the change listener only for the lock-screen switch, as the click listener for jump
 * preferences, and as the click listener for the close and save menu items.
 */
class EldeTorEditFragment : BasePreferenceFragment(), Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener, MenuItem.OnMenuItemClickListener {

    /**
     * Copy of the save item's title that receives the color span; stays null until
     * onCreateOptionsMenu runs, so earlier updateSaveTitleColor calls change nothing.
     */
    private var titleSpannable: Spannable? = null
    /**
     * End index of the color span, so the span always covers the whole save title.
     */
    private var titleLength = 0

    /**
     * Set in onCreateAdapter, which runs before onViewCreated, and used by
     * scrollToNameAndHighlight to find and highlight the name row.
     */
    private lateinit var highLightAdapter: HighLightAdapter

    /**
     * Null when the host menu has no save item, in which case every title update is skipped.
     */
    private var saveMenuItem: MenuItem? = null

    // content 视图原始的底部内边距
    private var bottomPadding = 0

    /**
     * Written from the IME inset on each onApplyWindowInsets call and read by backInvokedCallback
     * to choose between closing the keyboard and going back.
     */
    private var imeVisible = false

    /**
     * Kept so onDestroyView knows the listeners were installed on the content view and must be
     * removed.
     */
    private var insetsCallback: SystemBarsInsetsCallback? = null

    /**
     * Created on first use through requireActivity(), so it must first be touched while the
     * fragment is attached.
     */
    private val inputMethodManager: InputMethodManager by lazy {
        requireActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
    }

    /**
     * Registered only while the copy differs from the original. With the keyboard open, the first
     * back press only hides it; the next press goes to the activity's onBackPressed.
     */
    private val backInvokedCallback = OnBackInvokedCallback {
        if (imeVisible) {
            inputMethodManager.hideSoftInputFromWindow(
                requireActivity().currentFocus?.windowToken,
                0
            )
            // Cleared here as well as by the next insets pass, so a quick second back press is not
            // taken for another keyboard close.
            imeVisible = false
        } else {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Tracks registration so the callback is registered once when changes appear and unregistered
     * once when they disappear.
     */
    private var backCallbackRegistered = false

    /**
     * Scoped to the host activity, so the bean, menu values and birth date survive this fragment's
     * view being recreated.
     */
    private val viewModel: EldeTorEditViewModel by activityViewModels()

    /**
     * Reused only while it is showing; showBirthDateDialog builds a new one once it has closed.
     */
    private var dateDialog: AlertDialog? = null
    private var dateDialogBuilder: COUIAlertDialogBuilder? = null
    /**
     * Dismissed before a new exit dialog is built, so at most one is open.
     */
    private var exitDialog: AlertDialog? = null
    /**
     * Null when the dialog has no date_picker view of this type; the confirm handler then passes
     * null year, month and day to buildBirthDate.
     */
    private var datePicker: COUIDatePicker? = null

    /**
     * Needs an attached fragment because it reads this fragment's resources.
     */
    private fun getStringArray2(resId: Int): Array<String> {
        return resources.getStringArray(resId)
    }

    /**
     * Finds the picker inside the shown dialog and starts it on the stored birth date, with the
     * current time as the latest date that can be picked.
     */
    private fun initDatePicker(alertDialog: AlertDialog?) {
        // The safe cast leaves the picker null instead of throwing when the dialog or view is
        // missing.
        val picker = alertDialog?.findViewById<View>(R.id.date_picker) as? COUIDatePicker
        datePicker = picker
        picker?.let {
            // 设置可选最大日期
            it.maxDate = System.currentTimeMillis()
            // 设置默认选中的日期
            val localDate = viewModel.parseBirthDate(viewModel.birthDate)
            // The parsed month is passed minus one because the picker's month index starts at
            // zero, e.g. stored month 3 becomes index 2.
            it.init(
                localDate.year,
                localDate.month - 1,
                localDate.day,
                null
            )
        }
    }

    // 属性输入框
    private lateinit var nameInputPreference: COUIInputPreference
    /**
     * Every lateinit field below is assigned in bindPreferences, so reading one before
     * onViewCreated throws.
     */
    private lateinit var heightInputPreference: COUIInputPreference
    private lateinit var weightInputPreference: COUIInputPreference
    private lateinit var addressInputPreference: COUIInputPreference

    // 属性选择框
    private lateinit var sexMenuPreference: COUIMenuPreference
    /**
     * Uses the accessible subclass so one blood-type entry can have its own spoken description.
     */
    private lateinit var bloodTypeMenuPreference: AccessibleCOUIMenuPreference
    private lateinit var bloodRhTypeMenuPreference: COUIMenuPreference

    // 出生年月选择框
    private lateinit var birthDatePreference: COUIJumpPreference

    // 慢性病、用药、过敏、备注输入框
    private lateinit var medicalConditionPreference: COUIInputPreference
    private lateinit var medicationPreference: COUIInputPreference
    private lateinit var allergiesPreference: COUIInputPreference
    private lateinit var remarksPreference: COUIInputPreference

    // 报告分类
    private lateinit var reportCategory: COUIPreferenceCategory

    // 允许锁屏查看选择框
    private lateinit var allowUnlockedViewPreference: COUISwitchPreference
    /**
     * Holds the twelve editable fields in a fixed order used for configuration, collection and
     * reporting; the switch and the report category are not in it.
     */
    private var preferenceList: ArrayList<COUIPreference> = ArrayList<COUIPreference>()

    // 绑定Preference
    private fun bindPreferences() {
        // Each lookup uses !! and a hard cast, so a key missing from the XML, or a preference of
        // another type, fails when the view is created. The keys must match those in setBeanField,
        // configurePreference and PreferenceTextWatcher.
        nameInputPreference = findPreference<Preference>(
            "pref_first_aid_info_name"
        )!! as COUIInputPreference
        heightInputPreference = findPreference<Preference>(
            "pref_first_aid_info_height"
        )!! as COUIInputPreference
        weightInputPreference = findPreference<Preference>(
            "pref_first_aid_info_weight"
        )!! as COUIInputPreference
        addressInputPreference = findPreference<Preference>(
            "pref_first_aid_info_address"
        )!! as COUIInputPreference
        sexMenuPreference = findPreference<Preference>(
            "pref_first_aid_info_sex"
        )!! as COUIMenuPreference
        bloodTypeMenuPreference = findPreference<Preference>(
            "pref_first_aid_info_blood_type"
        )!! as AccessibleCOUIMenuPreference
        // Gives one blood-type entry a content description; initMenuEntries sets the same string
        // on that entry's popup item, so both places stay in step.
        bloodTypeMenuPreference.setContentDescriptions(
            mapOf(getString(R.string.accessible_blood_type_entry) to "hh")
        )

        bloodRhTypeMenuPreference = findPreference<Preference>(
            "pref_first_aid_info_blood_rh_type"
        )!! as COUIMenuPreference
        birthDatePreference = findPreference<Preference>(
            "pref_first_aid_info_year_of_birth"
        )!! as COUIJumpPreference
        medicalConditionPreference = findPreference<Preference>(
            "pref_first_aid_info_medical_condition"
        )!! as COUIInputPreference
        medicationPreference = findPreference<Preference>(
            "pref_first_aid_info_medication"
        )!! as COUIInputPreference
        allergiesPreference = findPreference<Preference>(
            "pref_first_aid_info_allergies"
        )!! as COUIInputPreference
        remarksPreference = findPreference<Preference>(
            "pref_first_aid_info_remarks"
        )!! as COUIInputPreference
        reportCategory = findPreference<Preference>(
            "pref_first_aid_info_report_category"
        )!! as COUIPreferenceCategory
        allowUnlockedViewPreference = findPreference<Preference>(
            "pref_first_aid_allow_unlocked_viewing"
        )!! as COUISwitchPreference
        // The menu preferences get their own lambda listeners in initMenuEntries, so
        // onPreferenceChange only ever receives this switch.
        allowUnlockedViewPreference.setOnPreferenceChangeListener(this)

        // Replaces the list each time the view is created, so it always refers to the current
        // screen's preference objects.
        preferenceList = ArrayList<COUIPreference>(listOf(
            nameInputPreference,
            heightInputPreference,
            weightInputPreference,
            addressInputPreference,
            sexMenuPreference,
            bloodTypeMenuPreference,
            bloodRhTypeMenuPreference,
            birthDatePreference,
            medicalConditionPreference,
            medicationPreference,
            allergiesPreference,
            remarksPreference
        ))

        // 遍历列表，配置每个 Preference
        for (preference in preferenceList) {
            // Attaches text watchers, input limits and click listeners by preference type and key.
            configurePreference(preference)
        }
    }

    /**
     * Must run after bindPreferences, because initMenuEntries reads the menu fields and writes
     * their labels.
     */
    private fun setupMenuPreferences() {
        initMenuEntries(sexMenuPreference)
        initMenuEntries(bloodTypeMenuPreference)
        initMenuEntries(bloodRhTypeMenuPreference)
    }

    /**
     * Opens the display screen whether or not anything was saved; the save button uses it directly
     * when there are no changes.
     */
    private fun navigateToDisplay() {
        val displayIntent = Intent(
            activity,
            EldeTorDisplayActivity::class.java
        )
        // CLEAR_TOP finishes any activities above an existing display activity in the task and
        // brings it forward instead of stacking a new copy.
        displayIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(displayIntent)
    }

    /**
     * Debounces the save path: it returns true and logs when ClickFilter reports a repeated click,
     * so the save is dropped.
     */
    private fun isClickTooFast(): Boolean {
        if (ClickFilter.isFastClick) {
            LogUtil.logInfoTagged(TAG, "isClickTooFast, click save button is too fast.")
            return true
        }
        return false
    }

    /**
     * 获取当前焦点View
     */
    private fun getFocusedView(): View? {
        // Returns null when the fragment is detached, the window is gone or no view has focus.
        return activity?.window?.decorView?.findFocus()
    }

    /**
     * 检查信息是否改变
     */
    private fun hasUnsavedChanges(): Boolean {
        // Writes every field's current value into the bean copy first, so the comparison also
        // covers trimming and cleared menus; calling this therefore changes the copy.
        collectPreferenceValues()
        return (viewModel.getBeanCopy() != viewModel.getOriginalBean())
    }

    /**
     * 滚动到姓名preference，并且进行高亮
     */
    private fun scrollToNameAndHighlight() {
        // Hides the keyboard so the name row is not covered during the scroll.
        EldeTorUtil.hideSoftInput(requireActivity())
        listView?.let {
            // 执行滑动滚动到锚点
            it.postDelayed({
                // Scrolls after 50 ms so the keyboard-close layout pass can run first.
                scrollToPreference("pref_first_aid_info_name")
            }, 50)
            // 高亮锚点
            it.postDelayed({
                // Highlights 300 ms after the scroll starts so the row is bound by then; if it is
                // still off screen the view holder is null and only a warning is logged.
                val vh = it.findViewHolderForAdapterPosition(
                    highLightAdapter.getPreferencePosition(
                        "pref_first_aid_info_name"
                    )
                )
                if (null == vh) {
                    LogUtil.logWarnTagged(TAG, "makePreferHighLight, viewHolder is null")
                } else {
                    highLightAdapter.highlightItem(vh)
                }
            }, 300 + 50)
        }
    }

    /**
     * 构建Preference值的Map
     */
    private fun buildPreferenceValueMap(bean: EldeTorBean): Map<COUIPreference, String> {
        // Pairs each of the twelve list preferences with its bean field in list order; used to
        // fill the UI from a bean and to build the analytics report.
        return mapOf(
            nameInputPreference to bean.name,
            heightInputPreference to bean.height,
            weightInputPreference to bean.weight,
            addressInputPreference to bean.address,
            sexMenuPreference to bean.sex,
            bloodTypeMenuPreference to bean.bloodType,
            bloodRhTypeMenuPreference to bean.rhBloodType,
            birthDatePreference to bean.birthDate,
            medicalConditionPreference to bean.medicalcondition,
            medicationPreference to bean.medication,
            allergiesPreference to bean.allergies,
            remarksPreference to bean.remarks
        )
    }

    /**
     * 根据是否有修改动态注册/清除系统返回回调。
     */
    private fun updateBackCallback() {
        // Does not collect values first, so it relies on the watchers and listeners having already
        // written each edit into the copy. The copy is registered when it first differs and
        // unregistered once it equals the original again.
        val hasChanges = viewModel.getBeanCopy() != viewModel.getOriginalBean()
        if (hasChanges && !backCallbackRegistered) {
            // PRIORITY_DEFAULT makes the callback receive system back gestures in place of the
            // default handling while it is registered.
            requireActivity().onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                backInvokedCallback
            )
            backCallbackRegistered = true
        } else if (backCallbackRegistered && !hasChanges) {
            requireActivity().onBackInvokedDispatcher.unregisterOnBackInvokedCallback(
                backInvokedCallback
            )
            backCallbackRegistered = false
        }
    }

    /**
     * Stops on a fast repeat click or a blank name; otherwise it reports the card, shows the
     * birth-date toast and starts the save, whose callback opens the display screen.
     */
    private fun trySave() {
        if (isClickTooFast() || !checkRequiredName()) {
            return
        }
        // The report's first argument is true here and false on the leave paths in
        // onBackRequested; the values come from the view model's decrypted bean, not from the
        // edited copy.
        FirstAidCardReporter.reportFirstAidCard(
            true,
            buildPreferenceValueMap(viewModel.getDecryptedBean()),
            preferenceList,
            viewModel.isBirthDateEmpty
        )
        showSaveToast()
        // Navigation waits for the view model to run the callback instead of happening right away.
        saveInformation(Runnable {
            openDisplayAfterSave()
        })
    }

    /**
     * 收集所有Preference的输入值
     */
    private fun collectPreferenceValues() {
        // Input fields store trimmed text, so "  Ann " becomes "Ann" and whitespace-only text
        // becomes empty. Menu and jump fields take their stored value from viewModel.getPrefValue,
        // unless the shown text is still the preference_change_remark placeholder, in which case
        // the field is cleared.
        for (preference in preferenceList) {
            when (preference) {
                is COUIInputPreference -> {
                    val content = preference.content.toString().trim()
                    if (!TextUtils.isEmpty(content)) {
                        setBeanField(preference, viewModel.getBeanCopy(), content)
                    } else {
                        // 清除对应字段
                        setBeanField(preference, viewModel.getBeanCopy(), "")
                    }
                }

                is COUIJumpPreference, is COUIMenuPreference -> {
                    if (preference.assignment != getString(R.string.preference_change_remark)) {
                        val key = preference.key
                        val itemValue = viewModel.getPrefValue(key)
                        setBeanField(preference, viewModel.getBeanCopy(), itemValue)
                    } else {
                        // 清除对应字段
                        setBeanField(preference, viewModel.getBeanCopy(), "")
                    }
                }
            }
        }
    }

    /**
     * Passes the edited copy itself, not a snapshot, to the view model together with the callback
     * to run after saving.
     */
    private fun saveInformation(successCallback: Runnable) {
        LogUtil.logInfoTagged(TAG, "saveInformation")
        viewModel.saveDecryptEldeTor(viewModel.getBeanCopy(), successCallback)
    }

    /**
     * A null bean or an unknown key leaves everything unchanged; the twelve keys match those in
     * bindPreferences.
     */
    private fun setBeanField(preference: COUIPreference, bean: EldeTorBean?, value: String) {
        if (bean == null) return
        when (preference.key) {
            "pref_first_aid_info_name" -> bean.name = value
            "pref_first_aid_info_height" -> bean.height = value
            "pref_first_aid_info_weight" -> bean.weight = value
            "pref_first_aid_info_address" -> bean.address = value
            "pref_first_aid_info_sex" -> bean.sex = value
            "pref_first_aid_info_blood_type" -> bean.bloodType = value
            "pref_first_aid_info_blood_rh_type" -> bean.rhBloodType = value
            "pref_first_aid_info_year_of_birth" -> bean.birthDate = value
            "pref_first_aid_info_medical_condition" -> bean.medicalcondition = value
            "pref_first_aid_info_medication" -> bean.medication = value
            "pref_first_aid_info_allergies" -> bean.allergies = value
            "pref_first_aid_info_remarks" -> bean.remarks = value
        }
    }

    /**
     * 应用Bean数据到Preference
     */
    private fun applyBeanToPreferences(bean: EldeTorBean) {
        // Fills the UI from a bean delivered by the view model's LiveData.
        val preferenceValueMap = buildPreferenceValueMap(bean)
        for ((preference, value) in preferenceValueMap) {
            setPreferenceValue(preference, value)
        }
    }

    /**
     * 设置Preference的值
     */
    private fun setPreferenceValue(preference: COUIPreference, value: String?) {
        // Input text is written only when it differs from what is already shown. Jump preferences
        // are updated only for non-empty values, so an empty field keeps its current text.
        // Preferences matching neither branch are left unchanged.
        when (preference) {
            is COUIInputPreference -> {
                val currentContent = preference.content
                if (currentContent != value) {
                    preference.content = value
                }
            }
            is COUIJumpPreference -> {
                if (!TextUtils.isEmpty(value)) {
                    preference.assignment = value
                }
            }
        }
    }

    /**
     * Jump preferences get this fragment as their click listener; input preferences get a watcher
     * that mirrors their text into the bean copy, plus limits chosen by key.
     */
    private fun configurePreference(preference: COUIPreference) {
        when (preference) {
            is COUIJumpPreference -> {
                preference.setOnPreferenceClickListener(this)
            }

            is COUIInputPreference -> {
                // Throws if an input preference has no EditText when the view is created.
                val editText = preference.editText!!
                editText.addTextChangedListener(
                    PreferenceTextWatcher(
                        preference,
                        this@EldeTorEditFragment
                    )
                )

                // 根据不同的 Preference 设置不同的输入限制或其他配置
                when (preference.key) {
                    "pref_first_aid_info_height", "pref_first_aid_info_weight" -> {
                        // Height and weight take one line of digits, at most three characters,
                        // e.g. "175" is accepted and a fourth digit is rejected; Next moves focus
                        // to the following field.
                        editText.setMaxLines(1)
                        editText.inputType = InputType.TYPE_CLASS_NUMBER
                        // Assigning filters replaces any filters the EditText had before.
                        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3)) // 限制为3位
                        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                    }

                    "pref_first_aid_info_medical_condition",
                    "pref_first_aid_info_medication",
                    "pref_first_aid_info_allergies",
                    "pref_first_aid_info_remarks",
                    "pref_first_aid_info_name",
                    "pref_first_aid_info_address" -> {
                        // Free-text fields: the name is capped at 200 characters and the others at
                        // 1000.
                        editText.inputType = InputType.TYPE_CLASS_TEXT
                        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                        if(preference.key == "pref_first_aid_info_name") {
                            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200)) // 限制为200个字符
                        } else {
                            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1000)) // 限制为1000个字符
                        }
                        // Address and remarks override the Next action set just above with Done.
                        if (preference.key == "pref_first_aid_info_address" || preference.key == "pref_first_aid_info_remarks") {
                            editText.setImeOptions(EditorInfo.IME_ACTION_DONE)
                        }

                        if("pref_first_aid_info_name" == preference.key){
                            // A second watcher, only on the name, recolors the save title on every
                            // edit using the trimmed text.
                            editText.addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                                override fun afterTextChanged(s: Editable?) {
                                    // Whitespace-only text trims to empty, so the title shows the
                                    // disabled color just as when the field is empty.
                                    updateSaveTitleColor(s?.toString()?.trim())
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts the chosen label to an index, then uses the same index for both the stored value
     * (entry_values array) and the shown label (entries array). Each pair of arrays must therefore
     * have the same length and order, and an index outside them throws.
     */
    private fun onMenuValueChanged(preference: COUIMenuPreference, newValue: Any) {
        when(preference.key) {
            "pref_first_aid_info_sex" -> {
                val value = EldeTorUtil.getSexIndex(requireContext(), newValue.toString())
                viewModel.sex = getStringArray2(R.array.sex_entry_values)[value]
                // Writes to the copy as well as the view model field, so the comparison in
                // updateBackCallback sees the change at once.
                viewModel.getBeanCopy().sex = viewModel.sex
                sexMenuPreference.setAssignment(getStringArray2(R.array.sex_entries)[value])
            }
            "pref_first_aid_info_blood_type" -> {
                val value = EldeTorUtil.getBloodTypeIndex(requireContext(), newValue.toString())
                viewModel.bloodType = getStringArray2(R.array.blood_type_entry_values)[value]
                viewModel.getBeanCopy().bloodType = viewModel.bloodType
                bloodTypeMenuPreference.setAssignment(getStringArray2(R.array.blood_type_entries)[value])
            }
            "pref_first_aid_info_blood_rh_type" -> {
                val value = EldeTorUtil.getRhTypeIndex(requireContext(), newValue.toString())
                viewModel.rhBloodType = getStringArray2(R.array.rh_blood_type_entry_values)[value]
                viewModel.getBeanCopy().rhBloodType = viewModel.rhBloodType
                bloodRhTypeMenuPreference.setAssignment(getStringArray2(R.array.rh_blood_type_entries)[value])
            }
        }
        updateBackCallback()
    }

    /**
     * Installed on the activity content view as both the insets listener and the insets animation
     * callback. It raises the bottom padding to the keyboard height minus the navigation bar,
     * following the keyboard frame by frame while it animates.
     */
    inner class SystemBarsInsetsCallback(
        private val navigationBarsType: Int,
        private val imeType: Int
    ) : WindowInsetsAnimationCompat.Callback(
        WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE
    ), OnApplyWindowInsetsListener {

        /**
         * Cached from the last onApplyWindowInsets call so onEnd can apply the final insets again.
         */
        private var view: View? = null
        private var insets: WindowInsetsCompat? = null
        /**
         * The largest offset seen so far; it never decreases and caps the padding applied while an
         * animation runs.
         */
        private var lastOffset = 0
        /**
         * True between onPrepare and onEnd of an animation that includes the IME; while it is set,
         * onApplyWindowInsets leaves the padding alone.
         */
        private var animating = false

        /**
         * When detached, returns the raw IME bottom. When the navigation bar is taller than the
         * fake_bottom_fixed_height dimension, the bar height is subtracted from the IME height and
         * the result is floored at zero: IME 900 and bar 120 give 780, and a hidden keyboard (0 -
         * 120) gives 0. Otherwise the IME bottom is returned unchanged.
         */
        private fun computeBottomInset(insets: WindowInsetsCompat): Int {
            val imeInsets = insets.getInsets(imeType)
            val navInsets = insets.getInsets(navigationBarsType)

            if (!isAdded || context == null) {
                return imeInsets.bottom
            }

            val fakeBottomHeight =
                resources.getDimension(uidimen.R.dimen.fake_bottom_fixed_height)
            return if (navInsets.bottom > fakeBottomHeight) {
                val subtractedNavInsets = Insets.subtract(
                    imeInsets,
                    navInsets
                )
                val finalInsets = Insets.max(
                    subtractedNavInsets,
                    Insets.NONE
                )
                finalInsets.bottom
            } else imeInsets.bottom
        }

        /**
         * An offset of 0 restores the original padding; other offsets never go below it. With an
         * original padding of 24, offset 780 gives 780 and offset 10 gives 24. Padding is only set
         * when it changes, which avoids needless layout passes.
         */
        private fun applyBottomPadding(v: View, offset: Int) {
            val targetPadding = if (offset == 0) bottomPadding
            else {
                offset.coerceAtLeast(bottomPadding)
            }
            if (v.paddingBottom != targetPadding) {
                // The top padding is kept from v. Only the bottom value is
                // meant to change.
                val originalPaddingTop = v.paddingTop
                v.setPaddingRelative(
                    v.paddingStart,
                    originalPaddingTop,
                    v.paddingEnd,
                    targetPadding
                )
            }
        }

        /**
         * Returns the insets unconsumed so child views still receive them.
         */
        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            if (!isAdded || context == null) {
                return insets
            }

            view = v
            this.insets = insets
            // Records keyboard visibility from the raw IME inset, not from the navigation-adjusted
            // offset.
            imeVisible = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom > 0

            val offset = computeBottomInset(insets)
            // Applies the padding at once when no IME animation is running, e.g. a keyboard change
            // that is not animated.
            if (!animating) {
                applyBottomPadding(v, Math.abs(offset))
            }

            lastOffset = lastOffset.coerceAtLeast(offset)
            return insets
        }

        /**
         * Only animations whose mask includes the IME type pause direct padding; navigation bar
         * animations alone do not.
         */
        override fun onPrepare(animation: WindowInsetsAnimationCompat) {
            if ((animation.typeMask and imeType) != 0) {
                animating = true
            }
        }

        /**
         * Recomputes the offset from the interpolated insets each frame and caps it at lastOffset,
         * so the padding follows the keyboard as it slides in or out.
         */
        override fun onProgress(
            insets: WindowInsetsCompat,
            runningAnimations: List<WindowInsetsAnimationCompat>
        ): WindowInsetsCompat {
            if (!isAdded || context == null) {
                return insets
            }
            view?.let { v ->
                val progressOffset = Math.abs(computeBottomInset(insets))
                applyBottomPadding(v, progressOffset.coerceAtMost(lastOffset))
            }
            return insets
        }

        /**
         * Clears the flag first, then dispatches the cached insets again so onApplyWindowInsets
         * applies the final padding, which it skipped during the animation.
         */
        override fun onEnd(animation: WindowInsetsAnimationCompat) {
            if (!isAdded || context == null) {
                return
            }

            if (animating && (animation.typeMask and imeType) != 0) {
                animating = false
                view?.let { v ->
                    insets?.let { i ->
                        ViewCompat.dispatchApplyWindowInsets(v, i)
                    }
                }
            }
        }
    }

    /**
     * A nested class that holds the fragment explicitly. It writes raw, untrimmed text into the
     * copy on every edit, so updateBackCallback compares untrimmed text, while hasUnsavedChanges
     * trims first.
     */
    class PreferenceTextWatcher(
        private val preference: COUIPreference,
        private val fragment: com.oplus.sos.eldetor.EldeTorEditFragment,

        ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // No-op
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // No-op
        }

        override fun afterTextChanged(s: Editable?) {
            // The cast throws for other preference types; configurePreference attaches this
            // watcher only to input preferences.
            when ((preference as COUIInputPreference).key) {
                "pref_first_aid_info_name" -> fragment.viewModel.getBeanCopy().name = s.toString()
                "pref_first_aid_info_height" -> fragment.viewModel.getBeanCopy().height = s.toString()
                "pref_first_aid_info_weight" -> fragment.viewModel.getBeanCopy().weight = s.toString()
                "pref_first_aid_info_address" -> fragment.viewModel.getBeanCopy().address = s.toString()
                "pref_first_aid_info_medical_condition" -> fragment.viewModel.getBeanCopy().medicalcondition = s.toString()
                "pref_first_aid_info_medication" -> fragment.viewModel.getBeanCopy().medication = s.toString()
                "pref_first_aid_info_allergies" -> fragment.viewModel.getBeanCopy().allergies = s.toString()
                "pref_first_aid_info_remarks" -> fragment.viewModel.getBeanCopy().remarks = s.toString()
            }
            // Rechecks after every keystroke whether the back callback should be registered or
            // removed.
            fragment.updateBackCallback()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
    }

    /**
     * Looks up items that are already in the menu instead of inflating any; a missing item is null
     * and skipped. The title color is first set from the name in the bean the LiveData holds at
     * that moment, if any.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val closeMenuItem = menu.findItem(R.id.close_menu_item)
        saveMenuItem = menu.findItem(R.id.save_menu_item)
        closeMenuItem?.setOnMenuItemClickListener(this)
        saveMenuItem?.setOnMenuItemClickListener(this)

        // Snapshots the title text once; later color changes only replace the span on this copy.
        titleSpannable = SpannableString(saveMenuItem?.title.toString())
        titleLength = saveMenuItem?.title.toString().length

        super.onCreateOptionsMenu(menu, inflater)
        val bean = viewModel.getBeanLiveData().value
        bean?.let {
            updateSaveTitleColor(it.name)
        }
    }

    /**
     * Returns false; close and save are handled in onMenuItemClick.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    /**
     * Builds a bean from what the fields show and posts it to the LiveData, so the recreated view
     * receives it through onBeanChanged.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        buildBeanFromPreferences()
        super.onSaveInstanceState(outState)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The XML must declare every key that bindPreferences looks up.
        addPreferencesFromResource(R.xml.first_aid_information_edit_fragment_preference)
    }

    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        // Keeps the adapter so rows can later be found by key and highlighted.
        highLightAdapter = HighLightAdapter(preferenceScreen)
        return highLightAdapter
    }

    /**
     * Order matters: preferences are bound before the menus read them, observers are attached
     * after that, and the insets callback comes last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindPreferences()

        // 初始化UI组件
        setupMenuPreferences()

        // 状态监听
        view.post {
            // Observers are attached in a posted task, so fields are filled only after this method
            // returns; LiveData then delivers its current value to each new observer.
            viewModel.getBeanLiveData().observe(viewLifecycleOwner) { t ->
                onBeanChanged(t)
            }
            viewModel.bloodTypeValid.observe(viewLifecycleOwner) { t ->
                updateRhTypeVisibility(t)
            }
            viewModel.getLoadedFlag().observe(viewLifecycleOwner) { t ->
                updateAllowUnlockedView(t)
            }
        }

        // 监听软键盘变化
        activity?.let {
            val content = it.findViewById<View>(android.R.id.content)
            // Captured before the insets callback changes the padding; it is the floor and reset
            // value in applyBottomPadding.
            bottomPadding = content.paddingBottom
            insetsCallback = SystemBarsInsetsCallback(
                WindowInsets.Type.navigationBars(),
                WindowInsets.Type.ime()
            ).also { callback ->
                ViewCompat.setWindowInsetsAnimationCallback(content, callback)
                ViewCompat.setOnApplyWindowInsetsListener(content, callback)
            }
        }
    }

    /**
     * Detaches both listeners so the activity content view, which outlives this view, no longer
     * calls into this fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val content = activity?.findViewById<View>(android.R.id.content)
        if (insetsCallback != null) {
            content?.let {
                ViewCompat.setWindowInsetsAnimationCallback(it, null)
                ViewCompat.setOnApplyWindowInsetsListener(it, null)
            }
        }
        insetsCallback = null
    }

    /**
     * Called for each bean the view model's LiveData emits.
     */
    private fun onBeanChanged(bean: EldeTorBean) {
        applyBeanToPreferences(bean)
    }

    /**
     * Driven by bloodTypeValid, so the Rh row appears only when the view model marks the blood
     * type valid.
     */
    private fun updateRhTypeVisibility(isVisible: Boolean) {
        bloodRhTypeMenuPreference.isVisible = isVisible
    }

    /**
     * Setting isChecked directly does not call the change listener, so loading a value does not
     * count as a user toggle.
     */
    private fun updateAllowUnlockedView(isAllow: Boolean) {
        // 更新 UI
        allowUnlockedViewPreference.isChecked = isAllow
    }

    /**
     * 处理返回键事件
     * 如果有未保存的更改，显示退出确认对话框
     *
     * @return true 如果事件被处理，false 则继续传递
     */
    fun onBackRequested(): Boolean {
        // Collects field values first, then compares. With changes it shows the exit dialog and
        // consumes the event; without changes it reports the card and lets the default back
        // handling run.
        if (hasUnsavedChanges()) {
            // 有未保存的更改，显示退出确认对话框
            context?.let { ctx ->
                EldeTorUtil.hideSoftInput(requireActivity())
                exitDialog?.dismiss()
                // Discard finishes the activity and reports the card as not saved. Save goes
                // through trySave, which may stop at the name check and keep the screen open.
                exitDialog = CustomAlertDialogBuilder(ctx, uistyle.R.style.AlertDialogTheme)
                    .setTitle(R.string.exit_edit_dialog_title)
                    .setNegativeButton(R.string.exit_edit_dialog_discard) { _, _ ->
                        exitDialog?.dismiss()
                        requireActivity().finish()
                        FirstAidCardReporter.reportFirstAidCard(
                            false, buildPreferenceValueMap(viewModel.getDecryptedBean()),
                            preferenceList,
                            viewModel.isBirthDateEmpty
                        )
                    }.setPositiveButton(R.string.exit_edit_dialog_save) { _, _ ->
                        exitDialog?.dismiss()
                        trySave()
                    }.show()
            }
            return true
        }

        FirstAidCardReporter.reportFirstAidCard(
            false,
            buildPreferenceValueMap(viewModel.getDecryptedBean()),
            preferenceList,
            viewModel.isBirthDateEmpty
        )
        // 没有未保存的更改，允许默认行为处理
        return false
    }

    // 处理偏好项值的改变
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Casts the new value to Boolean, passes it to the view model and reports it. Returning
        // false keeps the switch from toggling itself; its checked state changes only through
        // updateAllowUnlockedView when getLoadedFlag emits.
        val isSwitchOn = newValue as Boolean
        viewModel.setAutoSaveEnabled(isSwitchOn)
        LogUtil.logInfoTagged(
            TAG,
            " onPreferenceChange,preference=${preference.key},isSwitchOn=$isSwitchOn"
        )
        EmergencyTrackReporter.reportLockScreenViewing(requireContext(), isSwitchOn)
        return false
    }

    // 处理偏好项点击事件
    override fun onPreferenceClick(preference: Preference): Boolean {
        // Clears focus first so the keyboard is closed before any dialog opens; only the
        // birth-date key opens one.
        clearFocusAndHideKeyboard()
        val key = preference.key
        if (key == "pref_first_aid_info_year_of_birth") {
            showBirthDateDialog()
        }
        return false
    }

    // 清除焦点并隐藏键盘
    private fun clearFocusAndHideKeyboard() {
        // When nothing has focus the keyboard is left as it is.
        val focusedView = getFocusedView()
        if (focusedView != null) {
            focusedView.clearFocus()
            EldeTorUtil.hideSoftInput(requireActivity())
        }
    }

    // 显示生日选择对话框
    private fun showBirthDateDialog() {
        // Builds a new dialog builder on every call. Confirm turns the picker's values into the
        // stored birth date, copies it into the bean copy, shows the formatted label and rechecks
        // the back callback.
        dateDialogBuilder = CustomAlertDialogBuilder(requireContext(), R.style.DatePickerDialogTheme).apply {
            setTitle(R.string.birth_date_dialog_title)
            setPositiveButton(R.string.dialog_confirm) { _, _ ->
                // 获取选择的日期
                val year = datePicker?.year
                val month = datePicker?.month
                val day = datePicker?.dayOfMonth
                // 更新用户选择的生日
                viewModel.birthDate = viewModel.buildBirthDate(year, month, day)
                //更新bean对象
                viewModel.getBeanCopy().birthDate = viewModel.birthDate
                // 格式化日期并更新生日偏好项显示
                birthDatePreference.setAssignment(viewModel.formatBirthDate())
                updateBackCallback()
            }
            setNegativeButton(R.string.dialog_cancel, null)
        }
        // A dialog is shown only if none exists or the old one has closed, so a double tap does
        // not stack two dialogs.
        if (dateDialog == null) {
            dateDialog = dateDialogBuilder!!.show()
        } else {
            if (dateDialog?.isShowing == false) {
                dateDialog = dateDialogBuilder!!.show()
            }
        }

        // 初始化DatePicker
        initDatePicker(dateDialog)
    }

    // 初始化菜单项
    private fun initMenuEntries(preference: COUIMenuPreference) {
        // Loads the labels (entries) and stored values (entry_values) for the key, finds the index
        // of the view model's current value, shows that label and marks that popup item as
        // checked.
        var leftMenuEntriesId: Array<String> = arrayOf()
        var menuEntriesId: Array<String> = arrayOf()

        // 使用键值类型来获取相关的数据和初始化操作
        val key = preference.key
        val position = when (key) {
            "pref_first_aid_info_sex" -> {
                leftMenuEntriesId = requireContext().resources.getStringArray(R.array.sex_entries)
                menuEntriesId = requireContext().resources.getStringArray(R.array.sex_entry_values)
                val sex = EldeTorUtil.getSexIndex(requireContext(), viewModel.sex)
                sexMenuPreference.setAssignment(leftMenuEntriesId[sex])
                sex
            }

            "pref_first_aid_info_blood_type" -> {
                leftMenuEntriesId = requireContext().resources.getStringArray(R.array.blood_type_entries)
                menuEntriesId = requireContext().resources.getStringArray(R.array.blood_type_entry_values)
                val bloodType = EldeTorUtil.getBloodTypeIndex(requireContext(), viewModel.bloodType)
                bloodTypeMenuPreference.setAssignment(leftMenuEntriesId[bloodType])
                bloodType
            }

            "pref_first_aid_info_blood_rh_type" -> {
                leftMenuEntriesId = requireContext().resources.getStringArray(R.array.rh_blood_type_entries)
                menuEntriesId = requireContext().resources.getStringArray(R.array.rh_blood_type_entry_values)
                val rhType = EldeTorUtil.getRhTypeIndex(requireContext(), viewModel.rhBloodType)
                bloodRhTypeMenuPreference.setAssignment(leftMenuEntriesId[rhType])
                rhType
            }

            else -> 0
        }

        // One builder is reused and reset for each entry, so every item starts empty.
        val listItems = arrayListOf<PopupListItem>()
        val builder = PopupListItem.Builder()
        for (leftMenuEntry in leftMenuEntriesId) {
            builder.reset().setTitle(leftMenuEntry)
            // Only the one accessible blood-type entry gets a description; other entries set null
            // so nothing carries over from the reused builder.
            if(leftMenuEntry == getString(R.string.accessible_blood_type_entry)){
                builder.setTitleContentDescription("hh")
            }else{
                builder.setTitleContentDescription(null)
            }
            listItems.add(builder.build())
        }
        // The index from the lookup above must fall inside the entries array.
        listItems[position].setChecked(true)

        preference.setEntries(leftMenuEntriesId)
        preference.setEntryValues(menuEntriesId)
        preference.setPopupList(listItems)

        // 设置监听器
        preference.setOnPreferenceChangeListener { _, newValue ->
            onMenuValueChanged(preference, newValue!!)

            // Returning true lets the menu preference accept the chosen value.
            true
        }
    }

    // 更新标题颜色
    private fun updateSaveTitleColor(name: String?) {
        // Null or empty names use the disabled neutral color and any other name uses the primary
        // color; the span always covers the full title.
        if (TextUtils.isEmpty(name)) {
            titleSpannable?.setSpan(
                ForegroundColorSpan(COUIContextUtil.getAttrColor(activity, uiattr.R.attr.couiColorDisabledNeutral)),
                0, titleLength, 0
            )
        } else {
            titleSpannable?.setSpan(
                ForegroundColorSpan(COUIContextUtil.getAttrColor(activity, uiattr.R.attr.couiColorPrimary)),
                0, titleLength, 0
            )
        }
        // Assigning the spannable again is what makes the menu show the new color.
        saveMenuItem?.title = titleSpannable
    }

    /**
     * Close goes through the activity's back handling. Save only saves when the collected values
     * differ from the original; otherwise it just opens the display screen. Returns false in every
     * case.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.close_menu_item -> {
                requireActivity().onBackPressed()
            }

            R.id.save_menu_item -> {
                if (hasUnsavedChanges()) {
                    trySave()
                } else {
                    navigateToDisplay()

                }
            }
        }
        return false
    }

    private fun showSaveToast() {
        // Shows the toast only when the birth date is empty, and before the save has finished.
        if (viewModel.isBirthDateEmpty) {
            Toast.makeText(activity, getString(R.string.fiat_save_toast), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * 构建Bean对象
     */
    private fun buildBeanFromPreferences() {
        // Reads what each field shows, so menu and birth-date fields hold their displayed labels
        // rather than stored values.
        val currentBean = EldeTorBean()
        currentBean.name = nameInputPreference.content.toString()
        currentBean.height = heightInputPreference.content.toString()
        currentBean.weight = weightInputPreference.content.toString()
        currentBean.address = addressInputPreference.content.toString()
        currentBean.sex = sexMenuPreference.assignment.toString()
        currentBean.bloodType = bloodTypeMenuPreference.assignment.toString()
        currentBean.rhBloodType = bloodRhTypeMenuPreference.assignment.toString()
        currentBean.birthDate = birthDatePreference.assignment.toString()
        currentBean.medicalcondition = medicalConditionPreference.content.toString()
        currentBean.medication = medicationPreference.content.toString()
        currentBean.allergies = allergiesPreference.content.toString()
        currentBean.remarks = remarksPreference.content.toString()
        // Setting the value notifies observers, which apply this bean to the fields again.
        viewModel.getBeanLiveData().value = currentBean
    }

    /**
     * 检查必填信息是否不为空
     * @return 如果姓名不为空，则返回true，否则返回false
     */
    private fun checkRequiredName(): Boolean {
        LogUtil.logInfoTagged(TAG, "checkRequiredInformationNotNull")

        // The name is trimmed, so a whitespace-only name also fails; the row is scrolled into view
        // and highlighted, and a toast is shown.
        if (TextUtils.isEmpty(nameInputPreference.content.toString().trim())) {
            scrollToNameAndHighlight()
            Toast.makeText(activity, getString(R.string.input_name_toast_2), Toast.LENGTH_LONG).show()
            return false
        } else return true
    }

    private fun openDisplayAfterSave() {
        // Runs from the save callback passed in trySave.
        navigateToDisplay()
    }

    companion object {
        /**
         * Log tag for every message this fragment writes.
         */
        private const val TAG = "EldeTorEditFragment"
    }
}
