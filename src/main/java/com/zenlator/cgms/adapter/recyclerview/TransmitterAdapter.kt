/*
 * Binds each CgmModel to an item_transmitter row, showing the device serial number and either the
 * pair or the unpair button, depending on the entity's accessId.
 */
package com.zenlator.cgms.adapter.recyclerview

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlator.cgms.R
import com.zenlator.cgms.manager.model.CgmModel
import com.zenlator.cgms.util.LogUtils

class TransmitterAdapter(data: MutableList<CgmModel>) :
    BaseQuickAdapter<CgmModel, BaseViewHolder>(R.layout.item_transmitter, data) {

    override fun convert(holder: BaseViewHolder, item: CgmModel) {
        LogUtils.debug("accessId :" + item.entity.accessId)
        // A non-null accessId hides the pair button and shows unpair, and a null one does the
        // reverse, so exactly one of the two buttons is visible.
        holder.setText(R.id.tv_sn, item.entity.deviceSn)
                .setGone(R.id.button_pair, item.entity.accessId != null)
                .setGone(R.id.button_unpair, item.entity.accessId == null)
    }


}
