/*
 * Lists shared users in item_share_user rows. The first row always shows the home title, and each
 * other row shows a display name. A divider is shown under every row except the last.
 */
package com.zenlator.cgms.adapter.recyclerview

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.ShareUserEntity

class UserShareAdapter(data: MutableList<ShareUserEntity>?) :
        BaseQuickAdapter<ShareUserEntity, BaseViewHolder>(R.layout.item_share_user, data) {

    override fun convert(holder: BaseViewHolder, item: ShareUserEntity) {
        // Position 0 ignores its item's fields. Other rows show the alias, or the user's email if
        // the alias is empty, or the phone number if the email is blank.
        if (holder.adapterPosition == 0) {
            holder.setText(R.id.txt_username, context.getString(R.string.title_home))
        } else {
            holder.setText(R.id.txt_username, if (item.userAlias.isNullOrEmpty()) (if (item.user?.emailAddress.isNullOrBlank()) item.user?.phoneNumber else item.user?.emailAddress) else item.userAlias)
        }
        // With 3 items the divider shows under positions 0 and 1 and is hidden under position 2.
        holder.setVisible(R.id.line,holder.adapterPosition != data.size-1)
    }

}
