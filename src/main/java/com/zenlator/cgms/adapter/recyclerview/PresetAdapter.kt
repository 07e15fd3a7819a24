/*
 * Binds preset rows of two kinds chosen by each entity's itemType. Type 1 uses the saved-preset
 * layout with a name and value. Type 0 uses the add layout and has no data bound to it.
 */
package com.zenlator.cgms.adapter.recyclerview

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.objectbox.preset.PresetEntity

class PresetAdapter(data: MutableList<PresetEntity>) : BaseMultiItemQuickAdapter<PresetEntity, BaseViewHolder>(data) {

    init {
        // item type 1: saved preset, item type 0: "add" entry
        addItemType(1, R.layout.item_preset)
        // An itemType other than 0 or 1 has no layout registered here.
        addItemType(0, R.layout.item_preset_add)
    }

    override fun convert(holder: BaseViewHolder, item: PresetEntity) {
        when (item.itemType) {
            1 -> {
                holder.setText(R.id.tv_name, item.name)
                // The value is shown through toString, with no unit or extra formatting.
                holder.setText(R.id.tv_value, item.value.toString())
            }
        }
    }
}
