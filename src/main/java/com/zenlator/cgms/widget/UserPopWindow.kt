package com.zenlator.cgms.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.recyclerview.UserShareAdapter
import com.zenlator.cgms.entity.ShareUserEntity
import com.zenlator.cgms.manager.UserManager

/**
 * The list under the home title for choosing whose data is shown: first the user's own ("home"),
 * then the users they follow. A choice sets UserManager.shareUserEntity and is posted on "share".
 */
object UserPopWindow {
    fun popUserWindow(context: Context, anchor: View, users: List<ShareUserEntity>) {
        val home = ShareUserEntity(1)
        home.home = true
        val list = mutableListOf(home)
        list.addAll(users)

        val content = LayoutInflater.from(context).inflate(R.layout.pop_user_list, null)
        val popupWindow = PopupWindow(
            content,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        val adapter = UserShareAdapter(list)
        adapter.setOnItemClickListener { _, _, position ->
            val user = list[position]
            UserManager.shareUserEntity = if (user.home) null else user
            LiveEventBus.get("share", ShareUserEntity::class.java).post(user)
            popupWindow.dismiss()
        }
        val recycler = content.findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        popupWindow.isOutsideTouchable = true
        // Centred under the anchor (the title bar).
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popupWindow.showAsDropDown(anchor, (anchor.width - content.measuredWidth) / 2, 0)
    }
}
