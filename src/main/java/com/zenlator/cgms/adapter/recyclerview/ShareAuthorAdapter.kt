package com.zenlator.cgms.adapter.recyclerview

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.ShareAddUserActivity
import com.zenlator.cgms.entity.ShareUserEntity

/**
 * The users I share my data with, each with a delete control; the last row (item type 1) adds
 * one, in ShareAddUserActivity.
 */
class ShareAuthorAdapter(data: MutableList<ShareUserEntity>, val onDelete: (id: String?) -> Unit) :
    BaseMultiItemQuickAdapter<ShareUserEntity, BaseViewHolder>(data) {

    init {
        addItemType(0, R.layout.item_share_author)
        addItemType(1, R.layout.item_share_author)
    }

    override fun convert(holder: BaseViewHolder, item: ShareUserEntity) {
        val isAddRow = item.itemType == 1
        holder.setGone(R.id.txt_name, isAddRow)
        holder.setGone(R.id.txt_delete, isAddRow)
        holder.setGone(R.id.txt_add, !isAddRow)
        if (isAddRow) {
            // The add row has its own view type, so this listener stays on add rows.
            holder.itemView.setOnClickListener {
                context.startActivity(Intent(context, ShareAddUserActivity::class.java))
            }
        } else {
            // Alias first, then email, then phone number; empty or blank values fall through.
            holder.setText(
                R.id.txt_name,
                if (item.authorizedUserAlias.isNullOrEmpty()) (if (item.authorizedUser?.emailAddress.isNullOrBlank()) item.authorizedUser?.phoneNumber else item.authorizedUser?.emailAddress) else item.authorizedUserAlias
            )
            holder.getView<View>(R.id.txt_delete).setOnClickListener { onDelete(item.id) }
        }
    }
}
