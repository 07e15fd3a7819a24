package com.zenlator.cgms.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.zenlator.cgms.R
import com.zenlator.cgms.util.ThemeUtils

object OptionsDialog {

    /**
     * callback gets the chosen index into optionsItems, not the item, and runs only when OK is
     * pressed. Cancel closes without calling it. A null currentIndex starts the wheel at the first
     * entry.
     */
    fun <T> show(context: Context, optionsItems: List<T>,currentIndex: Int?, callback: (item: Int) -> Unit) {
        // The custom buttons need the picker, which only exists after build()
        lateinit var opv: OptionsPickerView<T>
        opv = OptionsPickerBuilder(context, OnOptionsSelectListener { options1,
                                                                      option2, options3, v ->
            callback(options1)
        }).setLayoutRes(R.layout.dialog_options, object : CustomListener {
            override fun customLayout(v: View) {
                val bt_ok = v.findViewById<TextView>(R.id.bt_ok)
                bt_ok.setOnClickListener {
                    // returnData passes the current wheel position to the OnOptionsSelectListener
                    // before the picker closes.
                    opv.returnData()
                    opv.dismiss()
                }
                val bt_cancel = v.findViewById<TextView>(R.id.bt_cancel)
                bt_cancel.setOnClickListener() {
                    opv.dismiss()
                }
            }
        }).setTextColorCenter(ThemeUtils.getTypeValue(context, R.attr.colorAccent)).build<T>()
        opv.setPicker(optionsItems)
        opv.setSelectOptions(currentIndex?:0)
        opv.show()
    }
}
