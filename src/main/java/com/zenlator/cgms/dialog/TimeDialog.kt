/*
 * Opens a bigkoo TimePickerView inside the dialog_time layout, whose OK and Cancel buttons drive
 * the picker. showToday, showYearMonth and showDate only fill in a range, a start date and a wheel
 * mask, then call show. onSelected receives a Date only when OK is pressed.
 */
package com.zenlator.cgms.dialog

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.zenlator.cgms.R
import java.util.Calendar
import java.util.Date

object TimeDialog {
    fun showToday(context: Context,onSelected: (date: Date) -> Unit) {
        val endDate = Calendar.getInstance()
        val currentDate = Date()
        endDate.timeInMillis = currentDate.time
        val startDate = Calendar.getInstance()
        startDate.add(Calendar.YEAR, -1)
         // Range runs from one year before now up to now and opens at now; the mask (year, month,
         // day, hour, minute, second) turns on every wheel but seconds.
         show(context, startDate, endDate, endDate,booleanArrayOf(true, true, true, true, true, false), onSelected)
    }
    fun showYearMonth(context: Context,startDate: Calendar? = null,endDate: Calendar? = null,curDate: Calendar? = null,type: BooleanArray? = null, onSelected: (date: Date) -> Unit) {
        // Always passes a year-and-month mask; null start, end and current dates still fall back
        // to showDate's defaults.
        showDate(context, startDate, endDate, curDate,booleanArrayOf(true, true, false, false, false, false), onSelected)
    }

    fun showDate(context: Context,startDate: Calendar? = null,endDate: Calendar? = null,curDate: Calendar? = null,type: BooleanArray? = null, onSelected: (date: Date) -> Unit) {
        var startDateCalendar = Calendar.getInstance()
        // The default lower bound is the current moment moved back 100 years.
        startDateCalendar.set(Calendar.YEAR,startDateCalendar.get(Calendar.YEAR) - 100)
        var endDateCalendar = Calendar.getInstance()
        val currentDate = Date()
        endDateCalendar.timeInMillis = currentDate.time
        // A null curDate reuses the same endDateCalendar object as the upper bound, so the wheels
        // open at now; a null type shows year, month and day.
        show(context, startDate?:startDateCalendar, endDate?: endDateCalendar,curDate?: endDateCalendar,type?:booleanArrayOf(true, true, true, false, false, false), onSelected)
    }

    fun show(context: Context, startDate: Calendar,endDate: Calendar, curDate: Calendar, type: BooleanArray,  onSelected: (date: Date) -> Unit) {
        //控件颜色
        var typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        val accentColor = typedValue.data
        //时间选择器
        lateinit var pvTime: TimePickerView
        pvTime = TimePickerBuilder(context, OnTimeSelectListener { date, v ->//选中事件回调
            onSelected(date)
        }).setLayoutRes(R.layout.dialog_time, object : CustomListener {
            override fun customLayout(v: View) {
                val bt_ok = v.findViewById<TextView>(R.id.bt_ok)
                bt_ok.setOnClickListener {
                    // returnData makes the picker report its current wheels to the
                    // OnTimeSelectListener, so onSelected runs before dismiss; Cancel only
                    // dismisses, so no date is reported.
                    pvTime.returnData()
                    pvTime.dismiss()
                }
                val bt_cancel = v.findViewById<TextView>(R.id.bt_cancel)
                bt_cancel.setOnClickListener() {
                    pvTime.dismiss()
                }
            }
        }).setType(type)
            .setRangDate(startDate, endDate)
            .setDate(curDate)
            .setLabel("", "", "", "", "", "")
            .setTextColorCenter(accentColor)
            .build()
        pvTime.show()
    }
}
