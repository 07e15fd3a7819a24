/*
 * Binds CGAT statistic rows, each showing a name built from a string resource, its normal range
 * and its value. The glucose unit appears in the name. Five specific titles are format strings
 * filled with the unit text, and two of those also receive a 5.6 threshold converted by toCgatInt.
 * Every other title gets the unit appended in parentheses only when needUnit is set.
 */
package com.zenlator.cgms.adapter.recyclerview

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.CgatEntity
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.toCgatInt

class CgatAdapter(data: MutableList<CgatEntity>) : BaseQuickAdapter<CgatEntity, BaseViewHolder>(R.layout.item_cgat, data) {

    override fun convert(holder: BaseViewHolder, item: CgatEntity) {
        when (item.name) {
            R.string.aac56_title -> {
                // 5.6 goes through toCgatInt before formatting, so the threshold in the title
                // follows whatever conversion that extension applies.
                val ic = 5.6f
                holder.setText(R.id.item_name, String.format(context.getString(item.name), ic.toCgatInt(), UnitManager.glucoseUnit.text))
            }
            R.string.auc56_title -> {
                val ic = 5.6f
                holder.setText(R.id.item_name, String.format(context.getString(item.name), ic.toCgatInt(), UnitManager.glucoseUnit.text))
            }
            R.string.iqr_title -> {
                val s = String.format(context.getString(item.name), UnitManager.glucoseUnit.text)
                // The IQR title is formatted once for the log and again for the row, and both
                // produce the same text.
                LogUtils.data("iqr :$s")
                holder.setText(R.id.item_name, String.format(context.getString(item.name), UnitManager.glucoseUnit.text))
            }
            R.string.mag_title -> {
                holder.setText(R.id.item_name, String.format(context.getString(item.name), UnitManager.glucoseUnit.text))
            }
            R.string.sdbg_title -> {
                holder.setText(R.id.item_name, String.format(context.getString(item.name), UnitManager.glucoseUnit.text))
            }
            else -> {
                // A title "Mean" with needUnit true renders as "Mean(" plus the unit text plus
                // ")", with no space before the parenthesis.
                holder.setText(R.id.item_name, if (item.needUnit) context.getString(item.name) + "(" + UnitManager.glucoseUnit.text + ")" else context.getString(item.name))
            }
        }

        holder.setText(R.id.item_normal, item.normal)
        holder.setText(R.id.item_value, item.getValue())

    }

}
