/*
 * Shows the current user's follow list and lets each entry be removed, renamed or hidden. Loading
 * starts with a wait dialog and a getFollowUser request. Each followList result rebuilds the
 * adapter, and that adapter's callbacks send small JSON id payloads back to the view model. An
 * authorData emission reloads the list, and an authorCheck emission patches the hide flag in
 * place.
 */
package com.zenlator.cgms.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.recyclerview.ShareFollowAdapter
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.dialog.ConfirmDialog
import com.zenlator.cgms.entity.ShareUserEntity
import com.zenlator.cgms.fragment.base.BaseFragment
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.viewmodel.ShareViewModel
import kotlinx.android.synthetic.main.frag_share_follow.*
import kotlinx.android.synthetic.main.frag_share_follow.view.*
import java.util.ArrayList
import java.util.LinkedHashMap

class ShareFollowFragment : BaseFragment<ShareViewModel>() {

    var adapter: ShareFollowAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.frag_share_follow, null)
        rootView.list_follow.layoutManager = LinearLayoutManager(context)
        rootView.list_follow.setItemViewCacheSize(10086)
        vm.followList.observe(viewLifecycleOwner, Observer {
            UserManager.setListUser(it)
            WaitDialog.dismiss()
            val tList = ArrayList<ShareUserEntity>()
            tList.addAll(it.records)
            ll_list.visibility = if (tList.size == 0) View.GONE else View.VISIBLE
            // A fresh adapter replaces the previous one on every emission, so list state is never
            // carried over between loads.
            adapter = ShareFollowAdapter(tList, 1, { id ->
                ConfirmDialog.show(
                    activity as AppCompatActivity,
                    resources.getString(R.string.title_share_delete),
                    ""
                ) {
                    val hashMap = LinkedHashMap<String, String>()
                    // A null id is sent as an empty string, giving {"id":""}.
                    hashMap["id"] = id ?: ""
                    val jsonData = Gson().toJson(hashMap)
                    vm.onAuthorizeCancel(jsonData)
                }
            }, {
                CgmConfirmDialog.showFollowAlias(activity as AppCompatActivity) { msg ->
                    val hashMap = LinkedHashMap<String, String>()
                    hashMap["id"] = it
                    // A blank or null alias is sent as "", so {"userAlias":""} in effect clears
                    // the alias.
                    hashMap["userAlias"] = if (!msg.isNullOrBlank()) {
                        msg
                    } else { "" }
                    val jsonData = Gson().toJson(hashMap)
                    vm.onFollowAlias(jsonData)
                }
            })
            adapter?.setOnCheckedChangeListener { _, code, isChecked ->
                val hashMap = LinkedHashMap<String, Any>()
                code?.let { hashMap["id"] = it }
                // The checkbox means visible, so checked=true sends {"id":…,"hide":false}.
                hashMap["hide"] = !isChecked
                val jsonData = Gson().toJson(hashMap)
                vm.onAuthorizeCheck(jsonData)
            }
            rootView.list_follow.adapter = adapter
        })
        // Any authorData emission refetches the list, so a cancelled follow drops out after
        // reload.
        vm.authorData.observe(viewLifecycleOwner) {
            vm.getFollowUser()
        }
        vm.authorCheck.observe(viewLifecycleOwner) {
            // adapter is assigned only in the followList observer, so this relies on a list having
            // arrived first.
            val tData = adapter!!.getData()
            tData.forEach { s ->
                if (s.id == it.id){
                    s.hide = it.hide
                }
            }

        }
        // The dialog is dismissed by the followList observer, so observers must be registered
        // before this request.
        WaitDialog.show(context as AppCompatActivity, loadingMsg)
        vm.getFollowUser()

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()

    }
}
