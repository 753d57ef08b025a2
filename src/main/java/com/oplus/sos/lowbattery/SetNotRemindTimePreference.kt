/*
 * Edits a stored from/to time range, with an hour and a minute for each end, as one preference row
 * holding two labelled rows with collapsible time pickers. On each bind, onBindViewHolder looks up
 * the views and reads the range from PrefsHelper, using 6:00 and 19:00 when keys are missing. It
 * then writes both labels and wires the row clicks and picker listeners. A picker change saves
 * that end at once, reloads the range, rewrites the labels, and sends statistics events for the
 * changed end and for the whole range. Labels follow the device's 24-hour setting; otherwise the
 * hour is converted to 12-hour form with an AM or PM format.
 */
package com.oplus.sos.lowbattery

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.picker.COUITimeLimitPicker
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.LowBatteryUtils
import com.oplus.sos.utils.PrefsHelper
import sos.lowbattery.TimeRange
import satellite.R
import sos.statistics.SosStatistics

class SetNotRemindTimePreference : COUIPreference {

	/**
	 * All view references are assigned in onBindViewHolder. Every other method that touches them
	 * assumes a bind has already happened, or lateinit access throws.
	 */
	private lateinit var mNotRemindTimeFromLinear: LinearLayout
	private lateinit var mNotRemindTimeToLinear: LinearLayout
	private lateinit var mNotRemindTimeFromMessage: TextView
	private lateinit var mNotRemindTimeToMessage: TextView
	private lateinit var mTimePickerFrom: COUITimeLimitPicker
	private lateinit var mTimePickerTo: COUITimeLimitPicker

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

	override fun onBindViewHolder(holder: PreferenceViewHolder) {
		super.onBindViewHolder(holder)
		mNotRemindTimeFromLinear = holder.findViewById(R.id.time_picker_not_remind_linear_from) as LinearLayout
		mNotRemindTimeToLinear = holder.findViewById(R.id.time_picker_not_remind_linear_to) as LinearLayout
		mNotRemindTimeFromMessage = holder.findViewById(R.id.time_picker_not_remind_from_message) as TextView
		mNotRemindTimeToMessage = holder.findViewById(R.id.time_picker_not_remind_to_message) as TextView
		mTimePickerFrom = holder.findViewById(R.id.time_picker_not_remind_time_from) as COUITimeLimitPicker
		mTimePickerTo = holder.findViewById(R.id.time_picker_not_remind_time_to) as COUITimeLimitPicker
		// Read once per bind and captured by the picker listeners, so a change of the system
		// setting shows only after the next bind.
		val is24 = DateFormat.is24HourFormat(context)
		mTimePickerFrom.setIs24HourView(is24)
		mTimePickerTo.setIs24HourView(is24)

		val range = loadTimeRange()
		LogUtil.logDebugTagged("NotRemindTimeSwitchPreference", "notRemindBean, ${range.fromHour}${range.fromMinute}${range.toHour}${range.toMinute}")
		updateTimeText(range, is24)
		setupClickListeners()
		// Each picker gets its stored time before its listener is attached in the same call.
		setupFromPicker(range, is24)
		setupToPicker(range, is24)
	}

	/**
	 * Missing keys fall back to 6:00 for the start and 19:00 for the end.
	 */
	private fun loadTimeRange(): TimeRange {
		return TimeRange(
			PrefsHelper.getInt("preference_key_not_remind_from_time_hour", 6),
			PrefsHelper.getInt("preference_key_not_remind_from_time_min", 0),
			PrefsHelper.getInt("preference_key_not_remind_to_time_hour", 19),
			PrefsHelper.getInt("preference_key_not_remind_to_time_min", 0)
		)
	}

