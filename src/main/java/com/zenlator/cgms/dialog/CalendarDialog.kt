/*
 * Shows two bottom-sheet date pickers built on CalendarView: one returns a single day, and the
 * other returns a date range or a preset choice. Each show call builds a CustomDialog, wires its
 * views inside onBind, and reports the result through the caller's lambdas only when OK is pressed
 * with a valid selection. The calendar's months are 1-based and java.util.Calendar's are 0-based,
 * so every crossing between them adds or subtracts 1. Returned dates are always local midnights.
 * The range picker's bounds are fixed half-open, where the end is the midnight after the last
 * chosen day.
 */
package com.zenlator.cgms.dialog

import android.view.View
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.haibin.calendarview.CalendarView
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.CustomDialog
import com.zenlator.cgms.R
import com.zenlator.cgms.util.LogUtils
import java.util.Calendar
import java.util.Date

/**
 * The four lateinit dates are shared state written only by the range show call, just before its
 * dialog is built. Its radio listener reads them later, so they must be assigned before any preset
 * can fire.
 */
object CalendarDialog {
    private lateinit var dateToday: Date
    private lateinit var dateLastWeek: Date
    private lateinit var dateLast14days: Date
    private lateinit var dateLastMonth: Date

    /**
     * Single-day picker that can select from startDate through the current day. On OK, onSelected
     * receives the local midnight of the chosen day and the dialog closes.
     */
    fun show(context: AppCompatActivity, startDate: Date, onSelected: (Date) -> Unit) {
        val dialog = CustomDialog.build(
            context,
            R.layout.dialog_calendar_history,
            object : CustomDialog.OnBindView {
                override fun onBind(dialog: CustomDialog?, v: View?) {
                    v!!.findViewById<TextView>(R.id.bt_cancel).setOnClickListener {
                        dialog?.doDismiss()
                    }
                    v.findViewById<CalendarView>(R.id.history_calendarView).setSelectSingleMode()
                    // The header reads year-month with no zero padding, for example a March view
                    // ends in -3. The month-change listener keeps it in the same format.
                    v.findViewById<TextView>(R.id.tv_month).text =
                        "${v.findViewById<CalendarView>(R.id.history_calendarView).curYear}" +
                                "-${v.findViewById<CalendarView>(R.id.history_calendarView).curMonth}"

                    val begin = Calendar.getInstance()
                    begin.time = startDate
                    // Calendar.MONTH is 0-based, so 1 is added to match CalendarView's 1-based
                    // months. The upper bound is the calendar's own current day, so future days
                    // cannot be picked.
                    v.findViewById<CalendarView>(R.id.history_calendarView).setRange(
                        begin.get(Calendar.YEAR),
                        begin.get(Calendar.MONTH) + 1,
                        begin.get(Calendar.DAY_OF_MONTH),
                        v.findViewById<CalendarView>(R.id.history_calendarView).curYear,
                        v.findViewById<CalendarView>(R.id.history_calendarView).curMonth,
                        v.findViewById<CalendarView>(R.id.history_calendarView).curDay
                    )
                    v.findViewById<CalendarView>(R.id.history_calendarView).scrollToCurrent()
                    v.findViewById<CalendarView>(R.id.history_calendarView).setOnMonthChangeListener { year, month ->
                        v.findViewById<TextView>(R.id.tv_month).text = "$year-$month"
                    }

                    v.findViewById<TextView>(R.id.bt_ok).setOnClickListener {
                        v.findViewById<CalendarView>(R.id.history_calendarView).run {
                            // With no day picked, a short toast is shown and the dialog stays
                            // open, so onSelected is not called.
                            if (selectedCalendar == null) {
                                Toast.makeText(
                                    context, "请选择日期", Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                // Starts from the current instant, zeroes the time of day, then
                                // overwrites the date fields. The result is 00:00:00.000 local
                                // time on the selected day, with the month converted back to
                                // 0-based.
                                val calendar = Calendar.getInstance()
                                calendar.set(Calendar.HOUR_OF_DAY, 0)
                                calendar.set(Calendar.MINUTE, 0)
                                calendar.set(Calendar.SECOND, 0)
                                calendar.set(Calendar.MILLISECOND, 0)
                                calendar.set(Calendar.YEAR, selectedCalendar.year)
                                calendar.set(Calendar.MONTH, selectedCalendar.month - 1)
                                calendar.set(Calendar.DAY_OF_MONTH, selectedCalendar.day)
                                val dateTime = Date()
                                dateTime.time = calendar.timeInMillis
                                onSelected(dateTime)
                                dialog?.doDismiss()
                            }
                        }
                    }
                }
            })
        // A full-width sheet with its content's height, pinned to the bottom.
        dialog.setCustomLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
        dialog.setAlign(BaseDialog.ALIGN.BOTTOM)
        dialog.show()
    }

    /**
     * Range picker. The radio presets pre-select the last 7, 14 or 30 days ending today, and the
     * calendar also allows a free range. On OK, onSelected gets a half-open [start, end) pair. If
     * position is nonzero, onSelectedPosition gets it instead.
     */
    fun show(
        context: AppCompatActivity,
        onSelectedPosition: (Int) -> Unit,
        onSelected: (Date, Date) -> Unit
    ) {
        // Midnight at the start of tomorrow; the preset ranges are counted back from it
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        dateToday = Date(calendar.timeInMillis)
        // All three starts are counted back from tomorrow's midnight, so the 7-day value is the
        // midnight six days ago. With tomorrow on day 11, begin is day 4 and the end shown is day
        // 10, which is 7 days inclusive. 7*24*3600*1000 = 604,800,000 fits in an Int.
        dateLastWeek = Date(calendar.timeInMillis - 7 * 24 * 3600 * 1000)
        // 14 days is 1,209,600,000 ms, which still fits below Int's 2,147,483,647.
        dateLast14days = Date(calendar.timeInMillis - 14 * 24 * 3600 * 1000)
        // 30 days is 2,592,000,000 ms, which overflows Int. The trailing L makes this product a
        // Long.
        dateLastMonth = Date(calendar.timeInMillis - 30 * 24 * 3600 * 1000L)
        // Captured by the OK handler. At 0 the calendar's own selection is returned, and any other
        // value is passed to onSelectedPosition as-is.
        var position = 0

        val dialog = CustomDialog.build(
            context,
            R.layout.dialog_calendar,
            object : CustomDialog.OnBindView {
                override fun onBind(dialog: CustomDialog?, v: View?) {
                    // Each preset sets the calendar's range start to one of the shared dates and
                    // its end to today. The id is matched against the three buttons, and any other
                    // id leaves the selection unchanged.
                    v!!.findViewById<RadioGroup>(R.id.rg_switch).setOnCheckedChangeListener { radioGroup, id ->
                        val end = Calendar.getInstance()
                        end.time = dateToday
                        // dateToday is tomorrow's midnight, so the end goes back one day to mark
                        // today as the last day of the selection (also on a month's last day).
                        end.add(Calendar.DAY_OF_MONTH, -1)
                        when (id) {
                            R.id.btn_0 -> {
                                val begin = Calendar.getInstance()
                                begin.time = dateLastWeek
                                // Debug logging of the computed begin and end, present only for
                                // the 7-day preset.
                                LogUtils.data("days : " + begin.get(Calendar.YEAR) + " ,month " + (begin.get(Calendar.MONTH) + 1) + ",year " + begin.get(Calendar.DAY_OF_MONTH))
                                LogUtils.data("days : " + end.get(Calendar.YEAR) + " ,month " + (end.get(Calendar.MONTH) + 1) + ",year " + end.get(Calendar.DAY_OF_MONTH))
                                // The start is set before the end, and both use 1-based months.
                                v.findViewById<CalendarView>(R.id.calendarView).setSelectStartCalendar(
                                    begin.get(Calendar.YEAR),
                                    begin.get(Calendar.MONTH) + 1,
                                    begin.get(Calendar.DAY_OF_MONTH)
                                )
                                v.findViewById<CalendarView>(R.id.calendarView).setSelectEndCalendar(
                                    end.get(Calendar.YEAR),
                                    end.get(Calendar.MONTH) + 1,
                                    end.get(Calendar.DAY_OF_MONTH)
                                )
                            }
                            R.id.btn_1 -> {
                                val begin = Calendar.getInstance()
                                begin.time = dateLast14days
                                v.findViewById<CalendarView>(R.id.calendarView).setSelectStartCalendar(
                                    begin.get(Calendar.YEAR),
                                    begin.get(Calendar.MONTH) + 1,
                                    begin.get(Calendar.DAY_OF_MONTH)
                                )
                                v.findViewById<CalendarView>(R.id.calendarView).setSelectEndCalendar(
                                    end.get(Calendar.YEAR),
                                    end.get(Calendar.MONTH) + 1,
                                    end.get(Calendar.DAY_OF_MONTH)
                                )
                            }
                            R.id.btn_2 -> {
                                val begin = Calendar.getInstance()
                                begin.time = dateLastMonth
                                v.findViewById<CalendarView>(R.id.calendarView).setSelectStartCalendar(
                                    begin.get(Calendar.YEAR),
                                    begin.get(Calendar.MONTH) + 1,
                                    begin.get(Calendar.DAY_OF_MONTH)
                                )
                                v.findViewById<CalendarView>(R.id.calendarView).setSelectEndCalendar(
                                    end.get(Calendar.YEAR),
                                    end.get(Calendar.MONTH) + 1,
                                    end.get(Calendar.DAY_OF_MONTH)
                                )
                            }
                        }
                    }
                    v.findViewById<TextView>(R.id.bt_cancel).setOnClickListener {
                        dialog?.doDismiss()
                    }
                    // Range mode is what makes selectCalendarRange and the start/end setters used
                    // by the presets meaningful.
                    v.findViewById<CalendarView>(R.id.calendarView).setSelectRangeMode()
                    v.findViewById<TextView>(R.id.tv_month).text =
                        "${v.findViewById<CalendarView>(R.id.calendarView).curYear}" +
                                "-${v.findViewById<CalendarView>(R.id.calendarView).curMonth}"

                    // The selectable span has a fixed lower bound at the start of 2020 and ends at
                    // the calendar's current day.
                    v.findViewById<CalendarView>(R.id.calendarView).setRange(
                        2020, 1, 1,
                        v.findViewById<CalendarView>(R.id.calendarView).curYear,
                        v.findViewById<CalendarView>(R.id.calendarView).curMonth,
                        v.findViewById<CalendarView>(R.id.calendarView).curDay
                    )
                    v.findViewById<CalendarView>(R.id.calendarView).scrollToCurrent()
                    v.findViewById<CalendarView>(R.id.calendarView).setOnMonthChangeListener { year, month ->
                        v.findViewById<TextView>(R.id.tv_month).text = "$year-$month"
                    }

                    v.findViewById<TextView>(R.id.bt_ok).setOnClickListener {
                        // A nonzero position skips the date checks and reports only the position.
                        if (position != 0) {
                            onSelectedPosition(position)
                            dialog?.doDismiss()
                        } else {
                            v.findViewById<CalendarView>(R.id.calendarView).run {
                                // Only a range with more than one entry counts as complete. Its
                                // first entry gives the start and its last entry gives the end.
                                if (selectCalendarRange.size > 1) {
                                    // This calendar's time fields are zeroed once. They stay zero
                                    // while the date fields are rewritten for the stop value, so
                                    // both results are midnights.
                                    val calendar = Calendar.getInstance()
                                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                                    calendar.set(Calendar.MINUTE, 0)
                                    calendar.set(Calendar.SECOND, 0)
                                    calendar.set(Calendar.MILLISECOND, 0)
                                    calendar.set(Calendar.YEAR, selectCalendarRange[0].year)
                                    calendar.set(Calendar.MONTH, selectCalendarRange[0].month - 1)
                                    calendar.set(Calendar.DAY_OF_MONTH, selectCalendarRange[0].day)
                                    val dateTimeStart = Date()
                                    dateTimeStart.time = calendar.timeInMillis

                                    // The same calendar instance is reused for the stop date. Only
                                    // the date fields change after the start has been captured.
                                    calendar.set(
                                        Calendar.YEAR,
                                        selectCalendarRange[(selectCalendarRange.size - 1)].year
                                    )
                                    calendar.set(
                                        Calendar.MONTH,
                                        selectCalendarRange[(selectCalendarRange.size - 1)].month - 1
                                    )
                                    // Adding 1 to the last day makes the end exclusive, at the
                                    // midnight after it, matching dateToday's convention. A
                                    // lenient Calendar carries an overflow such as day 31 + 1 = 32
                                    // into the 1st of the next month.
                                    calendar.set(
                                        Calendar.DAY_OF_MONTH,
                                        selectCalendarRange[(selectCalendarRange.size - 1)].day + 1
                                    )
                                    val dateTimeStop = Date()
                                    dateTimeStop.time = calendar.timeInMillis
                                    onSelected(dateTimeStart, dateTimeStop)
                                    dialog?.doDismiss()
                                } else {
                                    // The prompt depends on how far the user got. With nothing
                                    // picked it asks for a start date, and with only a start
                                    // picked it asks for an end date. Either way the dialog stays
                                    // open.
                                    Toast.makeText(
                                        context,
                                        if (selectedCalendar == null) "请选择起始日期" else "请选择结束日期",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            }
                        }
                    }
                }
            })
        // Uses the same full-width, content-height sheet pinned to the bottom as the single-day
        // picker.
        dialog.setCustomLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
        dialog.setAlign(BaseDialog.ALIGN.BOTTOM)
        dialog.show()
    }
}
