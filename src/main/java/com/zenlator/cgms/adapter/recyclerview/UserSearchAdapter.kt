/*
 * Lists searched users in item_search_user rows. Each row shows a contact label, an avatar loaded
 * from Url.rootUrl joined with the user's profile path, and an add button that passes that same
 * label to the constructor's callback.
 */
package com.zenlator.cgms.adapter.recyclerview

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.objectbox.user.UserEntity
import com.zenlator.cgms.http.Url
import com.zenlator.urlimageview.UrlImageView

class UserSearchAdapter(data: MutableList<UserEntity>, onCallBack: ((String) -> Unit)) :
        BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_search_user, data) {
    /**
     * Receives the email or phone number of the user whose add button was tapped.
     */
    lateinit var onCallBack: (String) -> Unit

    init {
        this.onCallBack = onCallBack
    }

    override fun convert(holder: BaseViewHolder, item: UserEntity) {
        // The email is preferred, and a null or blank email falls back to the phone number. The
        // add click below applies the same rule, so the callback gets the text shown.
        holder.setText(R.id.txt_name, if (item.emailAddress.isNullOrBlank()) item.phoneNumber else item.emailAddress)
        holder.getView<UrlImageView>(R.id.iv_avator).setImageUrl(Url.rootUrl + item.profile)
        holder.getView<View>(R.id.img_add).setOnClickListener {
            if (item.emailAddress.isNullOrBlank())
                onCallBack.invoke(item.phoneNumber)
            else {
                onCallBack.invoke(item.emailAddress)
            }

        }

    }
}