	/**
	 * Builds both labels from range. In 12-hour mode the hour maps as follows: 0 becomes 12 AM, 1
	 * to 11 stay AM, 12 stays 12 PM, and 13 to 23 lose 12 and use PM. For example, 18:05 gives 6
	 * with the PM format and minute text 05.
	 */
	private fun updateTimeText(range: TimeRange, is24: Boolean) {
		var h = range.fromHour
		val fh: String? = if (is24) {
			context.getString(R.string.permission_watch_twenty_four_hour_fmt)
		} else {
			if (range.fromHour < 12) {
				if (h == 0) h += 12
				context.getString(R.string.permission_watch_am_hour_fmt)
			} else {
				if (h != 12) h -= 12
				context.getString(R.string.permission_watch_pm_hour_fmt)
			}
		}
		// Only the presence of the hour key is checked. Without it the label shows 6:00, and in
		// 12-hour mode that 6 goes into the AM format chosen above from the default hour.
		val fromText = if (PrefsHelper.hasKey("preference_key_not_remind_from_time_hour")) {
			if (fh != null) String.format(fh, h, formatTwoDigits(range.fromMinute)) else null
		} else {
			// 未保存设置时显示默认开始时间
			if (fh != null) String.format(fh, 6, formatTwoDigits(0)) else null
		}
		if (fromText != null) mNotRemindTimeFromMessage.text = fromText

		var th = range.toHour
		// When isToTimeAfterFromTime returns false, the end label switches to the _acquisition
		// variant of its format; the start label never does.
		val after = LowBatteryUtils.isToTimeAfterFromTime(range.fromHour, range.fromMinute, range.toHour, range.toMinute)
		val fmt: String? = if (is24) {
			if (after) context.getString(R.string.permission_watch_twenty_four_hour_fmt) else context.getString(R.string.permission_watch_twenty_four_hour_fmt_acquisition)
		} else {
			if (after) {
				if (range.toHour < 12) {
					if (th == 0) th += 12
					context.getString(R.string.permission_watch_am_hour_fmt)
				} else {
					if (th != 12) th -= 12
					context.getString(R.string.permission_watch_pm_hour_fmt)
				}
			} else {
				if (th < 12) {
					if (th == 0) th += 12
					context.getString(R.string.permission_watch_am_hour_fmt_acquisition)
				} else {
					if (th != 12) th -= 12
					context.getString(R.string.permission_watch_pm_hour_fmt_acquisition)
				}
			}
		}
		val toText: String? = if (PrefsHelper.hasKey("preference_key_not_remind_to_time_hour")) {
			if (fmt != null) String.format(fmt, th, formatTwoDigits(range.toMinute)) else null
		} else {
			// 未保存设置时按 24h/12h 分支显示默认结束时间
			if (is24) {
				if (fmt != null) String.format(fmt, 19, formatTwoDigits(0)) else null
			} else {
				// With the hour key missing, range.toHour is the default 19, so th is already 7
				// and the PM branch was taken; the literal matches that.
				if (fmt != null) String.format(fmt, 7, formatTwoDigits(0)) else null
			}
		}
		if (toText != null) mNotRemindTimeToMessage.text = toText
	}

	private fun setupClickListeners() {
		mNotRemindTimeFromLinear.setOnClickListener { toggleTimePickers(mTimePickerFrom, mTimePickerTo) }
		mNotRemindTimeToLinear.setOnClickListener { toggleTimePickers(mTimePickerTo, mTimePickerFrom) }
	}

	/**
	 * Tapping a row opens its picker and closes the other one, or closes its own picker if it is
	 * open, so at most one picker is visible after a tap.
	 */
	private fun toggleTimePickers(showPicker: COUITimeLimitPicker?, hidePicker: COUITimeLimitPicker?) {
		if (showPicker == null || hidePicker == null) return
		if (showPicker.visibility == View.VISIBLE) {
			showPicker.visibility = View.GONE
		} else {
			showPicker.visibility = View.VISIBLE
			if (hidePicker.visibility == View.VISIBLE) {
				hidePicker.visibility = View.GONE
			}
		}
	}

	private fun setupFromPicker(range: TimeRange, is24: Boolean) {
		mTimePickerFrom.setTextVisibility(false)
		mTimePickerFrom.setCurrentHour(range.fromHour)
		mTimePickerFrom.setCurrentMinute(range.fromMinute)
		// The listener is routed through the companion with this passed in; is24 is the value read
		// at bind time.
		mTimePickerFrom.setOnTimeChangedListener { picker, hour, minute -> onFromTimeChanged(this, is24, picker, hour, minute) }
	}

	private fun setupToPicker(range: TimeRange, is24: Boolean) {
		mTimePickerTo.setTextVisibility(false)
		mTimePickerTo.setCurrentHour(range.toHour)
		mTimePickerTo.setCurrentMinute(range.toMinute)
		mTimePickerTo.setOnTimeChangedListener { picker, hour, minute -> onToTimeChanged(this, is24, picker, hour, minute) }
	}

