/*
 * Binds a language list in which each row shows the entry's name, and the selected mark is visible
 * only on the row at adapter position 0.
 */
package com.zenlator.cgms.adapter.recyclerview

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.LanguageEntity

class LanguageAdapter(data: MutableList<LanguageEntity>) : BaseQuickAdapter<LanguageEntity, BaseViewHolder>(R.layout.item_language, data) {
    override fun convert(holder: BaseViewHolder, item: LanguageEntity) {
        holder.setText(R.id.tv_title, item.name)
        holder.setVisible(R.id.iv_selected, holder.adapterPosition == 0)
    }
}