	companion object {
		/**
		 * Saves first so loadTimeRange returns the new start together with the stored end. It then
		 * compares them to pick the end label format, since moving the start can flip the end
		 * between after and not after.
		 */
		private fun onFromTimeChanged(self: SetNotRemindTimePreference, is24: Boolean, picker: COUITimeLimitPicker, hour: Int, minute: Int) {
			val fromMinuteText = self.formatTwoDigits(minute)
			self.saveTime(true, hour, minute)
			val range = self.loadTimeRange()
			val fmt = self.context.getString(R.string.permission_watch_twenty_four_hour_fmt)
			val after = LowBatteryUtils.isToTimeAfterFromTime(hour, minute, range.toHour, range.toMinute)
			val message = if (is24) {
				String.format(fmt, hour, fromMinuteText)
			} else {
				var h = hour
				val s = if (hour < 12) {
					if (h == 0) h += 12
					self.context.getString(R.string.permission_watch_am_hour_fmt)
				} else {
					if (h != 12) h -= 12
					self.context.getString(R.string.permission_watch_pm_hour_fmt)
				}
				String.format(s, h, fromMinuteText)
			}
			self.mNotRemindTimeFromMessage.text = message
			// 同步更新 To 文案
			self.updateToMessage(is24, message, after, range.toHour, self.formatTwoDigits(range.toMinute))
		}

		/**
		 * Only the end label is rewritten here; the start label keeps its text.
		 */
		private fun onToTimeChanged(self: SetNotRemindTimePreference, is24: Boolean, picker: COUITimeLimitPicker, hour: Int, minute: Int) {
			val fmt = self.context.getString(R.string.permission_watch_twenty_four_hour_fmt)
			self.saveTime(false, hour, minute)
			val range = self.loadTimeRange()
			val after = LowBatteryUtils.isToTimeAfterFromTime(range.fromHour, range.fromMinute, hour, minute)
			self.updateToMessage(is24, fmt, after, hour, self.formatTwoDigits(minute))
		}
	}

	/**
	 * now selects the plain format when true and the _acquisition variant when false. The hour is
	 * mapped to 12-hour form as in updateTimeText, so 0 becomes 12 with the AM format.
	 */
	private fun updateToMessage(is24: Boolean, fmt: String, now: Boolean, hour: Int, minuteText: String) {
		val message = if (is24) {
			val s = if (now) context.getString(R.string.permission_watch_twenty_four_hour_fmt) else context.getString(R.string.permission_watch_twenty_four_hour_fmt_acquisition)
			if (s != null) String.format(s, hour, minuteText) else null
		} else {
			var h = hour
			val s = if (now) {
				if (hour < 12) {
					if (h == 0) h += 12
					context.getString(R.string.permission_watch_am_hour_fmt)
				} else {
					if (h != 12) h -= 12
					context.getString(R.string.permission_watch_pm_hour_fmt)
				}
			} else {
				if (hour < 12) {
					if (h == 0) h += 12
					context.getString(R.string.permission_watch_am_hour_fmt_acquisition)
				} else {
					if (h != 12) h -= 12
					context.getString(R.string.permission_watch_pm_hour_fmt_acquisition)
				}
			}
			if (s != null) String.format(s, h, minuteText) else null
		}
		mNotRemindTimeToMessage.text = message
	}

	/**
	 * Pads single-digit values with a leading zero: 5 gives 05, and 30 stays 30.
	 */
	private fun formatTwoDigits(num: Int): String {
		return if (num < 10) "0$num" else num.toString()
	}

	/**
	 * fromOrTo true writes the start keys, false the end keys. Both reports run after the writes,
	 * on every picker change.
	 */
	private fun saveTime(fromOrTo: Boolean, hour: Int, minute: Int) {
		if (fromOrTo) {
			PrefsHelper.putInt("preference_key_not_remind_from_time_hour", hour)
			PrefsHelper.putInt("preference_key_not_remind_from_time_min", minute)
		} else {
			PrefsHelper.putInt("preference_key_not_remind_to_time_hour", hour)
			PrefsHelper.putInt("preference_key_not_remind_to_time_min", minute)
		}
		reportTime(fromOrTo, hour, minute)
		reportTimeSlot()
	}

	private fun reportTime(fromOrTo: Boolean, hour: Int, minute: Int) {
		val eventName = if (fromOrTo) "start_time" else "end_time"
		val eventValue = formatTime(context, hour, minute)
		SosStatistics.trackEvent(context, "1010", eventName, eventValue)
	}

	private fun reportTimeSlot() {
		// The range is read through LowBatteryUtils rather than loadTimeRange, and both ends are
		// joined with a hyphen into one time_slot event.
		val range = LowBatteryUtils.getNotRemindTimeConfig()
		val start = formatTime(context, range.fromHour, range.fromMinute)
		val end = formatTime(context, range.toHour, range.toMinute)
		val eventValue = "$start-$end"
		SosStatistics.trackEvent(context, "1010", "time_slot", eventValue)
	}

	/**
	 * Statistics always use the 24-hour format whatever the display setting, so 7:05 PM is
	 * reported with 19 and 05.
	 */
	private fun formatTime(context: Context, hourOfDay: Int, minute: Int): String {
		val fmt = context.getString(R.string.permission_watch_twenty_four_hour_fmt)
		return String.format(fmt, hourOfDay, formatTwoDigits(minute))
	}
}
